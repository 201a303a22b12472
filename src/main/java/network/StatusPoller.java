/*
 * Holds what a StatusPollTask reads on each run: the URL, the listener that gets the body, and the
 * handler the result is posted to. While handler is null, poll results are dropped.
 */
package network;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;

public class StatusPoller {
    public interface Listener {
        void onStatus(String body);
    }

    public final Context context;
    public final String url;
    public final Listener listener;
    public Handler handler;
    public Timer timer;

    public StatusPoller(Context context, String url, Listener listener) {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }
}
