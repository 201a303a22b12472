/* Stand-in for the V2Ray core, a native library that can't be had here: it takes a config, runs until
 * stopped and carries no traffic, so its counters stay at zero. */
package libv2ray;

public class CoreController {
    public void startLoop(String config) {
    }

    public void stopLoop() {
    }

    /** Bytes counted under the tag since the last query: none here. */
    public long queryStats(String tag, String direction) {
        return 0;
    }
}
