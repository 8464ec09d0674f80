/*
 * Dialog button handler that restarts the link by disconnecting the owner's client and then
 * connecting it again.
 */
package master.ds.app.activities;

import android.content.DialogInterface;

import util.StringDecoder;

import java.util.Objects;

/**
 * Listener for reconnecting to VPN server.
 */
public class ReconnectListener implements DialogInterface.OnClickListener {

    // Attributes
    public final OpenVPNClient.DialogHandler owner;

    /**
     *
     * Constructor.
     */
    public ReconnectListener(OpenVPNClient.DialogHandler owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // requireNonNull throws NullPointerException here if the handler holds no client, so
        // neither disconnect nor connect runs.
        Objects.requireNonNull(owner.client).disconnect();
        owner.client.connect(StringDecoder.s("", ""));
    }
}
