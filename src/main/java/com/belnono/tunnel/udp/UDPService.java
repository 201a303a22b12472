/*
 * Runs the UDP tunnel as a child process. The program file in AppUtils.nativeDir gets the start
 * intent's server, config and auth extras as its three arguments. A reader thread logs each line
 * of the merged output, shows the connected state when a line is exactly connected, and ends the
 * service when the output closes. finish is synchronized and guarded by the static running flag,
 * so the process is destroyed and the stopped state shown once, whether the end comes from that
 * thread, a failed start or onDestroy.
 */
package com.belnono.tunnel.udp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import crypto.StringDecryptor;

import helpers.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

/** The UDP mode: runs the UDP tunnel program from the native folder and follows what it prints. */
public class UDPService extends Service {
    public static final String PROGRAM = "udp-tunnel";
    // the extras MainActivity.onActivityResult puts, under the same names
    public static final String EXTRA_SERVER = StringDecryptor.decrypt("");
    public static final String EXTRA_CONFIG = StringDecryptor.decrypt("");
    public static final String EXTRA_AUTH = StringDecryptor.decrypt("");
    public static boolean running;
    private Process process;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) return START_NOT_STICKY;
        running = true;
        TunnelLog.updateState(R.string.connecting);
        try {
            process = new ProcessBuilder(new File(AppUtils.nativeDir, PROGRAM).getPath(),
                    intent.getStringExtra(EXTRA_SERVER), intent.getStringExtra(EXTRA_CONFIG), intent.getStringExtra(EXTRA_AUTH))
                    .redirectErrorStream(true).start();
        } catch (Exception e) {
            // A failed start ends the run at once and resets running, so a later start can try
            // again.
            TunnelLog.log("udp: " + e.getMessage());
            finish();
            return START_NOT_STICKY;
        }
        // The thread keeps its own reference. If the field no longer holds this process
        // afterwards, because it was cleared or replaced, the thread skips finish.
        Process p = process;
        new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                // readLine returns null once the process closes its output, which ends the loop.
                for (String line; (line = out.readLine()) != null; ) {
                    TunnelLog.log(line);
                    if (line.equals("connected")) TunnelLog.updateState(R.string.connected);
                }
            } catch (Exception ignored) {
            }
            if (process == p) finish();
        }).start();
        return START_NOT_STICKY;
    }

    private synchronized void finish() {
        if (!running) return;
        running = false;
        if (process != null) process.destroy();
        process = null;
        TunnelLog.updateState(R.string.your_connection_is_stopped);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
