/*
 * Runs a loop that posts a chart update each second. It sleeps, so it must run off the UI thread.
 * It ends when the fragment detaches or the thread is interrupted.
 */
package history;

import android.app.Activity;

import master.ds.app.fragment.GraphFragment;

/** Has the fragment's chart updated on the UI thread once a second while the fragment is shown. */
public class HistoryLoader implements Runnable {
    private final GraphFragment fragment;

    public HistoryLoader(GraphFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity;
        while ((activity = fragment.getActivity()) != null && fragment.isAdded()) {
            activity.runOnUiThread(() -> {
                // Checked again because the fragment can detach between posting and running.
                if (fragment.isAdded()) {
                    fragment.updateChart();
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
