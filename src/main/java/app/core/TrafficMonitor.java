/*
 * Keeps one process-wide TrafficMonitor, created lazily under the class lock. Its TrafficCounter
 * adds sent and received bytes and copies each new total into TrafficData. formatBytes renders
 * byte counts in decimal or binary units.
 */
package app.core;

import java.util.Locale;

public class TrafficMonitor {
    private static TrafficMonitor instance;

    public final TrafficCounter counter = new TrafficCounter();

    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) {
            instance = new TrafficMonitor();
        }
        return instance;
    }

    /** Running totals of the bytes sent and received; the graph reads them as TrafficData's totals. */
    public static class TrafficCounter {
        public long txTotal;
        public long rxTotal;

        /**
         * Synchronized so concurrent adds are not lost; the new total is mirrored after each add.
         */
        public synchronized void addTx(long bytes) {
            txTotal += bytes;
            TrafficData.uploadTotal = txTotal;
        }

        public synchronized void addRx(long bytes) {
            rxTotal += bytes;
            TrafficData.downloadTotal = rxTotal;
        }

        /** Bytes in the largest unit below which they stay: of 1000 (kB, MB…) when si, else of 1024 (KiB, MiB…). */
        public static String formatBytes(long bytes, boolean si) {
            int unit = si ? 1000 : 1024;
            double value = bytes;
            int exp = 0;
            // Divides until the value is below the unit, at most six times (up to exa). For
            // example, 1536 with si false gives 1.5 and exp 1, so "1.5 KiB"; with si true it gives
            // "1.5 kB".
            while (value >= unit && exp < 6) {
                value /= unit;
                exp++;
            }
            if (exp == 0) {
                // Below one unit the exact count is shown, for example "999 B".
                return bytes + " B";
            }
            String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
            return String.format(Locale.US, "%.1f %sB", value, prefix);
        }
    }
}
