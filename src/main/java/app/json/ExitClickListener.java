/*
 * An ExitListener built around a new DialogHandler of the given OpenVPNClient.
 */
package app.json;

import master.ds.app.activities.ExitListener;
import master.ds.app.activities.OpenVPNClient;

public class ExitClickListener extends ExitListener {
    public ExitClickListener(OpenVPNClient client) {
        super(client.new DialogHandler());
    }
}
