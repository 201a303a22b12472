/*
 * Holds one static, mutable TrafficMonitor.Stats that any code can read or replace.
 */
package v2ray;

import helpers.TrafficMonitor;

public class V2RayManager {
    public static TrafficMonitor.Stats trafficStats;
}
