package j7;

/** Byte totals of the tunnel at one moment. */
public class StatsSnapshot {
    public long downloaded;
    public long uploaded;

    public static class StatsHolder {
        public StatsSnapshot current = new StatsSnapshot();
        public StatsSnapshot previous = new StatsSnapshot();

        /** Takes a new snapshot (null keeps the totals) and hands back this holder. */
        public synchronized StatsHolder read(StatsSnapshot next) {
            previous = current;
            current = new StatsSnapshot();
            current.downloaded = next != null ? next.downloaded : previous.downloaded;
            current.uploaded = next != null ? next.uploaded : previous.uploaded;
            return this;
        }
    }
}
