/*
 * Robolectric tests of the screens reached from MainActivity's drawer: VIP login, settings, logs,
 * geolocation and about. open() starts MainActivity, clicks a drawer item, checks the started
 * intent's target and builds that activity from the same intent, so each screen gets what
 * MainActivity passes. Most checks read the screen's R.id.text view, and results are read back
 * from a fresh SettingsStore to prove they were stored.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import helpers.Constants;
import helpers.SettingsStore;

import logging.TunnelLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tunnel.entclass.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /** Opens the screen from its drawer item on the main screen, as the app joins them. */
    private static <T extends Activity> T open(int item, Class<T> type) {
        MainActivity main = MainActivityTest.start();
        main.findViewById(item).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, so extras MainActivity put on it reach the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a) {
        // Each of these screens shows its output in a view with id text.
        return ((TextView) a.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void vipLoginStoresCredentialsAndRefusesEmptyFields() {
        VIPLoginActivity a = open(R.id.vip, VIPLoginActivity.class);
        ((EditText) a.findViewById(R.id.username)).setText("alice");
        // With the password empty, login shows a toast and stores nothing, so the stored username
        // stays "".
        a.findViewById(R.id.login).performClick();
        assertEquals("Enter both username and password", ShadowToast.getTextOfLatestToast());
        assertEquals("", new SettingsStore().getUsername());
        ((EditText) a.findViewById(R.id.password)).setText("secret");
        a.findViewById(R.id.login).performClick();
        // A new SettingsStore reads what was persisted, not what the activity holds.
        assertEquals("alice", new SettingsStore().getUsername());
        assertEquals("secret", new SettingsStore().getPassword());
        // A successful login finishes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsAreStoredAndShownAgain() {
        SettingsActivity a = open(R.id.nav_settings, SettingsActivity.class);
        ((CheckBox) a.findViewById(R.id.alt_config)).setChecked(true);
        // Checking the box stores the setting at once, with no save button.
        assertTrue(new SettingsStore().usesAltConfig());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh SettingsActivity shows the stored value checked.
        assertTrue(((CheckBox) again.findViewById(R.id.alt_config)).isChecked());
    }

    @Test
    public void logsShowOldLinesThenNewOnes() {
        TunnelLog.log("first");
        // "first" is logged before the screen exists, so the screen must load old lines and then
        // append new ones.
        ShadowLooper.idleMainLooper();
        LogsActivity a = open(R.id.nav_logs, LogsActivity.class);
        TunnelLog.log("second");
        ShadowLooper.idleMainLooper();
        assertTrue(text(a).indexOf("first") < text(a).indexOf("second"));
    }

    @Test
    public void geolocationShowsAddressOrError() throws Exception {
        com.sun.net.httpserver.HttpServer server = geo.GeoServer.start(0);
        // The screen looks up this URL, so it reaches the local geo server on its chosen port.
        Constants.geoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/geo";
        try {
            GeolocationActivity a = open(R.id.nav_geo_location, GeolocationActivity.class);
            assertTrue(text(a).startsWith("Looking up"));
            // The geo server answers with the caller's address, here loopback.
            waitFor(a, "IP: 127.0.0.1");
        } finally {
            server.stop(0);
        }
        // Constants.geoUrl still names the stopped server, so this screen must show the error
        // text.
        GeolocationActivity down = Robolectric.buildActivity(GeolocationActivity.class).setup().get();
        waitFor(down, "can't be reached");
    }

    private static void waitFor(Activity a, String part) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 s; the assert message is the text seen last.
        for (int i = 0; i < 100 && !text(a).contains(part); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(text(a), text(a).contains(part));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        AboutActivity a = open(R.id.nav_about, AboutActivity.class);
        // The about text is the app name followed by " 1.0".
        assertEquals(a.getString(R.string.app_name) + " 1.0", text(a));
    }
}
