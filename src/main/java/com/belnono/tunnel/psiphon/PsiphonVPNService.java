package com.belnono.tunnel.psiphon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ui.BaseActivity;

public class PsiphonVPNService extends Service {
    public static boolean running;
    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
