/*
 * Applies one connection state change to the client screen, read through the
 * ConnectionStateHandler's activity. It sets the status text and colour, enables the start control
 * only once disconnected or failed, and calls onConnected when connected. Separately, a specific
 * message value triggers a toast and onDisconnected.
 */
package app.json;

import android.widget.Toast;

import dev.master.fastone.vpn.R;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;
import vpncore.ConnectionState;

public class ConnectionStateRunnable implements Runnable {
    public final ConnectionStateHandler handler;
    public final ConnectionState state;
    public final String message;

    public ConnectionStateRunnable(ConnectionStateHandler handler, ConnectionState state, String message) {
        this.handler = handler;
        this.state = state;
        this.message = message;
    }

    @Override
    public void run() {
        OpenVPNClient client = handler.activity;
        Objects.requireNonNull(client);

        if (state == ConnectionState.WAITING) {
            client.statusText.setText(client.getString(R.string.wait));
            // While waiting, connecting or connected, the start control stays disabled so a second
            // start cannot be issued.
            client.setStartEnabled(false);
        } else if (state == ConnectionState.CONNECTING) {
            client.statusText.setText(client.getString(R.string.connecting));
            client.setStartEnabled(false);
        } else if (state == ConnectionState.CONNECTED) {
            client.statusText.setText(client.getString(R.string.connected));
            client.setStartEnabled(false);
            client.statusText.setTextColor(client.getResources().getColor(R.color.master_stop_bg));
            Toast.makeText(client, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            client.onConnected();
        } else if (state == ConnectionState.DISCONNECTED || state == ConnectionState.FAILED) {
            client.statusText.setText(client.getString(R.string.disconnected));
            client.setStartEnabled(true);
            client.statusText.setTextColor(client.getResources().getColor(R.color.master_start_bg));
        }

        // This check runs for every state, apart from the branches above, and message must not be
        // null or equals throws.
        if (message.equals(StringDecoder.decode("", ""))) {
            Toast.makeText(handler.activity, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            handler.activity.onDisconnected();
        }
    }
}
