/*
 * Formats byte counts in binary units; for example, 1536 becomes "1.5 KiB".
 */
package app.core;

public class SizeFormatter {
    public static String formatSize(long size) {
        return TrafficMonitor.TrafficCounter.formatBytes(size, false);
    }
}
