/*
 * Calls onStart on the caller's thread, then fetches the whole body of the URL on a new thread
 * with 5-second connect and read timeouts. It posts either onSuccess or onError to the main
 * looper.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** Fetches the update URL in the background and reports on the UI thread. */
public class UpdateChecker {
    public interface Listener {
        void onStart();
        void onSuccess(String body);
        void onError(String message);
        void onCancelled();
    }

    private final String url;
    private final Listener listener;

    public UpdateChecker(Context context, String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        // onStart runs before the request starts and on the caller's thread, so execute should be
        // called where the listener may touch the UI.
        listener.onStart();
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    // The \A delimiter makes the Scanner return the whole stream as one token; an
                    // empty body gives the empty string instead.
                    String body = s.hasNext() ? s.next() : "";
                    main.post(() -> listener.onSuccess(body));
                }
            } catch (Exception e) {
                // Any failure, including an HTTP error status that getInputStream raises as an
                // IOException, reaches onError as the exception's text; this class never calls
                // onCancelled.
                main.post(() -> listener.onError(e.toString()));
            }
        }).start();
    }
}
