/*
 * Binds one checkbox to the alt_config flag: it starts from SettingsStore.usesAltConfig and writes
 * each change straight back.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import helpers.SettingsStore;

import tunnel.entclass.vpn.R;

/** The user's settings that no other screen sets. */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        SettingsStore store = new SettingsStore();
        CheckBox alt = findViewById(R.id.alt_config);
        alt.setChecked(store.usesAltConfig());
        // commit writes synchronously, so the new value is stored before the listener returns.
        alt.setOnCheckedChangeListener((b, checked) -> store.editor.putBoolean("alt_config", checked).commit());
    }
}
