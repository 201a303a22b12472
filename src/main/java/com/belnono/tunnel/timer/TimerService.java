/*
 * Counts down the time a connection may stay up. TimerState is a lazily created singleton whose
 * static remainingTime starts from a limit stored in preferences, or ten minutes if none is
 * stored. While running, the service's Timer subtracts one second each second and announces the
 * new value through changeSupport. At zero it stops the tunnel, shows the stopped state and stops
 * itself.
 */
package com.belnono.tunnel.timer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnono.tunnel.belnonoApplication;

import crypto.StringDecryptor;

import java.beans.PropertyChangeSupport;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.TunnelLog;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

/** Counts the remaining connection time down while connected; at zero the tunnel stops. */
public class TimerService extends Service {
    public static int status = R.string.your_connection_is_stopped;
    private Timer timer;

    public static class TimerState {
        private static TimerState instance;
        public static long remainingTime;
        public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
        public final Object lock = new Object();
        public final AtomicBoolean running = new AtomicBoolean();
        public int state;

        public static synchronized TimerState getInstance() {
            if (instance == null) {
                instance = new TimerState();
                // the limit MainActivity.checkForUpdate extends, under its key
                remainingTime = belnonoApplication.preferences.getLong(StringDecryptor.decrypt(""), 10 * 60 * 1000);
            }
            return instance;
        }

        public void fireStateChanged() {
            // PropertyChangeSupport drops events whose old and new values are equal; the fixed old
            // value -1 makes the event fire unless state is itself -1.
            changeSupport.firePropertyChange("state", -1, state);
        }

        public void stop() {
            synchronized (lock) {
                state = 0;
                fireStateChanged();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TimerState s = TimerState.getInstance();
        // Only the start that flips running from false to true creates a Timer; later starts
        // during a countdown are ignored until onDestroy clears the flag.
        if (s.running.compareAndSet(false, true)) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Clamped so it never goes negative: 500 ms left becomes 0, not -500.
                    TimerState.remainingTime = Math.max(0, TimerState.remainingTime - 1000);
                    // The same -1 old value makes an event fire on every tick.
                    s.changeSupport.firePropertyChange("remaining", -1L, TimerState.remainingTime);
                    if (TimerState.remainingTime == 0) {
                        BaseActivity.stopTunnel();
                        TunnelLog.updateState(R.string.your_connection_is_stopped);
                        stopSelf();
                    }
                }
            }, 1000, 1000);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        TimerState.getInstance().running.set(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
