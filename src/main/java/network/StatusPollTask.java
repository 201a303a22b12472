package network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TimerTask;

/** One poll of the status URL; the answer goes to the listener on the poller's handler. */
public class StatusPollTask extends TimerTask {
    private final StatusPoller poller;

    public StatusPollTask(StatusPoller poller) {
        this.poller = poller;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(poller.url).openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                String body = s.hasNext() ? s.next() : "";
                if (poller.handler != null) poller.handler.post(() -> poller.listener.onStatus(body));
            }
        } catch (Exception ignored) { // unreachable: try again at the next poll
        }
    }
}
