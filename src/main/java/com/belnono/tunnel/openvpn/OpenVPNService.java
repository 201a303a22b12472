package com.belnono.tunnel.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ui.BaseActivity;

public class OpenVPNService extends Service {
    public boolean connected;
    public long connectedAt;
    public net.openvpn.openvpn.ClientAPI client = new net.openvpn.openvpn.ClientAPI();
    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
