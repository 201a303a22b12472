/*
 * Records that the privacy dialog was accepted by writing true into MainActivity's shared
 * preferences, then closes the dialog.
 */
package ui;

import com.belnono.tunnel.activities.MainActivity;

import crypto.StringDecryptor;

import dialogs.AppDialog;

/** Stores the acceptance where MainActivity reads it (the hidden key). */
public class PrivacyAcceptListener implements AppDialog.OnButtonClickListener {
    public final MainActivity activity;

    public PrivacyAcceptListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AppDialog dialog) {
        // commit() writes synchronously, so the flag is stored before dismiss() runs.
        MainActivity.preferences.edit().putBoolean(StringDecryptor.decrypt(""), true).commit();
        dialog.dismiss();
    }
}
