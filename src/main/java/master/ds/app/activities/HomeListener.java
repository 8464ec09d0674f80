/*
 * Dialog button handler that builds an intent from an action and a category and starts it as a new
 * task from the owner's client activity, without finishing that activity.
 */
package master.ds.app.activities;

import android.content.DialogInterface;
import android.content.Intent;

import util.StringDecoder;

/**
 * Listener for going home screen.
 */
public class HomeListener implements DialogInterface.OnClickListener {

    // Attributes
    public final OpenVPNClient.DialogHandler owner;

    /**
     *
     * Constructor.
     */
    public HomeListener(OpenVPNClient.DialogHandler owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent homeIntent = new Intent(StringDecoder.s("", ""));
        homeIntent.addCategory(StringDecoder.s("", ""));
        // NEW_TASK makes the started activity open in its own task instead of on top of the
        // client's stack.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.owner.client.startActivity(homeIntent);
    }
}
