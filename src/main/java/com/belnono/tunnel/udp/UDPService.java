package com.belnono.tunnel.udp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ui.BaseActivity;

public class UDPService extends Service {
    public static boolean running;
    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
