/*
 * Displays the lines TunnelLog keeps, then follows new ones while the screen exists. It replays
 * the stored lines and then registers itself as a listener; it unregisters in onDestroy.
 */
package com.belnono.tunnel.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

/** Shows what TunnelLog has logged, oldest first, and what it logs while open. */
public class LogsActivity extends AppCompatActivity implements TunnelLog.Listener {
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        text = findViewById(R.id.text);
        synchronized (TunnelLog.lines) {
            for (String line : TunnelLog.lines) onLog(line);
        }
        TunnelLog.listeners.add(this);
    }

    @Override
    public void onLog(String line) {
        text.append(line + "\n");
    }

    @Override
    protected void onDestroy() {
        // listeners is static, so without this removal new lines would keep being appended to the
        // destroyed screen's view.
        TunnelLog.listeners.remove(this);
        super.onDestroy();
    }
}
