package org.bitvise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ui.BaseActivity;

public class SSHTunnelService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
