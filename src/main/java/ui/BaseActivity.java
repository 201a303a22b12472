/*
 * Registers itself as a TunnelLog listener for its lifetime and forwards each state to applyState,
 * which is empty here. Four ServiceConnection objects share one Connection class; it unwraps a
 * LocalBinder and stores the service in the field matching its type. Static helpers check and stop
 * every tunnel mode through the application context, format byte counts in binary units, and
 * request an ad that is handled by AdCallback.
 */
package ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.belnono.tunnel.belnonoApplication;
import com.belnono.tunnel.core.InjectorService;
import com.belnono.tunnel.openvpn.OpenVPNService;
import com.belnono.tunnel.udp.UDPService;

import logging.TunnelLog;

import org.bitvise.SSHTunnelService;

import psiphon.PsiphonInteractor;

/** The main screen's base: holds the mode services and brings reported states to the screen. */
public class BaseActivity extends AppCompatActivity implements TunnelLog.Listener {
    /**
     * psiphonInteractor and openVpnService are static, so they outlive this activity and are
     * shared by every instance; the other service fields belong to each instance.
     */
    public static PsiphonInteractor psiphonInteractor;
    public static OpenVPNService openVpnService;
    public SSHTunnelService sshService;
    public InjectorService injectorService;
    public UDPService udpService;

    public final ServiceConnection sshConnection = new Connection();
    public final ServiceConnection injectorConnection = new Connection();
    public final ServiceConnection openVpnConnection = new Connection();
    public final ServiceConnection udpConnection = new Connection();

    private class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder that is not a LocalBinder gives null and sets nothing; because of the type
            // checks, any of the four connections fills whichever field matches the bound service.
            Object service = binder instanceof LocalBinder ? ((LocalBinder) binder).service : null;
            if (service instanceof SSHTunnelService) sshService = (SSHTunnelService) service;
            if (service instanceof InjectorService) injectorService = (InjectorService) service;
            if (service instanceof OpenVPNService) openVpnService = (OpenVPNService) service;
            if (service instanceof UDPService) udpService = (UDPService) service;
        }

        /**
         * Disconnection leaves the stored service references in place.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /** What the mode services hand out when bound. */
    public static class LocalBinder extends android.os.Binder {
        public final Object service;

        public LocalBinder(Object service) {
            this.service = service;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener list is copy-on-write, so adding here does not disturb a delivery that is
        // in progress.
        TunnelLog.listeners.add(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the listener in onDestroy stops posted states from reaching a destroyed
        // activity.
        TunnelLog.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(int state) {
        // fromResume is false here because the state arrived through TunnelLog.
        applyState(state, false);
    }

    public void applyState(int state, boolean fromResume) {
    }

    /**
     * True if any mode reports activity: the injector is not stopped, OpenVPN is bound and
     * connected, or the UDP, Psiphon or V2Ray running flag is set.
     */
    public static boolean isTunnelRunning() {
        return !InjectorService.stopped || (openVpnService != null && openVpnService.connected)
                || UDPService.running || com.belnono.tunnel.psiphon.PsiphonVPNService.running
                || com.belnono.v2ray.service.V2RayVpnService.running;
    }

    /**
     * Stops all five services whichever one is running, and uses the application context so it
     * works without an activity.
     */
    public static void stopTunnel() {
        android.content.Context c = belnonoApplication.context;
        c.stopService(new Intent(c, InjectorService.class));
        c.stopService(new Intent(c, OpenVPNService.class));
        c.stopService(new Intent(c, UDPService.class));
        c.stopService(new Intent(c, com.belnono.tunnel.psiphon.PsiphonVPNService.class));
        c.stopService(new Intent(c, com.belnono.v2ray.service.V2RayVpnService.class));
    }

    /**
     * Uses binary units, so 2048 gives 2.0 KB.
     */
    public static String formatBytes(long bytes) {
        return helpers.TrafficMonitor.getInstance().getStats().format(bytes, false);
    }

    /** Loads a banner through the ad service; with no ad there is nothing to show. */
    public void updateBanner() {
        // The unit id comes from Constants.adUnitId; AdCallback shows a loaded ad only while this
        // activity is not finishing.
        u2.a_2.b(this, helpers.Constants.adUnitId, new k2.e_2(new k2.e_2.a_2()), new AdCallback(this));
    }
}
