package j7;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The tunnel's level and its traffic, shared by the VPN service and the native runner. */
public class TunnelState {
    public interface StatsListener {
        void onStatsUpdate(long downloaded, long uploaded, long downloadSpeed, long uploadSpeed);
    }

    public static volatile ConnectionLevel currentLevel = ConnectionLevel.LEVEL_NOTCONNECTED;
    public static final StatsSnapshot.StatsHolder statsHolder = new StatsSnapshot.StatsHolder();
    public static final List<StatsListener> statsListeners = new CopyOnWriteArrayList<>();
}
