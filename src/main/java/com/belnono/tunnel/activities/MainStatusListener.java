package com.belnono.tunnel.activities;

import android.widget.Toast;

import network.StatusPoller;

/** Shows the status server's word on the main screen once each time it changes. */
public class MainStatusListener implements StatusPoller.Listener {
    public final MainActivity activity;
    private String last = "";

    public MainStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(String body) {
        String status = body.trim();
        if (status.isEmpty() || status.equals(last)) return;
        last = status;
        Toast.makeText(activity, status, Toast.LENGTH_SHORT).show();
    }
}
