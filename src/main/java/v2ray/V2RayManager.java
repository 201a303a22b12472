package v2ray;

import helpers.TrafficMonitor;

public class V2RayManager {
    public static final V2RayManager INSTANCE = new V2RayManager();
    public static TrafficMonitor.Stats trafficStats;
}
