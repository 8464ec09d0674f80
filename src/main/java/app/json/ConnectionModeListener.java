/*
 * Records which connection mode radio button is picked and shows the SSL options panel only for
 * the SSL websocket choice.
 */
package app.json;

import android.view.View;
import android.widget.RadioGroup;

import dev.master.fastone.vpn.R;

import master.ds.app.activities.OpenVPNClient;

import util.StringDecoder;

public class ConnectionModeListener implements RadioGroup.OnCheckedChangeListener {
    public final OpenVPNClient activity;

    public ConnectionModeListener(OpenVPNClient client) {
        activity = client;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // The child's position in the group is saved rather than its view id, so reordering the
        // buttons in the layout changes what the stored number means.
        int index = radioGroup.indexOfChild(radioGroup.findViewById(i));
        activity.prefsEditor.putInt(StringDecoder.decode("", ""), index).apply();
        // Any other button hides the panel with GONE, so it takes no layout space.
        if (i == R.id.ssl_websocket_btn) {
            activity.sslOptionsView.setVisibility(View.VISIBLE);
        } else {
            activity.sslOptionsView.setVisibility(View.GONE);
        }
    }
}
