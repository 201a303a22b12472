/*
 * Shows one line on the activity_text layout: the app name, a space and the versionName of the
 * installed package.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tunnel.entclass.vpn.R;

/** The app's name and its version as the package says it. */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            // A failed package lookup leaves the version blank rather than ending the screen.
            version = "";
        }
        ((TextView) findViewById(R.id.text)).setText(getString(R.string.app_name) + " " + version);
    }
}
