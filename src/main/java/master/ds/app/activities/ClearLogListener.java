/*
 * Dialog button handler that, when clicked, has OpenVPNClient clear the log of the client activity
 * held by the dialog handler given at construction.
 */
package master.ds.app.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

/**
 * Listener for clearing logs.
 */
public class ClearLogListener implements DialogInterface.OnClickListener {

    // Attributes
    public final OpenVPNClient.DialogHandler owner;

    /**
     * Constructor
     */
    public ClearLogListener(OpenVPNClient.DialogHandler owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The pressed button index is ignored, so every click clears the log.
        OpenVPNClient.clearLog(this.owner.client);
    }
}
