/*
 * Timer task that refreshes the connection timer on the UI thread, reading the start time of
 * whichever service the current mode uses.
 */
package app.json;

import android.os.SystemClock;

import java.util.TimerTask;

import master.ds.app.activities.OpenVPNClient;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

import util.StringDecoder;
import vpncore.NotificationHelper;

public class ElapsedTimeTask extends TimerTask {
    public final OpenVPNClient activity;

    public ElapsedTimeTask(OpenVPNClient activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When no session is running, the timer text is left as it is.
                if (NotificationHelper.isRunning()) {
                    int elapsedTime;

                    // Elapsed seconds since the active service started
                    if (activity.preferenceStore.isAdvancedMode()) {
                        // The cast applies before the division, so the millisecond difference is
                        // truncated to int first, and then dividing by 1000 gives whole seconds.
                        elapsedTime = (int) (SystemClock.elapsedRealtime() - UDPService.startTime) / 1000;
                    } else {
                        elapsedTime = (int) (SystemClock.elapsedRealtime() - VPNService.startTime) / 1000;
                    }
                    // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, and hours
                    // are not wrapped, so they keep counting past 24.
                    int seconds = elapsedTime % 60;
                    int minutes = (elapsedTime / 60) % 60;
                    activity.timerView.setText(String.format(StringDecoder.decode("", ""), elapsedTime / 3600, minutes, seconds));
                }
            }
        });
    }
}
