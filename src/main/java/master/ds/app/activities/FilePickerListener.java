/*
 * Dialog button handler that builds an intent from an action and a type and starts it for a
 * result, which comes back to the owner's client activity under REQUEST_CONFIG_FILE.
 */
package master.ds.app.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;

import util.StringDecoder;

/**
 * Listener for selecting OVPN file.
 */
public class FilePickerListener implements DialogInterface.OnClickListener {

    // Attributes
    public final OpenVPNClient.DialogHandler owner;

    /**
     * Constructor
     */
    public FilePickerListener(OpenVPNClient.DialogHandler owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(StringDecoder.s("", ""));
        intent.setType(StringDecoder.s("", ""));
        // The request code lets the client tell this result apart from other activity results it
        // receives.
        owner.client.startActivityForResult(intent, OpenVPNClient.REQUEST_CONFIG_FILE);
    }
}
