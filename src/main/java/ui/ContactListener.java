/*
 * On a button click it closes the dialog, then starts an ACTION_VIEW intent for the URI that
 * StringDecryptor returns.
 */
package ui;

import android.content.Intent;
import android.net.Uri;

import com.belnono.tunnel.activities.MainActivity;

import crypto.StringDecryptor;

import dialogs.AppDialog;

public class ContactListener implements AppDialog.OnButtonClickListener {
    public final MainActivity activity;

    public ContactListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AppDialog dialog) {
        dialog.dismiss();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringDecryptor.decrypt(""))));
    }
}
