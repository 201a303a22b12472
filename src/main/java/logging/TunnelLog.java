/*
 * Collects log lines in a list and sends log lines and state changes to one single listener slot
 * plus a list of listeners, each delivery posted to the main looper through a new Handler.
 * updateState also sets TimerService.status at once on the calling thread, before any listener
 * sees the change.
 */
package logging;

import android.os.Handler;
import android.os.Looper;

import com.belnono.tunnel.timer.TimerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tunnel's log and state: services report here, screens listen on the UI thread. */
public class TunnelLog {
    public interface Listener {
        default void onStateChanged(int state) {}
        default void onLog(String line) {}
    }

    public static Listener listener;
    public static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public static final List<String> lines = new ArrayList<>();

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void updateState(int state) {
        TimerService.status = state;
        post(() -> {
            if (listener != null) listener.onStateChanged(state);
            for (Listener l : listeners) l.onStateChanged(state);
        });
    }

    /**
     * Sets the status without notifying any listener.
     */
    public static void updateNotification(int state) {
        TimerService.status = state;
    }

    public static void log(String line) {
        // The list is a plain ArrayList, so additions lock on it and any reader has to take the
        // same lock.
        synchronized (lines) {
            lines.add(line);
        }
        post(() -> {
            if (listener != null) listener.onLog(line);
            for (Listener l : listeners) l.onLog(line);
        });
    }
}
