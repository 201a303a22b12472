package j7;

import android.content.Intent;
import android.net.VpnService;

/** A VPN service that shows its level in a notification and reports the tunnel's traffic. */
public abstract class BaseVpnService extends VpnService {
    public abstract void reportStats();

    public abstract void stopTunnel();

    public abstract void showNotification(ConnectionLevel level, Intent intent);

    /** Sets the level and shows it. */
    public void setLevel(ConnectionLevel level) {
        TunnelState.currentLevel = level;
        showNotification(level, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setLevel(ConnectionLevel.LEVEL_CONNECTING_SERVER_REPLIED);
        return START_STICKY;
    }
}
