/*
 * Dialog button handler that only closes the dialog it belongs to; the owner passed to the
 * constructor is not stored.
 */
package master.ds.app.activities;

import android.content.DialogInterface;

/**
 * Listener for simply dismissing.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    /**
     * Constructor
     */
    public DismissListener(OpenVPNClient.DialogHandler owner) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
