/*
 * Dialog button handler that ends the app by removing the owner's client activity task and then
 * stopping the process.
 */
package master.ds.app.activities;

import android.content.DialogInterface;

/**
 * Listener for exiting application.
 */
public class ExitListener implements DialogInterface.OnClickListener {

    // Attributes
    public final OpenVPNClient.DialogHandler owner;

    /**
     * Constructor
     */
    public ExitListener(OpenVPNClient.DialogHandler owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.client.finishAndRemoveTask();
        // This runs after the task is removed so that the whole process ends, not just the
        // activity.
        System.exit(0);
    }
}
