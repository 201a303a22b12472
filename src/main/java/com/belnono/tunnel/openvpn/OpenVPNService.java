/*
 * Runs the OpenVPN mode inside onStartCommand itself. It reads a config file from the app's files
 * directory as UTF-8, hands it to the client's eval_config and connects. On any failure it logs,
 * shows the stopped state and stops itself. connected records success, so onDestroy stops the
 * client only after a connect that returned.
 */
package com.belnono.tunnel.openvpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import crypto.StringDecryptor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

/** The OpenVPN mode: runs the client on the config file that MainActivity wrote. */
public class OpenVPNService extends Service {
    public boolean connected;
    public net.openvpn.openvpn.ClientAPI client = new net.openvpn.openvpn.ClientAPI();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TunnelLog.updateState(R.string.connecting);
        try {
            // the file MainActivity.onActivityResult writes, under the same name
            File file = new File(getFilesDir(), StringDecryptor.decrypt(""));
            String error = client.eval_config(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // A non-null result from eval_config is taken as the rejection message and ends the
            // start through the catch below.
            if (error != null) throw new IllegalArgumentException(error);
            client.connect();
            connected = true;
            TunnelLog.updateState(R.string.connected);
        } catch (Exception e) {
            TunnelLog.log("openvpn: " + e);
            TunnelLog.updateState(R.string.your_connection_is_stopped);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (connected) {
            client.stop();
            connected = false;
            TunnelLog.updateState(R.string.your_connection_is_stopped);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
