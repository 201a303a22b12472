/*
 * Collects a username and password, saves both through SettingsStore under the username and
 * password keys, then closes the screen.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helpers.SettingsStore;

import tunnel.entclass.vpn.R;

/** Stores the username and password that connecting needs. */
public class VIPLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_login);
        EditText user = findViewById(R.id.username);
        EditText pass = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(v -> {
            // Only the username is trimmed; the password is kept exactly as typed, spaces
            // included.
            String u = user.getText().toString().trim();
            String p = pass.getText().toString();
            // If either field is empty, a short message is shown, nothing is stored and the screen
            // stays open.
            if (u.isEmpty() || p.isEmpty()) {
                Toast.makeText(this, "Enter both username and password", Toast.LENGTH_SHORT).show();
                return;
            }
            new SettingsStore().editor.putString("username", u).putString("password", p).commit();
            finish();
        });
    }
}
