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
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsMainScreenAndPrivacyDialog() {
        MainActivity a = start();
        assertEquals(a.getString(R.string.your_connection_is_stopped), ((TextView) a.findViewById(R.id.status_text)).getText().toString());
        assertNotNull(a.findViewById(R.id.nav_view));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue("tamper check stays in force", a.isFinishing());
    }

    @Test
    public void serverPickerListsAutoPlusShippedServersAndClosesOnTap() {
        MainActivity a = start();
        a.findViewById(R.id.server_picker).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        RecyclerView rv = findRecycler(d.getWindow().getDecorView());
        assertEquals(4, rv.getAdapter().getItemCount());
        rv.measure(0, 0);
        rv.layout(0, 0, 500, 1000);
        rv.getChildAt(1).performClick();
        assertTrue(!d.isShowing());
    }

    @Test
    public void drawerScreenItemStartsItsActivity() {
        MainActivity a = start();
        a.findViewById(R.id.nav_logs).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), next.getComponent().getClassName());
    }

    private static RecyclerView findRecycler(android.view.View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
