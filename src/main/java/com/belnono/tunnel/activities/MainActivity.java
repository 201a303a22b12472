/*
 * Main screen of a VPN client. It keeps two pickable server lists parsed from stored JSON configs
 * and copies the fields of each chosen entry into shared preferences. On the power button it turns
 * those preferences into tunnel settings and starts one of several VPN services. onCreate binds
 * the services, seeds the default configs on first run and wires the pickers and drawer;
 * startTunnel requests VPN permission, and onActivityResult then picks the service to start from
 * flags that startTunnel captured. applyState drives the status text, the connection timer, the
 * status poller and the tethering server from a string resource id. The static fields must be set
 * in onCreate before any list is loaded or a selection applied.
 */
package com.belnono.tunnel.activities;

import adapters.ServerAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.psiphon3.TunnelState;
import com.belnono.tunnel.core.InjectorService;
import com.belnono.tunnel.openvpn.OpenVPNService;
import com.belnono.tunnel.psiphon.PsiphonVPNService;
import com.belnono.tunnel.belnonoApplication;
import com.belnono.tunnel.timer.ConnectionTimer;
import com.belnono.tunnel.timer.TimerService;
import com.belnono.tunnel.udp.UDPService;
import com.belnono.tunnel.util.UpdateManager;
import com.belnono.v2ray.service.V2RayVpnService;

import components.ComponentEnabler;

import config.ConfigStore;

import crypto.StringDecryptor;

import dialogs.AppDialog;

import helpers.AppUtils;
import helpers.ConfigDecoder;
import helpers.ConfigFileLoader;
import helpers.Constants;
import helpers.CrashHandler;
import helpers.FileHelper;
import helpers.SettingsStore;
import helpers.TrafficMonitor;
import helpers.UpdateSuccessListener;

import hotspot.TetheringController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import logging.TunnelLog;

import net.openvpn.openvpn.ClientAPI_TransportStats;

import network.StatusPollTask;
import network.StatusPoller;
import network.UpdateChecker;

import org.bitvise.SSHTunnelService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ovpn.ProfileReader;

import psiphon.PsiphonInteractor;

import tunnel.entclass.vpn.R;

import ui.AdCallback;
import ui.BaseActivity;
import ui.CommunityListener;
import ui.ConnectedDialogListener;
import ui.ContactListener;
import ui.InfoDialogListener;
import ui.PreConnectTask;
import ui.PrefsHelper;
import ui.PrivacyAcceptListener;
import ui.ReviewListener;

import v2ray.V2RayManager;

public class MainActivity extends BaseActivity {

    /**
     * Process-wide preferences taken from the application object in onCreate. Every static method
     * here reads it, so none of them may run before onCreate has assigned it.
     */
    public static SharedPreferences preferences;
    /**
     * Holds the main and the alternative JSON config. It is created in onCreate and read by both
     * list loaders, both selection methods and the update flow.
     */
    public static ConfigStore configStore;
    /**
     * Entries for the first picker. Position 0 is a synthetic entry built in loadServerList, and
     * position i holds element i-1 of the config's array, which is the offset applyServerSelection
     * relies on.
     */
    public static ArrayList<JSONObject> serverList = new ArrayList<>();
    /**
     * Entries for the second picker, with the same layout. Position 0 is synthetic and position i
     * matches element i-1 of the array that applyRouteSelection reads.
     */
    public static ArrayList<JSONObject> altServerList = new ArrayList<>();
    /**
     * Static so the static applyServerSelection can refresh them. They point at the views of the
     * most recently created instance, because onCreate reassigns them.
     */
    public static ImageView selectedIcon;
    public static TextView selectedName;
    public static LinearLayout serverPicker;
    /**
     * Refreshed by applyRouteSelection after a route is applied, and filled from preferences in
     * onCreate.
     */
    public ImageView selectedAltIcon;
    public TextView selectedAltName;
    public static LinearLayout altServerPicker;
    /**
     * Created in onCreate. Its timer and handler are set only when applyState reaches the
     * connected state, and are cancelled and cleared when it reaches the stopped state.
     */
    public StatusPoller statusPoller;
    /**
     * Its server is started on connect when the Wi-Fi hotspot is on and stopped on disconnect. Its
     * service connection is unbound in onDestroy.
     */
    public TetheringController tetheringController;
    /**
     * These five flags are snapshots taken from preferences in startTunnel and read later in
     * onActivityResult to choose a service. Until the next startTunnel they keep the values from
     * the last start.
     */
    public boolean udpEnabled = false;
    public boolean openVpnEnabled = false;
    public boolean openVpnSecondary = false;
    public boolean injectorEnabled = false;
    public boolean v2rayEnabled = false;
    public ImageView powerButton;
    /**
     * Updates the timer view. Its ticker is cancelled in onPause, and onResume either restarts its
     * updates or shows the stopped state.
     */
    public ConnectionTimer connectionTimer;
    /**
     * Refreshes the traffic counters once a second. A new one is created in each onResume and
     * cancelled in onPause, because a cancelled java.util.Timer cannot be scheduled again.
     */
    public Timer statsTimer;
    public TextView statusText;
    /**
     * Target of the host, port, payload, SNI and related values that startTunnel computes from
     * preferences. It also supplies the username and password that gate the connection.
     */
    public SettingsStore settingsStore;
    public TextView uploadText;
    public TextView downloadText;
    public Handler uiHandler;
    /**
     * Non-cancelable and created in onCreate. onDestroy dismisses it if it is still showing, so
     * the window is not leaked when the activity goes away.
     */
    public ProgressDialog progressDialog;
    public DrawerLayout drawerLayout;

