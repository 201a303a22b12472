/*
 * Renders TimerState's static remainingTime as hours, minutes and seconds in a text view, always
 * on the UI thread. It refreshes on each property change it receives, and every second once
 * startUpdates has scheduled its Timer.
 */
package com.belnono.tunnel.timer;

import android.app.Activity;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/** Shows the remaining connection time on the main screen. */
public class ConnectionTimer implements PropertyChangeListener {
    public final Activity context;
    private final TextView view;
    public Timer ticker;

    public ConnectionTimer(Activity context, TextView view) {
        this.context = context;
        this.view = view;
    }

    private void show() {
        long s = TimerService.TimerState.remainingTime / 1000;
        // For 3725000 ms, s is 3725 and the text is 01:02:05.
        view.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    public void startUpdates() {
        // A second call keeps the existing ticker instead of scheduling another.
        if (ticker != null) return;
        ticker = new Timer();
        ticker.schedule(new TimerTask() {
            @Override
            public void run() {
                context.runOnUiThread(ConnectionTimer.this::show);
            }
        }, 0, 1000);
    }

    public void showStopped() {
        // Creates the shared state if needed, which loads the saved remaining time before it is
        // shown.
        TimerService.TimerState.getInstance();
        show();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        context.runOnUiThread(this::show);
    }
}
