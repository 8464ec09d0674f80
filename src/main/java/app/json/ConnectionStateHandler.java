/*
 * Moves connection-state callbacks onto the UI thread. Only the level and message reach
 * ConnectionStateRunnable, along with this handler; state and resId are not passed on.
 */
package app.json;

import master.ds.app.activities.OpenVPNClient;

import vpncore.ConnectionState;
import vpncore.NotificationHelper;

/** Hands each state that NotificationHelper reports to the main screen on the UI thread. */
public class ConnectionStateHandler implements NotificationHelper.StateListener {
    public final OpenVPNClient activity;

    public ConnectionStateHandler(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void updateState(String state, String message, int resId, ConnectionState level) {
        activity.runOnUiThread(new ConnectionStateRunnable(this, level, message));
    }
}
