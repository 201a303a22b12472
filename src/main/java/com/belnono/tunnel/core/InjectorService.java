/*
 * Runs the SSH tunnel mode. onStartCommand opens an SSH session on a background thread through
 * SSHTunnelService, and Transport builds the socket underneath it. That socket is plain TCP,
 * optionally wrapped in TLS with an SNI name, and optionally preceded by a payload whose reply is
 * read up to its blank line. Once the session gives its SOCKS port, VPNService is started in VPN
 * mode. The static stopped flag is shared by the start thread, shutDown and onDestroy, so a stop
 * during connecting closes the new session instead of starting the VPN.
 */
package com.belnono.tunnel.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnono.tunnel.service.VPNService;

import helpers.SettingsStore;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import logging.TunnelLog;

import org.bitvise.SSHTunnelService;

import tunnel.entclass.vpn.R;

import ui.BaseActivity;

/** The injector mode: SSH over a direct, payload-proxied or TLS (SNI) connection, then the VPN service. */
public class InjectorService extends Service {
    /**
     * True while no tunnel is running or starting; it also guards against a second start.
     */
    public static boolean stopped = true;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while a tunnel is starting or running is ignored.
        if (!stopped) return START_NOT_STICKY;
        stopped = false;
        SettingsStore settings = new SettingsStore();
        TunnelLog.updateState(R.string.preparing_tunnel);
        new Thread(() -> {
            try {
                TunnelLog.updateState(R.string.connecting);
                int socksPort = SSHTunnelService.open(new Transport(settings), settings.getHost(), settings.getPort(),
                        settings.getUsername(), settings.getPassword());
                // The service may have been destroyed while open was blocking. In that case the
                // new session is closed and the VPN is never started.
                if (stopped) {
                    SSHTunnelService.close();
                    return;
                }
                TunnelLog.log("SOCKS port " + socksPort);
                startService(new Intent(this, VPNService.class).setAction(VPNService.ACTION_START)
                        .putExtra(VPNService.EXTRA_VPN_MODE, true));
                TunnelLog.updateState(R.string.connected);
            } catch (Exception e) {
                TunnelLog.log("injector: " + e.getMessage());
                // On failure the SSH session is closed and, if the run is still marked active, the
                // VPN service is stopped and the stopped state shown.
                shutDown();
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void shutDown() {
        SSHTunnelService.close();
        // SSH is closed on every call, but the VPN stop and state update happen once per run: the
        // first call sets stopped and later calls return here.
        if (stopped) return;
        stopped = true;
        stopService(new Intent(this, VPNService.class));
        TunnelLog.updateState(R.string.your_connection_is_stopped);
    }

    @Override
    public void onDestroy() {
        shutDown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new BaseActivity.LocalBinder(this);
    }

    /** The connection SSH runs over: TLS with the SNI when secure; the payload first when through a proxy. */
    private static class Transport implements com.jcraft.jsch.SocketFactory {
        private final SettingsStore settings;

        Transport(SettingsStore settings) {
            this.settings = settings;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = new Socket();
            // The connect attempt gives up after 15000 ms.
            socket.connect(new InetSocketAddress(host, port), 15000);
            if (settings.isSecure()) {
                // An empty SNI setting falls back to the host being connected to.
                String sni = settings.getSni().isEmpty() ? host : settings.getSni();
                // TLS is layered over the socket that is already connected; the true argument
                // closes that socket when the TLS socket is closed.
                socket = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, sni, port, true);
                ((SSLSocket) socket).startHandshake();
            }
            if (!settings.isDirect()) {
                socket.getOutputStream().write(settings.getPayload().getBytes(StandardCharsets.UTF_8));
                // the proxy's answer ends with an empty line; the SSH stream follows it
                InputStream in = socket.getInputStream();
                String end = "\r\n\r\n";
                for (int matched = 0; matched < end.length(); ) {
                    int c = in.read();
                    // read returns -1 at end of stream, so a proxy that closes before the blank
                    // line makes the connection fail.
                    if (c < 0) throw new EOFException("proxy closed the connection");
                    // Counts how much of CR LF CR LF has been seen in a row. A mismatched CR
                    // restarts the count at 1, because it can begin a new terminator; any other
                    // byte resets it to 0. For example, the bytes CR LF CR CR LF CR LF give 1, 2,
                    // 3, 1, 2, 3, 4 and end the loop.
                    matched = c == end.charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                }
            }
            return socket;
        }

        @Override
        public InputStream getInputStream(Socket socket) throws IOException {
            return socket.getInputStream();
        }

        @Override
        public OutputStream getOutputStream(Socket socket) throws IOException {
            return socket.getOutputStream();
        }
    }
}