    /**
     * Rebuilds serverList by clearing it, adding one synthetic entry with two fixed fields, then
     * appending every object of a JSON array. The array comes from the alternative or the main
     * config, depending on a stored flag. A JSONException stops the work silently, so the list may
     * end up holding only the synthetic entry or only a prefix of the array. For example, if the
     * config lacks the array key, the size stays 1 and getSelectedServerIndex falls back to 0.
     */
    public static void loadServerList() {
        try {
            // Clearing first means repeated calls rebuild the list instead of appending
            // duplicates. The update dialog calls this again after saving a new config.
            serverList.clear();
            serverList.add(
                    new JSONObject()
                            .put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
                            .put(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            // applyServerSelection reads the same flag to pick its config, so list positions and
            // array indices stay in step only while that flag does not change between loading and
            // selecting.
            String configJson = preferences.getBoolean(StringDecryptor.decrypt(""), false) ? configStore.getAltConfig() : configStore.getConfig();
            JSONArray serverArray =
                    new JSONObject(configJson)
                            .getJSONArray(StringDecryptor.decrypt(""));

            // Array order is kept, so array element k always sits at list position k+1.
            for (int i = 0; i < serverArray.length(); i++) {
                serverList.add(serverArray.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Same construction as loadServerList, except the array always comes from the main config.
     * applyRouteSelection also reads only the main config, which keeps positions aligned.
     */
    public static void loadAltServerList() {
        try {
            altServerList.clear();
            altServerList.add(
                    new JSONObject()
                            .put(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
                            .put(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            String configJson = configStore.getConfig();
            JSONArray serverArray =
                    new JSONObject(configJson)
                            .getJSONArray(StringDecryptor.decrypt(""));

            for (int i = 0; i < serverArray.length(); i++) {
                altServerList.add(serverArray.getJSONObject(i));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Extracts a config file into the app's private files directory, then loads it with
     * FileHelper. Both the source name and the destination name are chosen by
     * AppUtils.isSupported(). Any exception from the load is swallowed, so the power button's stop
     * path always goes on to stopTunnel.
     */
    public static void prepareConfigFile(MainActivity mainActivity) {
        File cnfFile = ConfigFileLoader.extract(mainActivity,
                AppUtils.isSupported() ? StringDecryptor.decrypt("") : StringDecryptor.decrypt(""),
                new File(mainActivity.getFilesDir(), AppUtils.isSupported() ? StringDecryptor.decrypt("") : StringDecryptor.decrypt("")));
        // ConfigFileLoader.extract may return null, in which case nothing is loaded.
        if (cnfFile != null) {
            try {
                FileHelper.load(cnfFile);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the fields of the chosen server entry into preferences, then refreshes the selected
     * icon and name. Index 0 is the synthetic automatic entry and takes a random array element;
     * any other index i reads element i-1. Fields read with getString are required, and a missing
     * one throws and aborts every later write. Fields read with optString or behind has() default
     * to the empty string. Each write is its own commit, so keys written before a failure stay
     * persisted.
     */
    public static void applyServerSelection(int index) {
        try {
            if (index == 0) {
                // Re-reads the flag each time rather than trusting the list, so the array indexed
                // here is the one loadServerList would currently pick.
                boolean isPaid = preferences.getBoolean(StringDecryptor.decrypt(""), false);
                String configJson = isPaid ? configStore.getAltConfig() : configStore.getConfig();
                JSONArray vpnArray = new JSONObject(configJson).getJSONArray(StringDecryptor.decrypt(""));
                // The random index is drawn between 0 and the array length. With an empty array
                // the following getJSONObject throws, the catch swallows it, and nothing is
                // written or refreshed.
                int randomIndex = AppUtils.randomInt(0, vpnArray.length(), new Random());
                JSONObject vpn = vpnArray.getJSONObject(randomIndex);

                // These two keys get fixed values only in the automatic branch. In the explicit
                // branch one of them is copied from the entry and the other is not written at all.
                preferences.edit().putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                // Optional fields: an entry without one stores the empty string, overwriting any
                // value left by a previous selection.
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
            } else {
                boolean isPaid = preferences.getBoolean(StringDecryptor.decrypt(""), false);
                String configJson = isPaid ? configStore.getAltConfig() : configStore.getConfig();
                JSONArray vpnArray = new JSONObject(configJson).getJSONArray(StringDecryptor.decrypt(""));
                // Subtracting 1 skips the synthetic entry; for example, picker position 3 reads
                // array element 2. An index past the end throws and is swallowed, which leaves the
                // earlier selection's preferences in place.
                JSONObject vpn = vpnArray.getJSONObject(index - 1);

                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                // When the field is absent, this key falls back to a fixed value instead of the
                // empty string used by the optional fields below.
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : StringDecryptor.decrypt("")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""),
                        vpn.has(StringDecryptor.decrypt("")) ? vpn.getString(StringDecryptor.decrypt("")) : "").commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), vpn.optString(StringDecryptor.decrypt(""), "")).commit();
            }

            // The icon and name are read back from preferences rather than from the entry object,
            // so they show what was just committed. They fall back to a default when the key has
            // never been set.
            AppUtils.loadIcon(belnonoApplication.context, selectedIcon,
                    preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            selectedName.setText(preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        } catch (Exception ignored) {
        }
    }

    /**
     * Applies the second picker's choice to preferences and refreshes its icon and name. Index 0
     * reads no config and writes fixed defaults: two fixed strings, empty strings, one flag set to
     * true and nine flags set to false. Any other index i reads element i-1 of the main config's
     * array. getBoolean accepts a JSON boolean or the strings "true" and "false", and throws
     * otherwise, which aborts the remaining writes.
     */
    public final void applyRouteSelection(int index) {
        try {
            if (index == 0) {
                // Both branches clear this settingsStore flag with apply, which writes
                // asynchronously. Every preferences write after it uses commit, which writes
                // synchronously.
                settingsStore.editor.putBoolean(StringDecryptor.decrypt(""), false).apply();

                preferences.edit().putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), "").commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), true).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), "").commit();
            } else {
                settingsStore.editor.putBoolean(StringDecryptor.decrypt(""), false).apply();
                JSONArray routeArray =
                        new JSONObject(configStore.getConfig())
                                .getJSONArray(StringDecryptor.decrypt(""));

                // Position-to-array offset is the same as in applyServerSelection; for example,
                // position 1 reads route element 0.
                JSONObject route = routeArray.getJSONObject(index - 1);
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                (route.has(StringDecryptor.decrypt("")) ?
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt("")))
                : preferences.edit().putString(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.getBoolean(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.getBoolean(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.getBoolean(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.getBoolean(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.getBoolean(StringDecryptor.decrypt(""))).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.getString(StringDecryptor.decrypt(""))).commit();
                // These flags are optional and store false when the entry lacks the field,
                // clearing any value left by an earlier route.
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), route.optBoolean(StringDecryptor.decrypt(""), false)).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""),
                        route.has(StringDecryptor.decrypt("")) ? route.getBoolean(StringDecryptor.decrypt("")) : false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""),
                        route.has(StringDecryptor.decrypt("")) ? route.getBoolean(StringDecryptor.decrypt("")) : false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""),
                        route.has(StringDecryptor.decrypt("")) ? route.getBoolean(StringDecryptor.decrypt("")) : false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""),
                        route.has(StringDecryptor.decrypt("")) ? route.getBoolean(StringDecryptor.decrypt("")) : false).commit();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""),
                        route.has(StringDecryptor.decrypt("")) ? route.getBoolean(StringDecryptor.decrypt("")) : false).commit();
                preferences.edit().putString(StringDecryptor.decrypt(""), route.optString(StringDecryptor.decrypt(""), "")).commit();
            }
            // As in applyServerSelection, the views show what was committed, with a default for
            // keys never written.
            AppUtils.loadIcon(belnonoApplication.context,
                    selectedAltIcon,
                    preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
            selectedAltName.setText(preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        } catch (Exception ignored) {
        }
    }

    /**
     * Downloads an update document from one of two URLs, decodes it and compares its version
     * number with the stored version of the matching config. When the document is newer, a
     * dialog's positive button saves the response as the new config, records the new version,
     * rebuilds both lists and may extend a stored duration. silent hides the checking dialog and
     * all toasts; onStart uses it that way. alt chooses the URL, the stored-version key and the
     * storage slot.
     */
    public final void checkForUpdate(boolean silent, boolean alt) {
        // Built even when silent, but onStart only shows it when not silent, and every other
        // callback only dismisses it when not silent.
        AppDialog checkingDialog = new AppDialog(this);
        checkingDialog.view.findViewById(R.id.animation).setVisibility(View.VISIBLE);
        checkingDialog.setMessage(StringDecryptor.decrypt(""));
        new UpdateChecker(
                this,
                alt ? Constants.altUpdateUrl : Constants.updateUrl,
                new UpdateChecker.Listener() {
                    @Override
                    public void onSuccess(String response) {
                        if (!silent) {
                            checkingDialog.dismiss();
                        }
                        try {
                            // The response is parsed after decoding. The save in the dialog below
                            // stores response exactly as received, not the decoded text.
                            JSONObject object = new JSONObject(ConfigDecoder.decode(response));
                            // An optional field is decoded a second time and stored with apply,
                            // whether or not the version turns out to be newer.
                            if (object.has(StringDecryptor.decrypt(""))) {
                                preferences
                                        .edit()
                                        .putString(
                                                StringDecryptor.decrypt(""),
                                                ConfigDecoder.decode(object.getString(StringDecryptor.decrypt(""))))
                                        .apply();
                            }
                            // Versions are compared as doubles parsed from strings. "1.10" becomes
                            // 1.1, so it equals "1.1", and "1.9" counts as newer than "1.10". A
                            // non-numeric string throws, and the outer catch ends the check
                            // silently.
                            double latestVersion =
                                    Double.valueOf(object.getString(StringDecryptor.decrypt("")));
                            double currentVersion =
                                    Double.valueOf(
                                            alt
                                                    ? settingsStore.prefs.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt(""))
                                                    : settingsStore.prefs.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
                            // An equal version counts as current, and the toast appears only for a
                            // manual check.
                            if (latestVersion <= currentVersion) {
                                if (!silent) {
                                    Toast.makeText(
                                            MainActivity.this,
                                            StringDecryptor.decrypt(""),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                AppDialog updateDialog = new AppDialog(MainActivity.this);
                                updateDialog.setTitle(StringDecryptor.decrypt(
                                        alt ? "" : ""), true);
                                updateDialog.setMessage(object.getString(StringDecryptor.decrypt("")));
                                updateDialog.setMessageSelectable(true);
                                updateDialog.setPositiveButton(
                                        StringDecryptor.decrypt(""),
                                        new AppDialog.OnButtonClickListener() {
                                            @Override
                                            public void onClick(AppDialog dialog) {
                                                dialog.dismiss();
                                                try {
                                                    if (alt) {
                                                        // The raw response is stored under the slot chosen
                                                        // by alt, and the version key written next matches
                                                        // the one read above. The next comparison therefore
                                                        // uses the new version.
                                                        configStore.save(StringDecryptor.decrypt(""), response);
                                                        settingsStore.editor.putString(StringDecryptor.decrypt(""), object.getString(StringDecryptor.decrypt(""))).apply();
                                                    } else {
                                                        configStore.save(StringDecryptor.decrypt(""), response);
                                                        settingsStore.editor.putString(StringDecryptor.decrypt(""), object.getString(StringDecryptor.decrypt(""))).apply();
                                                    }
                                                    // Rebuilding both lists keeps picker positions
                                                    // aligned with the new arrays. Saved indices are not
                                                    // reset; getSelectedServerIndex and
                                                    // getSelectedAltIndex reset them to 0 only if they
                                                    // now exceed the list size.
                                                    serverList.clear();
                                                    loadServerList();
                                                    altServerList.clear();
                                                    loadAltServerList();

                                                    // Runs only when the field is present, non-empty and
                                                    // different from a fixed value. The value is parsed
                                                    // as minutes and added, in milliseconds, to a stored
                                                    // long that defaults to 600000 (10 minutes). For
                                                    // example, "5" on empty storage stores 600000 +
                                                    // 300000 = 900000.
                                                    if (object.has(StringDecryptor.decrypt(""))
                                                            && !object.getString(StringDecryptor.decrypt("")).isEmpty()
                                                            && !object.getString(StringDecryptor.decrypt("")).equals(StringDecryptor.decrypt(""))) {

                                                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putLong(StringDecryptor.decrypt(""),
                                                                (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getLong(StringDecryptor.decrypt(""), 10 * 60 * 1000))
                                                                        + (Integer.parseInt(object.getString(StringDecryptor.decrypt(""))) * 60 * 1000)).commit();
                                                        Toast.makeText(MainActivity.this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                                                        // recreate rebuilds the activity, so onCreate runs
                                                        // again against the new config.
                                                        recreate();
                                                    }
                                                } catch (JSONException ignored) {
                                                }
                                            }
                                        });
                                updateDialog.show();
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Shown before the request starts, so a manual check gives immediate feedback.
                    @Override
                    public void onStart() {
                        if (!silent) {
                            checkingDialog.show();
                        }
                    }

                    // A cancelled request only closes the dialog and shows no message.
                    @Override
                    public void onCancelled() {
                        if (!silent) {
                            checkingDialog.dismiss();
                        }
                    }

                    // Failures are silent during the onStart check and shown as a toast during a
                    // manual check.
                    @Override
                    public void onError(String error) {
                        if (!silent) {
                            checkingDialog.dismiss();
                            Toast.makeText(MainActivity.this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
    }

    /**
     * Request code 0 comes from startTunnel, either as the result of the system VPN consent screen
     * or from the direct call made when consent was already given. The first matching branch wins:
     * UDP, then OpenVPN, then V2Ray or the injector service, then Psiphon. If none match, a toast
     * is shown. For example, with udpEnabled and openVpnEnabled both true and the guarding flag
     * false, only UDPService starts. Any other request code or a refused consent falls straight
     * through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (!preferences.getBoolean(StringDecryptor.decrypt(""), false) && udpEnabled) {
                if (AppUtils.isSupported()) {
                    // Passes the app name and launcher icon as resource ids, the native library
                    // directory, a stored config that defaults to FileHelper.defaultConfig, and an
                    // extra that is filled only when another flag is set and is otherwise empty.
                    Intent udpServiceIntent = new Intent(this, UDPService.class)
                            .putExtra(StringDecryptor.decrypt(""), R.string.app_name)
                            .putExtra(StringDecryptor.decrypt(""), preferences.getString(StringDecryptor.decrypt(""), ""))
                            .putExtra(StringDecryptor.decrypt(""), R.drawable.ic_launcher)
                            .putExtra(StringDecryptor.decrypt(""), preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")))
                            .putExtra(StringDecryptor.decrypt(""), AppUtils.nativeDir)
                            .putExtra(StringDecryptor.decrypt(""), preferences.getString(StringDecryptor.decrypt(""), FileHelper.defaultConfig))
                            .putExtra(StringDecryptor.decrypt(""),
                                    preferences.getBoolean(StringDecryptor.decrypt(""), false)
                                            ? preferences.getString(StringDecryptor.decrypt(""), "") : "");
                    startService(udpServiceIntent);
                } else {
                    Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                }
            } else if (!preferences.getBoolean(StringDecryptor.decrypt(""), false)
                    && (openVpnEnabled || openVpnSecondary)) {
                if (AppUtils.isSupported()) {
                    // Write the stored OpenVPN profile out as a config file
                    try {
                        // The stored profile is Base64 text. It is decoded, parsed by
                        // ProfileReader, rebuilt into config text by buildConfig and written to a
                        // private file. If any step fails, the exception text is toasted, but the
                        // service below is still started, using whatever file already exists.
                        ProfileReader reader = new ProfileReader();
                        reader.read(new InputStreamReader(new ByteArrayInputStream(Base64.decode(
                                settingsStore.prefs.getString(StringDecryptor.decrypt(""), ""), Base64.DEFAULT))));
                        String config = reader.toProfile().buildConfig(this, true);
                        File file = new File(getFilesDir(), StringDecryptor.decrypt(""));
                        OutputStream stream = new FileOutputStream(file);
                        stream.write(config.getBytes());
                        stream.flush();
                        stream.close();
                    } catch (Exception e) {
                        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    // openVpnSecondary rides along as an extra, so the service can tell a primary
                    // OpenVPN start from a secondary one.
                    Intent intent = new Intent(this, OpenVPNService.class)
                            .setAction(StringDecryptor.decrypt(""))
                            .putExtra(StringDecryptor.decrypt(""), openVpnSecondary);
                    startService(intent);
                } else {
                    Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                }
            } else if (preferences.getBoolean(StringDecryptor.decrypt(""), false) || !injectorEnabled) {
                if (!preferences.getBoolean(StringDecryptor.decrypt(""), false) && v2rayEnabled) {
                    // Hands V2Ray the same TrafficMonitor stats object that the once-a-second
                    // timer in onResume reads, so its traffic shows in the counters.
                    V2RayManager.trafficStats = TrafficMonitor.getInstance().getStats();
                    startService(new Intent(getApplicationContext(), V2RayVpnService.class));
                    TunnelLog.updateState(R.string.connection_tunnel);
                    TunnelLog.updateNotification(R.string.connection_tunnel);
                } else {
                    Intent injectorServiceIntent =
                            new Intent(this, InjectorService.class)
                                    .setAction(StringDecryptor.decrypt(""));
                    startService(injectorServiceIntent);
                }
            } else if (AppUtils.isSupported()) {
                PsiphonInteractor interactor = BaseActivity.psiphonInteractor;
                // The state is set to unknown before the start, so observers of the relay stop
                // showing a stale state. If the start throws, the catch sets it to stopped.
                interactor.tunnelStateRelay.accept(TunnelState.unknown());
                Intent serviceIntent = new Intent(interactor.context, PsiphonVPNService.class);
                try {
                    // From Android O on, a service started from the background must be started
                    // with startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        interactor.context.startForegroundService(serviceIntent);
                    } else {
                        interactor.context.startService(serviceIntent);
                    }
                    // The same intent object is reused with its action changed to the start action
                    // and sent as a local broadcast after the service start.
                    LocalBroadcastManager.getInstance(interactor.context)
                            .sendBroadcast(serviceIntent.setAction(PsiphonInteractor.startAction));
                } catch (SecurityException | IllegalStateException e) {
                    TunnelLog.log(StringDecryptor.decrypt("") + e);
                    interactor.tunnelStateRelay.accept(TunnelState.stopped());
                }
            } else {
                Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes the drawer if it is open. Otherwise moveTaskToBack keeps the activity and its service
     * bindings alive instead of finishing it.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
            moveTaskToBack(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed as the default handler for every thread in the process, not only the main
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        FirebaseAnalytics.getInstance(this);

        // BIND_AUTO_CREATE creates each service if it is not running. onDestroy unbinds a
        // connection only once the matching service reference inherited from BaseActivity is
        // non-null.
        bindService(new Intent(this, SSHTunnelService.class), sshConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, InjectorService.class), injectorConnection, Context.BIND_AUTO_CREATE);

        // OpenVPN, UDP and Psiphon exist only on supported devices. The branches of
        // onActivityResult that use them check AppUtils.isSupported() again.
        if (AppUtils.isSupported()) {
            bindService(new Intent(this, OpenVPNService.class).setAction(StringDecryptor.decrypt("")), openVpnConnection, Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, UDPService.class), udpConnection, Context.BIND_AUTO_CREATE);

            BaseActivity.psiphonInteractor = new PsiphonInteractor(this, true);

        }

        // settingsStore, configStore and preferences must all be set before the first-run block
        // and before loadServerList below, since both read them.
        settingsStore = new SettingsStore();

        configStore = new ConfigStore(this);

        preferences = belnonoApplication.preferences;

        uiHandler = new Handler();
        tetheringController = new TetheringController(this);

        // The first-run flag defaults to true and is cleared only as the last step. If loading
        // either default config or reading its version throws, seeding is retried on the next
        // launch.
        if (preferences.getBoolean(StringDecryptor.decrypt(""), true)) {
            try {
                configStore.loadDefault(Constants.defaultConfig);
                configStore.loadDefault(Constants.defaultAltConfig);

                // Records the version strings of the seeded main and alternative configs, which
                // checkForUpdate compares against later.
                settingsStore.editor.putString(StringDecryptor.decrypt(""),
                        new JSONObject(configStore.getConfig())
                                .getString(StringDecryptor.decrypt(""))).apply();
                settingsStore.editor.putString(StringDecryptor.decrypt(""),
                        new JSONObject(configStore.getAltConfig())
                                .getString(StringDecryptor.decrypt(""))).apply();
                preferences.edit().putBoolean(StringDecryptor.decrypt(""), false).commit();
            } catch (Exception ignored) { }
        }

        // Must come before any findViewById call below, since those look up views in this layout.
        setContentView(R.layout.acr);

        connectionTimer = new ConnectionTimer(this, findViewById(R.id.connection_timer));

        findViewById(R.id.about)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppDialog dialog = new AppDialog(MainActivity.this);
                                dialog.setTitle(StringDecryptor.decrypt(""), true);
                                dialog.setMessage(StringDecryptor.decrypt(""));
                                dialog.setMessageSelectable(true);
                                ((TextView) dialog.view.findViewById(R.id.message)).setTextSize(10.0F);
                                dialog.setPositiveButton(StringDecryptor.decrypt(""), new InfoDialogListener(MainActivity.this));
                                dialog.show();
                            }
                        });

        // Only constructed here. applyState attaches a timer and handler to it on connect and
        // removes them on disconnect.
        statusPoller = new StatusPoller(
                this,
                Constants.statusUrl,
                new MainStatusListener(
                        this)
        );

        // Android 13 and later need a runtime grant for this permission, so it is requested with
        // code 22 when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String permission = StringDecryptor.decrypt("");
            int rc = checkSelfPermission(permission);
            if (rc != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{StringDecryptor.decrypt("")}, 22);
            }
        }

        // While this flag is false, the privacy dialog appears on every onCreate.
        // PrivacyAcceptListener handles the accept button.
        if (!preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
            AppDialog dialog = new AppDialog(MainActivity.this);
            dialog.setIcon(R.drawable.privacy);
            dialog.setTitle(StringDecryptor.decrypt(""), true);
            dialog.setMessage(StringDecryptor.decrypt(""));
            dialog.setPositiveButton(
                    StringDecryptor.decrypt(""),
                    new PrivacyAcceptListener(MainActivity.this));
            dialog.setNegativeButton(
                    StringDecryptor.decrypt(""),
                    null);
            dialog.show();
        }

        updateBanner();

        // One UpdateManager is kept for the whole process. It is created only when the instance is
        // missing, and each onCreate sets its update type to IMMEDIATE and adds another success
        // listener to its task.
        if (UpdateManager.instance == null) {
            UpdateManager.instance = new UpdateManager(this);
        }
        UpdateManager updateManager = UpdateManager.instance;
        updateManager.updateType = AppUpdateType.IMMEDIATE;
        updateManager.appUpdateInfoTask.addOnSuccessListener(new UpdateSuccessListener(updateManager));

        // Enables a Play Core activity component through the package manager.
        ComponentEnabler.setComponentState(getPackageManager(),
                new ComponentName(getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

        // review App
        ReviewManager manager = ReviewManagerFactory.create(this);
        // The review flow is requested at once, and ReviewListener receives the result once the
        // request succeeds.
        manager.requestReviewFlow().addOnSuccessListener(new ReviewListener(MainActivity.this, manager));

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.stopping_tunnel));
        progressDialog.setCancelable(false);

        statusText = findViewById(R.id.status_text);

        powerButton = findViewById(R.id.power_button);
        // If a tunnel is running, the button stops it. Otherwise it connects only when some timer
        // time remains and there is an active, connected, available network.
        powerButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isTunnelRunning()) {
                            Toast.makeText(MainActivity.this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                            // When a stored flag is set, the config file is re-extracted and
                            // loaded before the tunnel is torn down.
                            if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
                                prepareConfigFile(MainActivity.this);
                            }
                            BaseActivity.stopTunnel();
                            // fromResume is true here, so applyState only updates the status text,
                            // pickers and icon. It skips the timer service, poller, tethering and
                            // traffic reset that run when fromResume is false.
                            applyState(R.string.your_connection_is_stopped, true);
                            // Stored so that onResume reapplies this status after the activity
                            // returns.
                            TimerService.status = R.string.your_connection_is_stopped;
                        } else {
                            TimerService.TimerState.getInstance();
                            // Zero or a negative remaining time blocks the connection and shows
                            // the stay_true message instead.
                            if (TimerService.TimerState.remainingTime > 0L) {
                                // getActiveNetworkInfo returns null when there is no network at
                                // all, which counts as unavailable here.
                                NetworkInfo activeNetworkInfo = ((ConnectivityManager) MainActivity.this
                                        .getSystemService(StringDecryptor.decrypt(""))).getActiveNetworkInfo();
                                boolean networkAvailable;
                                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()
                                        && activeNetworkInfo.isAvailable()) {
                                    networkAvailable = true;
                                } else {
                                    Toast.makeText(MainActivity.this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                                    networkAvailable = false;
                                }
                                if (networkAvailable) {
                                    startTunnel();
                                }
                            } else {
                                Toast.makeText(MainActivity.this, R.string.stay_true, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });

        // Loaded after preferences and configStore are assigned and before the pickers read them.
        loadServerList();
        loadAltServerList();

        selectedIcon = findViewById(R.id.icon);
        selectedName = findViewById(R.id.selected_server_name);
        AppUtils.loadIcon(this, selectedIcon, preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        selectedName.setText(preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        serverPicker = findViewById(R.id.server_picker);
        serverPicker.setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        LinearLayout linear0 = new LinearLayout(MainActivity.this);
                        linear0.setOrientation(LinearLayout.VERTICAL);
                        TextView textview1 = new TextView(MainActivity.this);
                        textview1.setText(StringDecryptor.decrypt(""));
                        textview1.setTextColor(getResources().getColor(R.color.colorOnPrimary));
                        textview1.setTypeface(textview1.getTypeface(), Typeface.BOLD);
                        textview1.setPadding(10, 5, 10, 24);
                        linear0.addView(textview1);
                        RecyclerView rv = new RecyclerView(MainActivity.this, null);
                        rv.setHasFixedSize(true);
                        rv.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        rv.setItemAnimator(new DefaultItemAnimator());
                        // The adapter gets the currently selected entry and the full list.
                        // getSelectedServerIndex turns a stale saved index into 0, so the get
                        // cannot go out of range while the list has at least the synthetic entry.
                        rv.setAdapter(
                                new ServerAdapter(
                                        MainActivity.this,
                                        serverList.get(getSelectedServerIndex()),
                                        serverList));
                        rv.scrollToPosition(getSelectedServerIndex());
                        linear0.addView(rv);
                        AppDialog dialog = new AppDialog(MainActivity.this);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setView(linear0);
                        dialog.show();

                        ((ServerAdapter) rv.getAdapter())
                                .listener =
                                new ServerAdapter.OnServerSelectedListener() {
                                    @Override
                                    public void onSelected(JSONObject server) {
                                        // JSONObject does not override equals, so indexOf finds
                                        // the exact instance the adapter handed back. Its position
                                        // in serverList is saved and applied right away, which
                                        // also refreshes the icon and name.
                                        int index = serverList.indexOf(server);
                                        preferences
                                                .edit()
                                                .putInt(StringDecryptor.decrypt(""), index)
                                                .commit();
                                        applyServerSelection(index);
                                        dialog.dismiss();
                                    }
                                };
                    }
                });

        selectedAltIcon = findViewById(R.id.icon2);
        selectedAltName = findViewById(R.id.selected_alt_server_name);
        AppUtils.loadIcon(this, selectedAltIcon, preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        selectedAltName.setText(preferences.getString(StringDecryptor.decrypt(""), StringDecryptor.decrypt("")));
        altServerPicker = findViewById(R.id.alt_server_picker);
        altServerPicker.setOnClickListener(
                new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        LinearLayout linear0 = new LinearLayout(MainActivity.this);
                        linear0.setOrientation(LinearLayout.VERTICAL);
                        TextView textview1 = new TextView(MainActivity.this);
                        textview1.setText(StringDecryptor.decrypt(""));
                        textview1.setTextColor(getResources().getColor(R.color.colorOnPrimary));
                        textview1.setTypeface(textview1.getTypeface(), Typeface.BOLD);
                        textview1.setPadding(10, 5, 10, 24);
                        linear0.addView(textview1);
                        EditText search = new EditText(MainActivity.this);
                        search.setHint(StringDecryptor.decrypt(""));
                        search.setTextSize(13f);
                        search.setBackgroundResource(R.drawable.edittext_bg);
                        search.setPadding(38, 38, 38, 38);
                        linear0.addView(search);
                        RecyclerView rv = new RecyclerView(MainActivity.this, null);
                        rv.setPadding(0, 48, 0, 0);
                        rv.setHasFixedSize(true);
                        rv.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        rv.setItemAnimator(new DefaultItemAnimator());
                        rv.setAdapter(
                                new ServerAdapter(
                                        MainActivity.this,
                                        altServerList.get(getSelectedAltIndex()),
                                        altServerList));
                        rv.scrollToPosition(getSelectedAltIndex());
                        linear0.addView(rv);
                        AppDialog dialog = new AppDialog(MainActivity.this);
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setView(linear0);
                        dialog.show();

                        // Filters on every edit. Only the adapter's items are replaced;
                        // altServerList keeps every entry.
                        search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence,
                                                          int i, int i1, int i2) {
                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i,
                                                      int i1, int i2) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                ArrayList<JSONObject> filtered = new ArrayList<>();

                                for (JSONObject item : altServerList) {
                                    // Matches case-insensitively on one field using the default
                                    // locale, and leaves out entries whose other field equals a
                                    // fixed value. For example, typing "Ab" matches a name "xaby".
                                    // An empty query matches everything except the excluded
                                    // entries, because contains("") is true.
                                    if (item.optString(StringDecryptor.decrypt(""), "")
                                            .toLowerCase()
                                            .contains(editable.toString().toLowerCase()) &&
                                            !item.optString(StringDecryptor.decrypt(""), "").equals(StringDecryptor.decrypt(""))) {
                                        filtered.add(item);
                                    }
                                }
                                ServerAdapter adapter = (ServerAdapter) rv.getAdapter();
                                adapter.items = filtered;
                                adapter.notifyDataSetChanged();
                            }
                        });

                        ((ServerAdapter) rv.getAdapter())
                                .listener =
                                new ServerAdapter.OnServerSelectedListener() {
                                    @Override
                                    public void onSelected(JSONObject server) {
                                        // The position is taken from the full list, not the
                                        // filtered one, so picking a filtered result still saves
                                        // its real index for getSelectedAltIndex.
                                        int index = altServerList.indexOf(server);
                                        preferences
                                                .edit()
                                                .putInt(StringDecryptor.decrypt(""), index)
                                                .commit();
                                        applyRouteSelection(index);
                                        dialog.dismiss();
                                    }
                                };
                    }
                });

        // Enables both pickers unless a stored flag locks one of them.
        setPickersEnabled(true);

        uploadText = findViewById(R.id.upload_data);
        downloadText = findViewById(R.id.download_data);
        downloadText.setText(StringDecryptor.decrypt(""));
        uploadText.setText(StringDecryptor.decrypt(""));

        NavigationView navigationView = findViewById(R.id.nav_view);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Replaces any earlier log listener with one that overrides nothing.
        TunnelLog.listener = new TunnelLog.Listener() {};

        // Close the app when the app name, package name or key differ from the expected values
        final String key = new String(new byte[]{});
        final String pkg = new String(new byte[]{});
        final String app = new String(new byte[]{});
        final String a11 = getString(R.string.app_name);
        final String p11 = getApplicationContext().getPackageName();

        // finish() only asks the system to close the activity, so the rest of onCreate still runs
        // after any of these checks fails.
        if (!key.equals(a11)) {
            finish();
        }

        if (!pkg.equals(p11)) {
            finish();
        }

        if (!app.equals(Constants.appKey)) {
            finish();
        }

        navigationView
                .findViewById(R.id.vip)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.startActivity(
                                        new Intent(MainActivity.this, VIPLoginActivity.class));
                            }
                        });

        navigationView
                .findViewById(R.id.nav_settings)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.startActivity(
                                        new Intent(MainActivity.this, SettingsActivity.class));
                            }
                        });

        navigationView
                .findViewById(R.id.nav_check_updates)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.closeDrawers();
                                // The update source follows settingsStore.usesAltConfig(), while
                                // onStart picks it from a preference flag.
                                checkForUpdate(
                                        false, settingsStore.usesAltConfig());
                            }
                        });

        navigationView
                .findViewById(R.id.nav_logs)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.startActivity(
                                        new Intent(MainActivity.this, LogsActivity.class));
                            }
                        });

        navigationView
                .findViewById(R.id.nav_geo_location)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.startActivity(
                                        new Intent(MainActivity.this, GeolocationActivity.class));
                            }
                        });

        navigationView
                .findViewById(R.id.dark_theme)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.closeDrawers();
                                View popupDialogView = LayoutInflater.from(MainActivity.this)
                                        .inflate(R.layout.settings_seek_item, null);
                                RadioButton lightModeRadioButton = popupDialogView.findViewById(R.id.light_mode);
                                RadioButton darkModeRadioButton = popupDialogView.findViewById(R.id.dark_mode);
                                // The radio button is preselected from the stored theme flag.
                                if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
                                    darkModeRadioButton.setChecked(true);
                                } else {
                                    lightModeRadioButton.setChecked(true);
                                }
                                // Each radio button saves the flag, switches the AppCompat night
                                // mode and recreates the activity. setPickersEnabled then runs on
                                // the current instance, because recreate only schedules the
                                // rebuild.
                                lightModeRadioButton.setOnCheckedChangeListener((btn, checked) -> {
                                    if (!checked) return;
                                    preferences.edit()
                                            .putBoolean(StringDecryptor.decrypt(""), false)
                                            .commit();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                                    recreate();
                                    setPickersEnabled(InjectorService.stopped);
                                });
                                darkModeRadioButton.setOnCheckedChangeListener((btn, checked) -> {
                                    if (!checked) return;
                                    preferences.edit()
                                            .putBoolean(StringDecryptor.decrypt(""), true)
                                            .commit();
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                    recreate();
                                    setPickersEnabled(InjectorService.stopped);
                                });
                                // Reuses the shared alert layout by hiding its content area and
                                // showing the checked area, which hosts the inflated radio group.
                                Dialog dialog = new Dialog(MainActivity.this);
                                dialog.setContentView(R.layout.alert_dialog);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.findViewById(R.id.content).setVisibility(View.GONE);
                                dialog.findViewById(R.id.checked_layout).setVisibility(View.VISIBLE);
                                ((LinearLayout) dialog.findViewById(R.id.checked_layout))
                                        .addView(popupDialogView);
                                dialog.show();
                            }
                        });

        navigationView
                .findViewById(R.id.nav_rate_us)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens an external view intent built from a stored action and
                                // URI.
                                startActivity(
                                        new Intent(StringDecryptor.decrypt(""),
                                                Uri.parse(
                                                        StringDecryptor.decrypt(""))));
                            }
                        });

        navigationView
                .findViewById(R.id.nav_share_app)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(
                                        new Intent(StringDecryptor.decrypt(""),
                                                Uri.parse(
                                                        StringDecryptor.decrypt(""))));
                            }
                        });

        navigationView
                .findViewById(R.id.nav_about)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.this.startActivity(
                                        new Intent(MainActivity.this, AboutActivity.class));
                            }
                        });

        navigationView
                .findViewById(R.id.contact_us)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.closeDrawers();
                                AppDialog dialog = new AppDialog(MainActivity.this);
                                dialog.setIcon(R.drawable.faq);
                                dialog.setTitle(StringDecryptor.decrypt(""), true);
                                dialog.setMessage(StringDecryptor.decrypt(""));
                                dialog.setPositiveButton(
                                        StringDecryptor.decrypt(""),
                                        new ContactListener(MainActivity.this));
                                dialog.setNegativeButton(
                                        StringDecryptor.decrypt(""),
                                        null);
                                dialog.show();
                            }
                        });
        navigationView
                .findViewById(R.id.telegram_group)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.closeDrawers();
                                AppDialog dialog = new AppDialog(MainActivity.this);
                                dialog.setIcon(R.drawable.telegram);
                                dialog.setTitle(StringDecryptor.decrypt(""), true);
                                dialog.setMessage(StringDecryptor.decrypt(""));
                                dialog.setPositiveButton(
                                        StringDecryptor.decrypt(""),
                                        new CommunityListener(MainActivity.this));
                                dialog.setNegativeButton(
                                        StringDecryptor.decrypt(""),
                                        null);
                                dialog.show();
                            }
                        });
        ((TextView) navigationView.findViewById(R.id.version))
                .setText(StringDecryptor.decrypt(""));

        findViewById(R.id.main_drawer_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.openDrawer(GravityCompat.START);
                            }
                        });
        // Both this listener and the drawer's nav_settings listener open SettingsActivity, so the
        // result is the same whichever view the activity-wide lookup returns.
        findViewById(R.id.nav_settings)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(
                                        new Intent(MainActivity.this, SettingsActivity.class));
                            }
                        });
    }

    // Applies the selected server and route to the tunnel settings and starts the VPN
    private void startTunnel() {
        // PreConnectTask runs on its own thread and is not awaited, so it overlaps the rest of
        // this method.
        if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
            new Thread(new PreConnectTask(MainActivity.this))
                    .start();
        }

        // Both selections are re-applied from their saved indices, so preferences carry fresh
        // fields even if the config changed after the pick. With index 0, each start draws a new
        // random server.
        applyServerSelection(getSelectedServerIndex());
        applyRouteSelection(getSelectedAltIndex());

        PrefsHelper.putString("", settingsStore.editor,
                preferences.getString(
                        StringDecryptor.decrypt(""),
                        StringDecryptor.decrypt("")));
        PrefsHelper.putString("", settingsStore.editor,
                preferences.getString(
                        StringDecryptor.decrypt(""),
                        StringDecryptor.decrypt("")));
        // These snapshots decide which service onActivityResult starts, including when it is
        // called directly below.
        udpEnabled = preferences.getBoolean(StringDecryptor.decrypt(""), false);
        openVpnEnabled = preferences.getBoolean(StringDecryptor.decrypt(""), false);
        openVpnSecondary = preferences.getBoolean(StringDecryptor.decrypt(""), false);
        injectorEnabled = preferences.getBoolean(StringDecryptor.decrypt(""), false);
        v2rayEnabled =
                preferences.getBoolean(StringDecryptor.decrypt(""), false) || preferences.getBoolean(StringDecryptor.decrypt(""), false);

        // Read once here; if non-empty it overrides the port set by every branch below.
        final String useDpi = preferences.getString(StringDecryptor.decrypt(""), "");

        // Entered when one stored flag is set and another is not. Host, payload and SNI are built
        // from stored templates, with a placeholder substring replaced through String.replace,
        // which replaces every occurrence. For example, if the placeholder were "{h}" and the
        // stored value were "a.net", the template "GET {h}" would become "GET a.net".
        if (preferences.getBoolean(
                StringDecryptor.decrypt(""), false) && !preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
            if (preferences.getBoolean(StringDecryptor.decrypt(""), true)
                    && preferences.getBoolean(StringDecryptor.decrypt(""), true)) {
                settingsStore.setHost(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setDirect(false);
                settingsStore.setSecure(true);
                settingsStore.setPayload(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setSni(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
            }
            // Both branches below set host, direct, secure, payload and SNI, so those five values
            // come from whichever branch runs. Only the else branch sets a port.
            if (preferences.getBoolean(StringDecryptor.decrypt(""), true)) {
                settingsStore.setHost(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setDirect(false);
                settingsStore.setSecure(true);
                settingsStore.setPayload(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setSni(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
            } else {
                // Direct, non-secure mode: a fixed port is used and SNI is cleared.
                settingsStore.setHost(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setPort(StringDecryptor.decrypt(""));
                settingsStore.setDirect(true);
                settingsStore.setSecure(false);
                settingsStore.setPayload(
                        preferences
                                .getString(StringDecryptor.decrypt(""), "")
                                .replace(
                                        StringDecryptor.decrypt(""),
                                        preferences.getString(StringDecryptor.decrypt(""), "")));
                settingsStore.setSni("");
            }
        } else {
            // Either a fixed host and port in direct mode, or host, port and direct copied as
            // stored. In both cases SNI is cleared and the payload and secure flag are read from
            // preferences, with secure defaulting to true.
            if (preferences.getBoolean(StringDecryptor.decrypt(""), false)
                    && !preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
                settingsStore.setHost(StringDecryptor.decrypt(""));
                settingsStore.setPort(StringDecryptor.decrypt(""));
                settingsStore.setDirect(true);
            } else {
                settingsStore.setHost(
                        preferences.getString(StringDecryptor.decrypt(""), ""));
                settingsStore.setPort(
                        preferences.getString(StringDecryptor.decrypt(""), ""));
                settingsStore.setDirect(
                        preferences.getBoolean(StringDecryptor.decrypt(""), false));
            }

            settingsStore.setSni("");
            settingsStore.setPayload(
                    preferences.getString(StringDecryptor.decrypt(""), ""));
            settingsStore.setSecure(
                    preferences.getBoolean(StringDecryptor.decrypt(""), true));
        }

        // With the flag off, the stored value is copied as is; with it on, the same placeholder
        // replacement is applied first.
        if (!preferences.getBoolean(StringDecryptor.decrypt(""), true)) {
            PrefsHelper.putString("", settingsStore.editor,
                    preferences.getString(StringDecryptor.decrypt(""),
                            StringDecryptor.decrypt("")));
        } else {
            PrefsHelper.putString("", settingsStore.editor,
                    preferences
                            .getString(StringDecryptor.decrypt(""),
                                    StringDecryptor.decrypt(""))
                            .replace(
                                    StringDecryptor.decrypt(""),
                                    preferences.getString(StringDecryptor.decrypt(""), "")));
        }
        settingsStore.editor.putString(StringDecryptor.decrypt(""),
                preferences.getString(StringDecryptor.decrypt(""),
                        StringDecryptor.decrypt(""))).apply();

        // A non-empty value replaces the port chosen above and is also written to two further
        // settings.
        if (!useDpi.isEmpty()) {
            settingsStore.setPort(useDpi);
            PrefsHelper.putString("", settingsStore.editor, useDpi);
            PrefsHelper.putString("", settingsStore.editor, useDpi);
        }
        PrefsHelper.putString("", settingsStore.editor, StringDecryptor.decrypt(""));
        PrefsHelper.putString("", settingsStore.editor, StringDecryptor.decrypt(""));
        PrefsHelper.putString("", settingsStore.editor, StringDecryptor.decrypt(""));
        // Connecting requires a non-empty username and password; otherwise the user is sent to
        // VIPLoginActivity. VpnService.prepare returns null when consent was already given, and
        // then onActivityResult is called directly with code 0 and RESULT_OK.
        if (!settingsStore.getUsername().isEmpty()
                && !settingsStore.getPassword().isEmpty()) {
            Intent intent = VpnService.prepare(MainActivity.this);
            if (intent != null)
                MainActivity.this.startActivityForResult(intent, 0);
            else MainActivity.this.onActivityResult(0, RESULT_OK, null);
        } else {
            Toast.makeText(MainActivity.this, StringDecryptor.decrypt(""),
                    Toast.LENGTH_SHORT)
                    .show();
            MainActivity.this.startActivity(
                    new Intent(MainActivity.this, VIPLoginActivity.class));
        }
    }

    /**
     * Each connection is unbound only when its service reference is non-null. The tethering
     * connection is unbound through the controller's own context.
     */
    @Override
    public void onDestroy() {
        if (sshService != null) {
            unbindService(sshConnection);
        }
        if (injectorService != null) {
            unbindService(injectorConnection);
        }
        if (openVpnService != null) {
            unbindService(openVpnConnection);
        }
        if (udpService != null) {
            unbindService(udpConnection);
        }
        if (tetheringController != null) {
            ServiceConnection connection = tetheringController.connection;
            if (connection != null) {
                tetheringController.context.unbindService(connection);
            }
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Mirrors onResume: the timer ticker, the property listener and the stats timer are all
        // released here and recreated there.
        Timer ticker = connectionTimer.ticker;
        if (ticker != null) {
            ticker.cancel();
            connectionTimer.ticker = null;
        }
        TimerService.TimerState.getInstance().changeSupport.removePropertyChangeListener(connectionTimer);
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // State 2 is the value applyState stores on connect, so a resumed connected session
        // restarts the timer display.
        if (TimerService.TimerState.getInstance().state == 2) {
            connectionTimer.startUpdates();
        } else {
            connectionTimer.showStopped();
        }
        // connectionTimer was given this activity in onCreate. If its canonical class name lacks
        // the decoded value, the activity finishes and the whole process exits.
        Activity activity = (Activity) connectionTimer.context;
        // Exit when the activity's class name doesn't contain the expected value
        if (!activity.getClass().getCanonicalName()
                .contains(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(Base64.decode(new String(new char[]{}).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0))
                .getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)).getBytes(), 0)))) {
            activity.finish();
            System.exit(0);
        }

        // Re-added on every resume, paired with the removal in onPause.
        TimerService.TimerState.getInstance().changeSupport.addPropertyChangeListener(connectionTimer);
        statsTimer = new Timer();
        // Runs every 1000 ms on the Timer thread starting immediately, and hops to the UI thread
        // to touch views.
        statsTimer
                .schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                MainActivity.this.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                OpenVPNService service;
                                                // OpenVPN counters are used when a flag is off and
                                                // the bound OpenVPN service reports connected. In
                                                // every other case the TrafficMonitor counters are
                                                // shown, and only while a tunnel is running.
                                                if (!preferences.getBoolean(StringDecryptor.decrypt(""), false)
                                                        && (service = BaseActivity.openVpnService) != null
                                                        && service.connected) {
                                                    ClientAPI_TransportStats stats =
                                                            service.client.transport_stats();
                                                    long bytesIn;
                                                    long bytesOut;
                                                    if (service.connected) {
                                                        bytesIn = stats.getBytesIn();
                                                        bytesOut = stats.getBytesOut();
                                                    } else {
                                                        bytesIn = 0L;
                                                        bytesOut = 0L;
                                                    }
                                                    downloadText.setText(BaseActivity.formatBytes(bytesIn));
                                                    uploadText.setText(BaseActivity.formatBytes(bytesOut));
                                                } else {
                                                    if (!isTunnelRunning()) {
                                                        return;
                                                    }
                                                    TrafficMonitor.Stats traffic = TrafficMonitor.getInstance().getStats();
                                                    long sent;
                                                    // Each counter is read while holding the stats
                                                    // object's monitor. Sent and received are read in
                                                    // separate blocks, so they may come from slightly
                                                    // different moments.
                                                    synchronized (traffic) {
                                                        sent = traffic.bytesSent;
                                                    }
                                                    uploadText.setText(traffic.format(sent, false));
                                                    long received;
                                                    synchronized (traffic) {
                                                        received = traffic.bytesReceived;
                                                    }
                                                    downloadText.setText(traffic.format(received, false));
                                                }
                                            }
                                        });
                            }
                        },
                        0L,
                        1000L);
        // Reapplies the last status with fromResume true, which restores the views without toasts,
        // services or timers being started again.
        applyState(TimerService.status, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A silent check runs on every start, choosing the alternative URL from a stored flag.
        checkForUpdate(true, preferences.getBoolean(StringDecryptor.decrypt(""), false));
    }

    /**
     * Each picker is forced off when its own flag is set; otherwise it follows enabled.
     */
    public final void setPickersEnabled(boolean enabled) {
        if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
            serverPicker.setEnabled(false);
        } else serverPicker.setEnabled(enabled);

        if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
            altServerPicker.setEnabled(false);
        } else altServerPicker.setEnabled(enabled);
    }

    /**
     * Sets the status text, then reacts to the state id. Connected and stopped lock or unlock the
     * pickers and swap the power icon on every call. Only when fromResume is false do they also
     * start or stop the timer service, the 3000 ms status poll and the tethering server.
     * Preparing, connecting and waiting states just lock the pickers.
     */
    public final void applyState(int state, boolean fromResume) {
        statusText.setText(getString(state));
        switch (state) {
            case R.string.connected:
                // No toast is shown on resume or for V2Ray sessions.
                if (!fromResume && !v2rayEnabled) {
                    Toast.makeText(this, StringDecryptor.decrypt(""), Toast.LENGTH_SHORT).show();
                }
                setPickersEnabled(false);
                powerButton.setImageResource(
                        preferences.getBoolean(StringDecryptor.decrypt(""), false)
                                ? R.drawable.power_icon_dark
                                : R.drawable.power_icon);
                if (!fromResume) {
                    try {
                        TimerService.TimerState timerState = TimerService.TimerState.getInstance();
                        // The state change and its notification happen under the same lock, so a
                        // listener never observes state 2 without being told.
                        synchronized (timerState.lock) {
                            timerState.state = 2;
                            timerState.fireStateChanged();
                        }
                        // Starts TimerService only if it is not already running, so repeated
                        // connected events do not start it twice.
                        if (!TimerService.TimerState.getInstance().running.get()) {
                            connectionTimer.context.startService(new Intent(connectionTimer.context, TimerService.class));
                        }
                        connectionTimer.startUpdates();
                    } catch (Exception ignored) { }

                    statusPoller.handler = new Handler();
                    statusPoller.timer = new Timer();
                    // Polls every 3000 ms, starting immediately, until the stopped state cancels
                    // the timer.
                    statusPoller.timer.schedule(new StatusPollTask(statusPoller), 0L, 3000L);

                    if (preferences.getBoolean(StringDecryptor.decrypt(""), false)) {
                        boolean isHotspotEnabled = false;
                        try {
                            WifiManager manager = (WifiManager)
                                    getApplicationContext().getSystemService(StringDecryptor.decrypt(""));
                            // The access-point state is read by reflection on WifiManager. Any
                            // failure leaves isHotspotEnabled false, so the tethering server does
                            // not start.
                            Method method = manager
                                    .getClass()
                                    .getDeclaredMethod(StringDecryptor.decrypt(""));
                            method.setAccessible(true);
                            int actualState = (Integer) method.invoke(manager, (Object[]) null);
                            // 13 is the Wi-Fi access point "enabled" state
                            if (actualState == 13) isHotspotEnabled = true;
                        } catch (Exception ignored) { }

                        if (isHotspotEnabled) {
                            try {
                                tetheringController.server.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    updateBanner();
                    u2.a_2.b(this, Constants.adUnitId, new k2.e_2(new k2.e_2.a_2()), new AdCallback(this));
                    // Shows a dialog 2000 ms after connecting, unless the activity is finishing by
                    // then.
                    new Handler()
                            .postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isFinishing()) {
                                                AppDialog dialog = new AppDialog(MainActivity.this);
                                                dialog.setTitle(StringDecryptor.decrypt(""), true);
                                                dialog.setMessage(StringDecryptor.decrypt(""));
                                                dialog.setMessageSelectable(true);
                                                ((TextView) dialog.view.findViewById(R.id.message)).setTextSize(10.0F);
                                                dialog.setPositiveButton(StringDecryptor.decrypt(""), new ConnectedDialogListener(MainActivity.this));
                                                dialog.show();
                                            }
                                        }
                                    },
                                    2000L);
                }
                break;
            case R.string.your_connection_is_stopped:
                // Pickers unlock whether or not this is a resume.
                setPickersEnabled(true);
                powerButton.setImageResource(
                        preferences.getBoolean(StringDecryptor.decrypt(""), false)
                                ? R.drawable.power_icon_stopped_dark
                                : R.drawable.power_icon_stopped);
                if (!fromResume) {
                    // Counters are reset only on a real stop, not when reapplied from onResume.
                    downloadText.setText(StringDecryptor.decrypt(""));
                    uploadText.setText(StringDecryptor.decrypt(""));
                    try {
                        if (TimerService.TimerState.getInstance().running.get()) {
                            connectionTimer.context.stopService(new Intent(connectionTimer.context, TimerService.class));
                        }
                        TimerService.TimerState.getInstance().stop();
                    } catch (Exception ignored) { }

                    // Cancelling the poll timer and clearing the handler undoes the setup made on
                    // connect, so a later connect starts with fresh ones.
                    Timer pollTimer = statusPoller.timer;
                    if (pollTimer != null) {
                        pollTimer.cancel();
                        statusPoller.timer = null;
                    }
                    statusPoller.handler = null;
                    try {
                        tetheringController.server.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Resets the shared traffic counters, which V2Ray and the stats timer also
                    // use.
                    TrafficMonitor.getInstance().getStats().reset();
                    u2.a_2.b(this, Constants.adUnitId, new k2.e_2(new k2.e_2.a_2()), new AdCallback(this));
                }
                break;
            // Intermediate states lock both pickers so the selection cannot change mid-connection.
            case R.string.preparing_tunnel:
            case R.string.connection_tunnel:
            case R.string.state_waiting_for_network_connectivity:
                setPickersEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the saved first-picker position, or 0 when it is negative or past the end. For
     * example, with 4 entries a saved 5 or -1 gives 0, while a saved 3 is returned as is.
     */
    public final int getSelectedServerIndex() {
        int index = preferences.getInt(StringDecryptor.decrypt(""), 0);
        if (serverList == null || serverList.size() - 1 < index || index < 0) return 0;
        return index;
    }

    /**
     * Same rule for the second picker, so a position saved before the list shrank falls back to
     * the synthetic entry 0.
     */
    public final int getSelectedAltIndex() {
        int index = preferences.getInt(StringDecryptor.decrypt(""), 0);
        if (altServerList == null
                || altServerList.size() - 1 < index
                || index < 0) return 0;
        return index;
    }
}
