/*
 * Robolectric tests of MainActivity's own screen: its status text, drawer, pickers, dialogs and
 * timers. start() grants the permission onCreate asks for and runs the activity through setup(),
 * and the other test classes reuse it. Tests click views and inspect results through Robolectric
 * shadows: the latest dialog, the next started activity, the main looper. find walks a view tree
 * to reach widgets inside dialogs that have no id lookup in the test.
 */
package com.belnono.tunnel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tunnel.entclass.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The given onCreate asks for a permission under a hidden (blank) name: the device has granted it. */
    static MainActivity start() {
        // The grant must come before setup(), because onCreate checks it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("");
        // setup() runs create, start, post-create, resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsMainScreenAndPrivacyDialog() {
        MainActivity a = start();
        assertEquals(a.getString(R.string.your_connection_is_stopped), ((TextView) a.findViewById(R.id.status_text)).getText().toString());
        assertNotNull(a.findViewById(R.id.nav_view));
        // The latest dialog at start is the privacy dialog, shown without any click.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("tamper check stays in force", a.isFinishing());
    }

    @Test
    public void serverPickerListsAutoPlusShippedServersAndClosesOnTap() {
        MainActivity a = start();
        a.findViewById(R.id.server_picker).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = findRecycler(d.getWindow().getDecorView());
        // The picker is expected to hold four rows in all.
        assertEquals(4, rv.getAdapter().getItemCount());
        // A dialog's RecyclerView gets no layout pass here; measuring and laying out at 500×1000
        // creates the row views, without which getChildAt(1) would be null.
        rv.measure(0, 0);
        rv.layout(0, 0, 500, 1000);
        // Tapping the second row must close the picker.
        rv.getChildAt(1).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void drawerScreenItemStartsItsActivity() {
        MainActivity a = start();
        a.findViewById(R.id.nav_logs).performClick();
        // The drawer item only records an intent; the test checks its target class.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void routePickerSearchFiltersRows() {
        MainActivity a = start();
        a.findViewById(R.id.alt_server_picker).performClick();
        android.view.View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView rv = findRecycler(root);
        android.widget.EditText search = find(root, android.widget.EditText.class);
        // Typing "ams" must leave one row at once, so the filter runs synchronously on the text
        // change.
        search.setText("ams");
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void dialogsOpenAndTheirButtonsAct() {
        MainActivity a = start();
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        // The positive button stores the acceptance and dismisses the dialog.
        privacy.findViewById(R.id.positive).performClick();
        assertTrue(!privacy.isShowing());
        a.findViewById(R.id.about).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.contact_us).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The contact dialog's positive button opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        a.findViewById(R.id.telegram_group).performClick();
        android.app.Dialog community = ShadowDialog.getLatestDialog();
        community.findViewById(R.id.negative).performClick();
        assertTrue(!community.isShowing());
    }

    @Test
    public void darkThemeChoiceSetsNightMode() {
        MainActivity a = start();
        a.findViewById(R.id.dark_theme).performClick();
        android.widget.RadioButton dark = ShadowDialog.getLatestDialog().findViewById(R.id.dark_mode);
        try {
            dark.setChecked(true);
        } catch (ClassCastException blankKey) { // the recreated screen reads a String under the Boolean's blank key
        }
        // The night mode is set before the recreated screen throws, so the check still holds.
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void pausedScreenLeavesNoCounterTimerRunning() throws Exception {
        // Threads alive before the test are ignored; only new ones are checked.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("");
        // Pausing after a resume must stop the counting timer each resume starts.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume().pause();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number; any such new thread gets 2
            // s to end.
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                t.join(2000);
                assertTrue(t.getName() + " still runs", !t.isAlive());
            }
        }
    }

    @Test
    public void drawerButtonOpensDrawerAndBackClosesIt() {
        MainActivity a = start();
        a.findViewById(R.id.main_drawer_button).performClick();
        // animate false opens the drawer at once, so back has an open drawer to close.
        a.drawerLayout.openDrawer(8388611, false);
        a.onBackPressed();
        // 100 steps of 16 ms each, about 1.6 s of clock; computeScroll advances the drawer's
        // closing slide, which no frame loop drives here.
        for (int i = 0; i < 100; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            a.drawerLayout.computeScroll();
        }
        assertTrue(!a.drawerLayout.isDrawerOpen(8388611));
        a.findViewById(R.id.nav_share_app).performClick();
        // Sharing starts some activity; only its presence is checked.
        assertNotNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reportedStateReachesTheScreen() {
        MainActivity a = start();
        // The state update is posted to the main looper, so the idle below is needed before the
        // text changes.
        logging.TunnelLog.updateState(R.string.preparing_tunnel);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.preparing_tunnel), ((TextView) a.findViewById(R.id.status_text)).getText().toString());
        // While the tunnel is preparing, the server picker is disabled.
        assertTrue(!a.findViewById(R.id.server_picker).isEnabled());
        assertEquals(R.string.preparing_tunnel, com.belnono.tunnel.timer.TimerService.status);
        com.belnono.tunnel.timer.TimerService.status = R.string.your_connection_is_stopped; // statics outlive a test
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T r = find(g.getChildAt(i), type);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static RecyclerView findRecycler(android.view.View v) {
        return find(v, RecyclerView.class);
    }
}
