/*
 * Dialog button handler that only dismisses the dialog; its click never uses the stored activity.
 */
package ui;

import com.belnono.tunnel.activities.MainActivity;

import dialogs.AppDialog;

public class ConnectedDialogListener implements AppDialog.OnButtonClickListener {
    public final MainActivity activity;

    public ConnectedDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AppDialog dialog) {
        dialog.dismiss();
    }
}
