/*
 * Dialog button handler that asks the system activity manager to wipe all of this app's user data
 * when clicked.
 */
package app.json;

import android.app.ActivityManager;
import android.content.DialogInterface;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

public class ClearDataClickListener implements DialogInterface.OnClickListener {
    public final OpenVPNClient activity;

    public ClearDataClickListener(OpenVPNClient client) {
        this.activity = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any failure from the service lookup or the clear call is only printed, so the dialog
        // click never throws.
        try {
            ((ActivityManager) activity.getSystemService(StringDecoder.decode("", ""))).clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
