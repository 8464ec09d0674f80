/*
 * Handles server spinner selections by saving the chosen position and region, and shows the port
 * options only for the second entry.
 */
package app.json;

import android.view.View;
import android.widget.AdapterView;

import java.util.Objects;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;
import app.core.PreferenceStore;

public class ServerSelectListener implements AdapterView.OnItemSelectedListener {
    public final OpenVPNClient activity;

    public ServerSelectListener(OpenVPNClient client) {
       activity = client;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The region is the first element of the selected server's entry.
            String region = activity.serverList.get(position)[0];
            Objects.requireNonNull(activity.preferenceStore);
            PreferenceStore.editor.putInt(StringDecoder.decode("", ""), position).apply();
            activity.preferenceStore.setRegion(region);
        } catch (Exception e) { }

        // This runs even if saving failed above, so visibility always follows the position, and
        // position 1 shows the panel.
        activity.portOptionsView.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
