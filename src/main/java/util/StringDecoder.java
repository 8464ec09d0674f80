/*
 * Collects static string helpers and readSpeeds. readSpeeds keeps the device's last byte totals in
 * static fields and returns how many bytes were sent and received since the previous call.
 */
package util;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

/**
 * The code's hidden strings. decode and s are stand-ins that decode nothing:
 * each hands back its first argument unchanged, so every hidden string stays hidden.
 */
public class StringDecoder {
    private static long lastTx = -1;
    private static long lastRx = -1;

    public static String decode(String text, String key) {
        return text;
    }

    public static String s(String text, String key) {
        return text;
    }

    public static boolean isNotEmpty(String text) {
        // Blank text also counts as empty, so "  " gives false.
        return text != null && !text.trim().isEmpty();
    }

    /** The device's transmit and receive bytes since the previous call, as [tx, rx]. */
    public static synchronized List<Long> readSpeeds() {
        // Negative totals from TrafficStats are clamped to 0.
        long tx = Math.max(TrafficStats.getTotalTxBytes(), 0);
        long rx = Math.max(TrafficStats.getTotalRxBytes(), 0);
        ArrayList<Long> speeds = new ArrayList<>();
        // The first call gives 0 for both. Later, tx rising from 5000 to 7000 gives 2000, and a
        // drop in the total gives 0.
        speeds.add(lastTx < 0 ? 0 : Math.max(tx - lastTx, 0));
        speeds.add(lastRx < 0 ? 0 : Math.max(rx - lastRx, 0));
        lastTx = tx;
        lastRx = rx;
        return speeds;
    }
}
