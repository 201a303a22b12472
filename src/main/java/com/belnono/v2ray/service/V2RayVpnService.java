/*
 * Runs the V2Ray core on a config string read from preferences. Once a second it adds the proxy's
 * uplink and downlink counters to V2RayManager.trafficStats. The static running flag ignores
 * repeated starts, and onDestroy stops the stats timer and the core only after a start.
 */
package com.belnono.v2ray.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnono.tunnel.belnonoApplication;

import crypto.StringDecryptor;

import java.util.Timer;
import java.util.TimerTask;

import libv2ray.CoreController;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

import v2ray.V2RayManager;

/** The V2Ray mode: runs the core on the selected server's settings and counts its traffic each second. */
public class V2RayVpnService extends Service {
    public static boolean running;
    private final CoreController core = new CoreController();
    private Timer stats;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) return START_NOT_STICKY;
        running = true;
        // The core gets the stored text under the key StringDecryptor yields, or an empty string
        // when none is stored.
        core.startLoop(belnonoApplication.preferences.getString(StringDecryptor.decrypt(""), ""));
        stats = new Timer();
        stats.schedule(new TimerTask() {
            @Override
            public void run() {
                V2RayManager.trafficStats.add(core.queryStats("proxy", "uplink"), core.queryStats("proxy", "downlink"));
            }
        }, 1000, 1000);
        // The connected state is shown as soon as startLoop returns; the core is not checked
        // separately.
        TunnelLog.updateState(R.string.connected);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (running) {
            stats.cancel();
            core.stopLoop();
            running = false;
            TunnelLog.updateState(R.string.your_connection_is_stopped);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
