/*
 * Hosts the Psiphon tunnel in a service and forwards the tunnel's callbacks as TunnelState values
 * to the relay on BaseActivity's shared psiphonInteractor. The static running flag keeps a
 * repeated start command from starting tunneling twice. It is cleared only when the tunnel reports
 * that it has disconnected.
 */
package com.belnono.tunnel.psiphon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import ca.psiphon.PsiphonTunnel;

import com.psiphon3.TunnelState;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

/** The Psiphon mode: runs the tunnel core and puts its states on the interactor's relay. */
public class PsiphonVPNService extends Service implements PsiphonTunnel.HostService {
    public static boolean running;
    private final PsiphonTunnel tunnel = new PsiphonTunnel(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            // MainActivity starts this as a foreground service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getSystemService(NotificationManager.class).createNotificationChannel(
                        new NotificationChannel("psiphon", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                // Notification id 1 identifies this service's ongoing notification.
                startForeground(1, new Notification.Builder(this, "psiphon").setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name)).build());
            }
            tunnel.startTunneling();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stop is sent on every destroy; running is reset only by onDisconnected.
        tunnel.stop();
        super.onDestroy();
    }

    @Override
    public void onConnecting() {
        BaseActivity.psiphonInteractor.tunnelStateRelay.accept(TunnelState.connecting());
    }

    @Override
    public void onConnected() {
        BaseActivity.psiphonInteractor.tunnelStateRelay.accept(TunnelState.connected());
    }

    @Override
    public void onDisconnected() {
        running = false;
        BaseActivity.psiphonInteractor.tunnelStateRelay.accept(TunnelState.stopped());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
