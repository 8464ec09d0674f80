/*
 * Swaps the server spinner's adapter when the mode toggle is clicked, so the activity shows one
 * server list in advanced mode and another otherwise.
 */
package app.json;

import android.view.View;
import android.widget.ArrayAdapter;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

public class AdapterToggleClickListener implements View.OnClickListener {
    public final ArrayAdapter checkedAdapter;
    public final ArrayAdapter uncheckedAdapter;
    public final OpenVPNClient activity;

    public AdapterToggleClickListener(OpenVPNClient client, ArrayAdapter checkedAdapter, ArrayAdapter uncheckedAdapter) {
        activity = client;
        this.checkedAdapter = checkedAdapter;
        this.uncheckedAdapter = uncheckedAdapter;
    }

    @Override
    public void onClick(View v) {
        // The mode is stored before the adapter swap and is taken from the toggle's current
        // checked state.
        activity.setAdvancedMode(activity.modeToggle.isChecked());
        if (this.activity.modeToggle.isChecked()) {
            this.activity.serverSpinner.setAdapter(checkedAdapter);
            // Only the checked branch restores a saved position, read from shared preferences with
            // 0 as the default when nothing was stored.
            this.activity.serverSpinner.setSelection(this.activity.sharedPrefs.getInt(StringDecoder.decode("", ""), 0));
        } else {
            this.activity.serverSpinner.setAdapter(uncheckedAdapter);
        }
    }
}
