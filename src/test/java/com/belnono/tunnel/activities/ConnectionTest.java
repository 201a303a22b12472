/*
 * Robolectric tests that drive MainActivity's injector mode against real servers on 127.0.0.1.
 * Before each test they start an Apache SSHD server accepting only user/secret, a JDK HttpServer
 * that always answers "through the tunnel", and the status server, whose URL goes into
 * Constants.statusUrl. Each test skips the system VPN prompt by calling onActivityResult itself,
 * then builds the service MainActivity asked to start from the recorded intent, because
 * Robolectric starts none on its own. Work done on background threads reaches the screen only when
 * the main looper is idled, which idleUntil does while polling.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belnono.tunnel.core.InjectorService;
import com.belnono.tunnel.service.VPNService;
import com.belnono.tunnel.timer.TimerService;
import com.sun.net.httpserver.HttpServer;

import helpers.Constants;
import helpers.TrafficMonitor;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

import logging.TunnelLog;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.bitvise.SSHTunnelService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tunnel.entclass.vpn.R;

/** The injector mode end to end: an SSH server and a web server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * All three listen on ports the system picks, so parallel or repeated runs don't collide;
     * their actual ports are read back after start.
     */
    private SshServer sshd;
    private HttpServer web;
    private HttpServer statusServer;

    @Before
    public void servers() throws Exception {
        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port; connect() reads it back with getPort().
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only this exact pair passes; wrongPasswordStopsWithTheReasonLogged relies on "wrong"
        // failing here.
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        // Without this the server refuses the port-forward channels that carry SOCKS traffic
        // through the tunnel to the web server.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        // A backlog of 0 asks for the system default queue length.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            byte[] body = "through the tunnel".getBytes();
            // The exact body length is sent, so the client reads it to the end and then sees end
            // of stream.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        statusServer = status.StatusServer.start(0);
        // Points the app's status poll at this server; the toast checked in the first test comes
        // from that poll.
        Constants.statusUrl = "http://127.0.0.1:" + statusServer.getAddress().getPort() + "/status";
    }

    @After
    public void stop() throws Exception {
        SSHTunnelService.close(); // statics outlive a test
        InjectorService.stopped = true;
        // stop(true) closes open sessions at once instead of waiting for them to end.
        sshd.stop(true);
        web.stop(0);
        statusServer.stop(0);
    }

    /**
     * Polls at most 200 times, sleeping 50 ms and then running tasks queued on the main looper, so
     * about 10 s in all. It returns quietly on timeout, so each caller asserts the same condition
     * afterwards to get a clear failure.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // view is missing.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the settings as startTunnel would and goes on where MainActivity starts the mode. */
    private ServiceController<InjectorService> connect(MainActivity a, String password) {
        // Uses the fixture SSH server's port and a direct connection with no proxy.
        return connect(a, password, sshd.getPort(), true);
    }

    /**
     * With direct false, port is the HTTP proxy to go through rather than the SSH server itself.
     */
    private ServiceController<InjectorService> connect(MainActivity a, String password, int port, boolean direct) {
        a.settingsStore.setHost("127.0.0.1");
        a.settingsStore.setPort(String.valueOf(port));
        a.settingsStore.setDirect(direct);
        a.settingsStore.setSecure(false);
        // The credentials are written straight through the editor, since the settings store is
        // given no setter for them here.
        a.settingsStore.editor.putString("username", "user").putString("password", password).apply();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // those that onCreate bound
        // Request code 0 with RESULT_OK plays the user granting the VPN prompt, so MainActivity
        // goes on to start the chosen mode.
        a.onActivityResult(0, Activity.RESULT_OK, null);
        // Takes the first service started after the clear above; it must be InjectorService or the
        // assert fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InjectorService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
        return Robolectric.buildService(InjectorService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void injectorConnectsCarriesTrafficAndPowerButtonDisconnects() throws Exception {
        MainActivity a = MainActivityTest.start();
        ServiceController<InjectorService> injector = connect(a, "secret");
        String connected = a.getString(R.string.connected);
        // Connecting happens on other threads, so the test waits until the status text reads
        // "connected".
        idleUntil(() -> connected.equals(text(a, R.id.status_text)));
        assertEquals(connected, text(a, R.id.status_text));

        a.tetheringController.server.start(); // as MainActivity does when the hotspot is on
        // Each round fetches the page through one SOCKS port: first the tunnel's own local port,
        // then the hotspot server's fixed PORT; both must deliver the same body.
        for (int port : new int[]{SSHTunnelService.socks.getLocalPort(), hotspot.TetheringController.PORT}) {
            Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", port));
            try (InputStream in = new URL("http://127.0.0.1:" + web.getAddress().getPort() + "/").openConnection(socks).getInputStream()) {
                assertEquals("through the tunnel", new String(in.readAllBytes()));
            }
        }
        // Traffic counted by the tunnel must have reached the shared monitor before the screen can
        // show it.
        assertTrue(TrafficMonitor.getInstance().getStats().bytesReceived > 0);
        TrafficMonitor.Stats stats = TrafficMonitor.getInstance().getStats();
        // Waits until both the download label shows the formatted byte count and a toast from the
        // status poll has appeared.
        idleUntil(() -> stats.format(stats.bytesReceived, false).equals(text(a, R.id.download_data)) && ShadowToast.getLatestToast() != null);
        assertEquals(stats.format(stats.bytesReceived, false), text(a, R.id.download_data));
        assertEquals("the status poll reached the screen", "online: 1 client(s)", ShadowToast.getTextOfLatestToast());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedService pops in order, so VPNService must come before TimerService in what
        // MainActivity started.
        assertEquals(VPNService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        Intent timer = app.getNextStartedService();
        assertEquals(TimerService.class.getName(), timer.getComponent().getClassName());
        long before = TimerService.TimerState.remainingTime;
        // Built from the captured intent, since Robolectric does not start it; the test then waits
        // until the remaining time drops below the value saved before.
        ServiceController<TimerService> timerService = Robolectric.buildService(TimerService.class, timer).create().startCommand(0, 1);
        idleUntil(() -> TimerService.TimerState.remainingTime < before);
        assertTrue("the timer counts down while connected", TimerService.TimerState.remainingTime < before);

        a.powerButton.performClick();
        // The click must have asked to stop InjectorService; the test then destroys both
        // controllers itself so their onDestroy runs.
        assertEquals(InjectorService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        injector.destroy();
        timerService.destroy();
        String stopped = a.getString(R.string.your_connection_is_stopped);
        // Waits for the stopped text and for the timer state to fall back to 0.
        idleUntil(() -> stopped.equals(text(a, R.id.status_text)) && TimerService.TimerState.getInstance().state == 0);
        assertEquals(stopped, text(a, R.id.status_text));
        // Disconnecting resets the received-byte counter to 0.
        assertEquals(0, TrafficMonitor.getInstance().getStats().bytesReceived);
        assertTrue(InjectorService.stopped && SSHTunnelService.session == null);
    }

    @Test
    public void declinedVpnPromptStartsNoMode() {
        MainActivity a = MainActivityTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // A cancelled prompt must leave the started-service queue empty, so getNextStartedService
        // returns null.
        a.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void throughAProxyThePayloadGoesFirst() throws Exception {
        // A one-connection HTTP proxy: it records the request bytes up to the blank line ending
        // the headers, answers 200, then relays both ways to the SSH server.
        java.net.ServerSocket proxy = new java.net.ServerSocket(0);
        StringBuilder got = new StringBuilder();
        new Thread(() -> {
            try (java.net.Socket in = proxy.accept(); java.net.Socket out = new java.net.Socket("127.0.0.1", sshd.getPort())) {
                while (got.indexOf("\r\n\r\n") < 0) got.append((char) in.getInputStream().read());
                in.getOutputStream().write("HTTP/1.1 200 Connection established\r\nVia: test\r\n\r\n".getBytes());
                // This thread copies server to client while the outer one copies client to server;
                // each transferTo blocks until its side closes.
                new Thread(() -> {
                    try {
                        out.getInputStream().transferTo(in.getOutputStream());
                    } catch (java.io.IOException ignored) {
                    }
                }).start();
                in.getInputStream().transferTo(out.getOutputStream());
            } catch (java.io.IOException ignored) {
            }
        }).start();
        MainActivity a = MainActivityTest.start();
        a.settingsStore.setPayload("CONNECT ssh.example:22 HTTP/1.1\r\n\r\n");
        // Points the port at the proxy and turns direct off, so the app must send the payload
        // there before the SSH handshake.
        connect(a, "secret", proxy.getLocalPort(), false);
        idleUntil(() -> a.getString(R.string.connected).equals(text(a, R.id.status_text)));
        assertEquals(a.getString(R.string.connected), text(a, R.id.status_text));
        // The proxy saw exactly the payload and nothing else before its blank line, so the payload
        // went first on the connection.
        assertEquals("CONNECT ssh.example:22 HTTP/1.1\r\n\r\n", got.toString());
        proxy.close();
    }

    @Test
    public void noTimeLeftRefusesToConnectAndRunningOutStopsTheTunnel() throws Exception {
        MainActivity a = MainActivityTest.start();
        // getInstance runs before the assignment, so whatever it sets up cannot overwrite the 0
        // written next.
        TimerService.TimerState.getInstance();
        TimerService.TimerState.remainingTime = 0;
        try {
            a.powerButton.performClick();
            // With no time left, the power button only shows the stay_true toast.
            assertEquals(a.getString(R.string.stay_true), ShadowToast.getTextOfLatestToast());
            // 1000 ms is enough for the timer to run out during the wait, after which it stops
            // itself and stops InjectorService.
            TimerService.TimerState.remainingTime = 1000;
            TimerService timer = Robolectric.buildService(TimerService.class).create().startCommand(0, 1).get();
            idleUntil(() -> shadowOf(timer).isStoppedBySelf());
            assertTrue(shadowOf(timer).isStoppedBySelf());
            assertEquals(InjectorService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        } finally {
            // Puts back 600000 ms (10 × 60 × 1000) even on failure, because the static carries
            // over to later tests in the same run.
            TimerService.TimerState.remainingTime = 10 * 60 * 1000;
        }
    }

    @Test
    public void wrongPasswordStopsWithTheReasonLogged() throws Exception {
        MainActivity a = MainActivityTest.start();
        connect(a, "wrong");
        // Failed authentication sets InjectorService.stopped; one more idle then delivers the
        // status change posted to the main looper.
        idleUntil(() -> InjectorService.stopped);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.your_connection_is_stopped), text(a, R.id.status_text));
        // Holds the list's lock so size() and get() see the same list while other threads may
        // append.
        synchronized (TunnelLog.lines) {
            assertTrue(TunnelLog.lines.get(TunnelLog.lines.size() - 1).contains("Auth fail"));
        }
    }
}
