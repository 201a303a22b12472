/* Stand-in for the Psiphon tunnel core, a native library that can't be had here: it connects at once on its
 * own thread and carries no traffic. */
package ca.psiphon;

public class PsiphonTunnel {
    public interface HostService {
        void onConnecting();
        void onConnected();
        void onDisconnected();
    }

    private final HostService host;
    private volatile boolean running;

    public PsiphonTunnel(HostService host) {
        this.host = host;
    }

    public void startTunneling() {
        running = true;
        new Thread(() -> {
            host.onConnecting();
            if (running) host.onConnected();
        }).start();
    }

    public void stop() {
        if (!running) return;
        running = false;
        host.onDisconnected();
    }
}
