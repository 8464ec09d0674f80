/*
 * Implements NativeLauncher.Listener for UDPService and keeps the service, adding no methods of
 * its own.
 */
package listeners;

import app.galrerio.NativeLauncher;
import master.ds.app.service.UDPService;

public class UdpServiceListener implements NativeLauncher.Listener {
    public final UDPService service;

    public UdpServiceListener(UDPService service) {
        this.service = service;
    }
}
