package com.belnono.tunnel.activities;

import network.StatusPoller;

public class MainStatusListener implements StatusPoller.Listener {
    public final MainActivity activity;

    public MainStatusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(String body) {
    }
}
