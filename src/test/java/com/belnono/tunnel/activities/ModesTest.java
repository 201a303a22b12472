/*
 * Robolectric tests of the tunnel modes besides the injector, plus the OpenVPN profile parser. A
 * flag on MainActivity picks the mode; startMode then plays the accepted VPN prompt, checks which
 * service was started and runs it from that intent. connectsShowsTrafficAndStops waits for the
 * connected text and a traffic label, presses the power button, checks that the mode's service was
 * among those stopped and waits for the stopped text. PROFILE is shared by the OpenVPN test and
 * the parser test.
 */
package com.belnono.tunnel.activities;

import static com.belnono.tunnel.activities.ConnectionTest.idleUntil;
import static com.belnono.tunnel.activities.ConnectionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.util.Base64;

import com.belnono.tunnel.openvpn.OpenVPNService;
import com.belnono.tunnel.psiphon.PsiphonVPNService;
import com.belnono.tunnel.udp.UDPService;
import com.belnono.v2ray.service.V2RayVpnService;

import java.io.IOException;
import java.io.StringReader;

import logging.TunnelLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import ovpn.ProfileReader;

import tunnel.entclass.vpn.R;

/** The other tunnel modes, each from where MainActivity starts it to the power button. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * A comment line, two directives and an inline <ca> block, so the parser test can show which
     * parts survive.
     */
    private static final String PROFILE = "# test profile\nclient\nremote vpn.example 1194\n<ca>\nCERT LINE\n</ca>\n";

    /** Goes on from MainActivity.onActivityResult with the mode chosen; hands back the started service, running. */
    private static <T extends Service> ServiceController<T> startMode(MainActivity a, Class<T> service) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing first makes the next started service the one onActivityResult asks for, not
        // those started in onCreate.
        app.clearStartedServices();
        a.onActivityResult(0, Activity.RESULT_OK, null);
        Intent started = app.getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    private static void connectsShowsTrafficAndStops(MainActivity a, Class<? extends Service> service) throws Exception {
        ServiceController<? extends Service> mode = startMode(a, service);
        String connected = a.getString(R.string.connected);
        // Waits for both the connected text and a non-empty download label, since they can update
        // separately.
        idleUntil(() -> connected.equals(text(a, R.id.status_text)) && !text(a, R.id.download_data).isEmpty());
        assertEquals(connected, text(a, R.id.status_text));
        // No data passes in these modes, so the counter shows zero bytes.
        assertEquals("0 B", text(a, R.id.download_data));
        a.powerButton.performClick();
        boolean stopped = false;
        // Drains every stopped-service intent, since the power button may stop several; |= lets
        // the expected one match in any position.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            stopped |= i.getComponent().getClassName().equals(service.getName());
        }
        assertTrue("the power button stops " + service.getSimpleName(), stopped);
        // Destroying runs the service's onDestroy, which the stopped text waited for next depends
        // on.
        mode.destroy();
        String off = a.getString(R.string.your_connection_is_stopped);
        idleUntil(() -> off.equals(text(a, R.id.status_text)));
        assertEquals(off, text(a, R.id.status_text));
    }

    @Test
    public void udpRunsTheProgramUntilStopped() throws Exception {
        MainActivity a = MainActivityTest.start();
        // The flag makes onActivityResult start UDPService; afterwards its running static must be
        // false.
        a.udpEnabled = true;
        connectsShowsTrafficAndStops(a, UDPService.class);
        assertTrue(!UDPService.running);
    }

    @Test
    public void psiphonReportsThroughItsRelay() throws Exception {
        MainActivity a = MainActivityTest.start();
        // With injectorEnabled set, the service expected from onActivityResult is
        // PsiphonVPNService.
        a.injectorEnabled = true;
        connectsShowsTrafficAndStops(a, PsiphonVPNService.class);
        // The shared interactor's state must read STOPPED after the power button.
        assertEquals(com.psiphon3.TunnelState.STOPPED, ui.BaseActivity.psiphonInteractor.state.status);
    }

    @Test
    public void v2rayRunsTheCore() throws Exception {
        MainActivity a = MainActivityTest.start();
        a.v2rayEnabled = true;
        connectsShowsTrafficAndStops(a, V2RayVpnService.class);
    }

    /** The profile's file name is hidden (blank): MainActivity can't write it and the service reports why it stops. */
    @Test
    public void openVpnReportsAProfileItCannotRead() throws Exception {
        MainActivity a = MainActivityTest.start();
        a.openVpnEnabled = true;
        // The profile is stored Base64-encoded in the settings, where MainActivity looks for it
        // when starting this mode.
        a.settingsStore.editor.putString("", Base64.encodeToString(PROFILE.getBytes(), Base64.DEFAULT)).commit();
        startMode(a, OpenVPNService.class);
        // The service reports the failed read in a toast naming FileNotFoundException.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
        idleUntil(() -> a.getString(R.string.your_connection_is_stopped).equals(text(a, R.id.status_text)));
        synchronized (TunnelLog.lines) {
            // The last log line carries the service's "openvpn: " prefix.
            assertTrue(TunnelLog.lines.get(TunnelLog.lines.size() - 1).startsWith("openvpn: "));
        }
    }

    @Test
    public void profileReaderKeepsInlineBlocksAndRejectsAnOpenOne() throws Exception {
        ProfileReader reader = new ProfileReader();
        reader.read(new StringReader(PROFILE));
        // With true, inline blocks are kept; in both cases the leading comment line is dropped.
        assertEquals("client\nremote vpn.example 1194\n<ca>\nCERT LINE\n</ca>\n", reader.toProfile().buildConfig(a(), true));
        assertEquals("client\nremote vpn.example 1194\n", reader.toProfile().buildConfig(a(), false));
        try {
            new ProfileReader().read(new StringReader("client\n<key>\nSECRET\n"));
            // An AssertionError is not an IOException, so it escapes the catch and fails the test.
            throw new AssertionError("an open block was accepted");
        } catch (IOException expected) {
            // An unclosed block is refused with an IOException whose message names the open tag.
            assertTrue(expected.getMessage().contains("<key>"));
        }
    }

    private static android.content.Context a() {
        return RuntimeEnvironment.getApplication();
    }
}
