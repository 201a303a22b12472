/*
 * Connects a JSch session through a caller-given socket factory. It then opens a loopback server
 * socket on a system-chosen port and serves each connection on its own thread as a small SOCKS5
 * proxy, turning each CONNECT request into a direct-tcpip channel. session and socks are static
 * and read by other classes; close tears both down and nulls them. Bytes read from a client are
 * counted as sent and bytes written back as received in TrafficMonitor.
 */
package org.bitvise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SocketFactory;

import helpers.TrafficMonitor;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ui.BaseActivity;

/** Holds the injector mode's SSH session and the local SOCKS5 port that forwards through it. */
public class SSHTunnelService extends Service {
    public static Session session;
    public static ServerSocket socks;

    /** Logs in over the given transport and opens the SOCKS port; hands back its number. */
    public static synchronized int open(SocketFactory transport, String host, int port, String user, String password) throws Exception {
        Session s = new JSch().getSession(user, host, port);
        s.setPassword(password);
        s.setConfig("StrictHostKeyChecking", "no");
        s.setSocketFactory(transport);
        s.connect(15000);
        // Port 0 lets the system pick a free port, with a backlog of 50; binding to loopback keeps
        // the port off other interfaces.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The statics are set only after connect succeeds, so a failed login leaves the earlier
        // values in place.
        session = s;
        socks = server;
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    // Each client thread uses the captured session s, not the static field, so it
                    // keeps that session even after a later open replaces it.
                    new Thread(() -> serve(s, client)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
        return server.getLocalPort();
    }

    public static synchronized void close() {
        try {
            // Closing the server socket ends the accept loop through its IOException.
            if (socks != null) socks.close();
        } catch (IOException ignored) {
        }
        if (session != null) session.disconnect();
        socks = null;
        session = null;
    }

    /** One SOCKS5 CONNECT request, answered through a direct-tcpip channel of the session. */
    private static void serve(Session s, Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // Greeting: a version byte and a method count, then that many method bytes are
            // skipped; the reply always selects method 0, no authentication.
            byte[] methods = new byte[2];
            in.readFully(methods);
            in.readFully(new byte[methods[1] & 0xff]);
            out.write(new byte[]{5, 0});
            byte[] head = new byte[4];
            in.readFully(head);
            // Address type 1 is four IPv4 bytes and type 4 is sixteen IPv6 bytes; any other type
            // reads a length byte first, as SOCKS5 does for type 3 domain names.
            byte[] address = new byte[head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte()];
            in.readFully(address);
            // Type 3 bytes are taken as an ASCII host name; the other types become a numeric
            // address string.
            String host = head[3] == 3 ? new String(address, StandardCharsets.US_ASCII)
                    : InetAddress.getByAddress(address).getHostAddress();
            int port = in.readUnsignedShort();
            // Only command 1 (CONNECT) is served; any other command gets reply code 7, command not
            // supported, and the client is closed.
            if (head[1] != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            TrafficMonitor.Stats stats = TrafficMonitor.getInstance().getStats();
            ChannelDirectTCPIP channel = (ChannelDirectTCPIP) s.openChannel("direct-tcpip");
            channel.setHost(host);
            channel.setPort(port);
            // The channel reads the rest of the client's stream through this wrapper, and each
            // positive read counts as bytes sent.
            channel.setInputStream(new FilterInputStream(in) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) stats.add(n, 0);
                    return n;
                }
            });
            // Bytes written back to the client count as received, and they go straight to
            // out.write.
            channel.setOutputStream(new FilterOutputStream(out) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    stats.add(0, len);
                }
            });
            // A channel that fails to connect gets reply code 5, connection refused, and the
            // client is closed.
            try {
                channel.connect(15000);
            } catch (Exception refused) {
                out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                client.close();
                return;
            }
            // Success is sent only once the channel is open; the reply's bind address and port are
            // all zero.
            out.write(new byte[]{5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
        } catch (IOException | com.jcraft.jsch.JSchException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }
}
