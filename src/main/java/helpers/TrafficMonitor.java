/*
 * Keeps one process-wide counter pair reached through getInstance. add and reset are synchronized
 * on the Stats object, while the public fields can still be read directly without that lock.
 */
package helpers;

/** Counts the bytes sent and received through the tunnel. */
public class TrafficMonitor {
    private static final TrafficMonitor INSTANCE = new TrafficMonitor();
    private final Stats stats = new Stats();

    public static TrafficMonitor getInstance() {
        return INSTANCE;
    }

    public Stats getStats() {
        return stats;
    }

    public static class Stats {
        public long bytesSent;
        public long bytesReceived;

        public synchronized void add(long sent, long received) {
            bytesSent += sent;
            bytesReceived += received;
        }

        public synchronized void reset() {
            bytesSent = 0;
            bytesReceived = 0;
        }

        public String format(long bytes, boolean si) {
            int unit = si ? 1000 : 1024;
            // Values below one unit, including zero and negatives, print as plain bytes; this also
            // keeps Math.log away from zero.
            if (bytes < unit) return bytes + " B";
            // The exponent is the largest power of the unit not above the value: with si false,
            // 1536 gives exp 1, 1536/1024 = 1.5 and the text 1.5 KB.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            return String.format(java.util.Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
        }
    }
}
