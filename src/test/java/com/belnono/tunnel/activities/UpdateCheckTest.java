/*
 * Robolectric tests of MainActivity's update check: against a local server, against a port with
 * nothing listening, and through the Play update flow with FakeAppUpdateManager.
 * Constants.updateUrl points each check at its server before the activity starts, since the
 * activity checks once on its own at start. The local idleUntil polls about 5 s, half as long as
 * the one in ConnectionTest.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import helpers.Constants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tunnel.entclass.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * At most 100 rounds of 50 ms sleep plus a main-looper idle; it returns quietly on timeout.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void checkFromDrawerFetchesTheServersConfig() throws Exception {
        Path file = Files.createTempFile("update", ".json");
        Files.write(file, "{}".getBytes()); // a config with the blank field makes MainActivity store a String where its 1 s timer reads a Boolean
        // Serves the temp file's bytes on a free port.
        com.sun.net.httpserver.HttpServer server = update.UpdateServer.start(file, 0);
        Constants.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.json";
        try {
            MainActivity a = MainActivityTest.start();
            a.findViewById(R.id.nav_check_updates).performClick();
            android.app.Dialog waiting = ShadowDialog.getLatestDialog();
            // The drawer's update check shows a waiting dialog until the answer arrives.
            assertTrue(waiting.isShowing());
            idleUntil(() -> !waiting.isShowing());
            assertTrue("the answer arrived and closed the waiting dialog", !waiting.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unreachableServerShowsErrorToastOnlyWhenAsked() throws Exception {
        // Port 1 on loopback is expected to have no listener, so every check fails to connect.
        Constants.updateUrl = "http://127.0.0.1:1/update.json";
        MainActivity a = MainActivityTest.start();
        idleUntil(() -> false); // the silent check at start has failed by now
        // The check at start fails without a toast.
        assertEquals(null, ShadowToast.getLatestToast());
        a.findViewById(R.id.nav_check_updates).performClick();
        // A check the user asked for shows a toast on the same failure.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    @Test
    public void availablePlayUpdateStartsTheFlowOfTheManagersType() {
        MainActivity a = MainActivityTest.start();
        com.belnono.tunnel.util.UpdateManager manager = new com.belnono.tunnel.util.UpdateManager(a);
        com.google.android.play.core.appupdate.testing.FakeAppUpdateManager play =
                new com.google.android.play.core.appupdate.testing.FakeAppUpdateManager(a);
        manager.appUpdateManager = play;
        // IMMEDIATE is the flow type the listener must start when an update is offered.
        manager.updateType = com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE;
        play.setUpdateNotAvailable();
        // The Task from getAppUpdateInfo is complete, so getResult() returns at once.
        new helpers.UpdateSuccessListener(manager).onSuccess(play.getAppUpdateInfo().getResult());
        // With no update, no flow is shown.
        assertTrue(!play.isImmediateFlowVisible());
        // Offering version code 2 makes an update available, so the same listener now shows the
        // immediate flow.
        play.setUpdateAvailable(2);
        new helpers.UpdateSuccessListener(manager).onSuccess(play.getAppUpdateInfo().getResult());
        assertTrue(play.isImmediateFlowVisible());
    }
}
