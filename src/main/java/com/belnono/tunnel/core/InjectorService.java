package com.belnono.tunnel.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ui.BaseActivity;

public class InjectorService extends Service {
    public static boolean stopped = true;
    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
