package w7;

/** The traffic monitor under its other version's name: counts into helpers.TrafficMonitor. */
public class TrafficMonitor {
    private static final TrafficMonitor INSTANCE = new TrafficMonitor();
    private final TrafficCounter counter = new TrafficCounter();

    public static TrafficMonitor instance() {
        return INSTANCE;
    }

    public TrafficCounter counter() {
        return counter;
    }

    public static class TrafficCounter {
        /** Rates are bytes per reporting interval (a second): each adds to the totals. */
        public void setDownRate(long bytes) {
            helpers.TrafficMonitor.getInstance().getStats().add(0, bytes);
        }

        public void setUpRate(long bytes) {
            helpers.TrafficMonitor.getInstance().getStats().add(bytes, 0);
        }
    }
}
