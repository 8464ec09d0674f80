/*
 * Holds static traffic state shared across threads: two 60-entry speed histories, running totals
 * and an enabled flag.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Speeds of the last minute, one a second, as the services record them and the graph reads them. */
public class TrafficData {
    public static final int HISTORY_SIZE = 60;

    public static Long lastTx = 0L;
    public static Long lastRx = 0L;
    public static boolean enabled = false;

    /**
     * Single calls are synchronized, but iterating needs a synchronized block on the list itself.
     */
    public static final List<Long> txHistory = Collections.synchronizedList(new ArrayList<>());
    public static final List<Long> rxHistory = Collections.synchronizedList(new ArrayList<>());

    public static Long uploadTotal = 0L;
    public static Long downloadTotal = 0L;

    /**
     * Refills both histories with 60 zeros so readers always find a full window, and only then
     * sets enabled.
     */
    public static synchronized void init() {
        txHistory.clear();
        rxHistory.clear();
        txHistory.addAll(Collections.nCopies(HISTORY_SIZE, 0L));
        rxHistory.addAll(Collections.nCopies(HISTORY_SIZE, 0L));
        enabled = true;
    }
}
