/*
 * Listens on fixed port 8181 on all interfaces and splices each accepted client to a fresh
 * loopback connection to the SOCKS port that SSHTunnelService currently holds. Each direction is
 * copied by its own thread, so every client costs two sockets and two threads. start and stop
 * share the synchronized listener field; stop closes the socket, which ends the accept loop
 * through its IOException.
 */
package hotspot;

import android.content.Context;
import android.content.ServiceConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.bitvise.SSHTunnelService;

/** Shares the tunnel with hotspot clients: a SOCKS port on every interface that leads into the tunnel's. */
public class TetheringController {
    public static final int PORT = 8181;
    public final Context context;
    public ServiceConnection connection;
    public final Server server = new Server();

    public TetheringController(Context context) {
        this.context = context;
    }

    public static class Server {
        private ServerSocket listener;

        public synchronized void start() throws IOException {
            // A second start while already listening does nothing.
            if (listener != null) return;
            ServerSocket s = listener = new ServerSocket(PORT);
            new Thread(() -> {
                try {
                    while (true) {
                        Socket client = s.accept();
                        ServerSocket socks = SSHTunnelService.socks;
                        // Without an open SSH session there is no SOCKS port, so clients are
                        // closed at once rather than held.
                        if (socks == null) {
                            client.close();
                            continue;
                        }
                        Socket tunnel = new Socket(InetAddress.getLoopbackAddress(), socks.getLocalPort());
                        pipe(client, tunnel);
                        pipe(tunnel, client);
                    }
                } catch (IOException closed) {
                }
            }).start();
        }

        public synchronized void stop() throws IOException {
            if (listener != null) listener.close();
            listener = null;
        }

        private static void pipe(Socket from, Socket to) {
            new Thread(() -> {
                try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    // Copying stops at end of stream; try-with-resources then closes both streams,
                    // and closing a socket stream closes its socket, so one side ending tears down
                    // the pair.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                } catch (IOException ignored) {
                }
            }).start();
        }
    }
}
