// Stand-in for the VPN engine's status hub: it keeps the current state and hands states and speeds to their listeners.
package vpncore;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    public interface StateListener {
        void updateState(String state, String message, int resId, ConnectionState level);
    }

    public interface SpeedListener {
        void onSpeedUpdate(long txSpeed, long rxSpeed, long txTotal, long rxTotal);
    }

    public static final List<SpeedListener> speedListeners = new ArrayList<>();
    private static final List<StateListener> stateListeners = new ArrayList<>();
    private static ConnectionState level = ConnectionState.DISCONNECTED;
    private static boolean visible = true;
    private static long txTotal;
    private static long rxTotal;

    public static void setState(String state, String message, int resId, ConnectionState newLevel) {
        List<StateListener> listeners;
        synchronized (NotificationHelper.class) {
            level = newLevel;
            listeners = new ArrayList<>(stateListeners);
        }
        for (StateListener listener : listeners) {
            listener.updateState(state, message, resId, newLevel);
        }
    }

    public static synchronized ConnectionState getState() {
        return level;
    }

    /** A VPN runs from its start until it stops, fails or disconnects. */
    public static synchronized boolean isRunning() {
        return level != ConnectionState.DISCONNECTED && level != ConnectionState.STOPPED && level != ConnectionState.FAILED;
    }

    /** The notification is what the user sees while the main screen is not shown. */
    public static synchronized boolean isVisible() {
        return visible;
    }

    public static synchronized void setVisible(boolean notificationVisible) {
        visible = notificationVisible;
    }

    public static synchronized void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void register(SpeedListener listener) {
        speedListeners.add(listener);
    }

    public static void publishSpeeds(long txSpeed, long rxSpeed) {
        List<SpeedListener> listeners;
        long tx;
        long rx;
        synchronized (NotificationHelper.class) {
            tx = txTotal += txSpeed;
            rx = rxTotal += rxSpeed;
            listeners = new ArrayList<>(speedListeners);
        }
        for (SpeedListener listener : listeners) {
            listener.onSpeedUpdate(txSpeed, rxSpeed, tx, rx);
        }
    }
}
