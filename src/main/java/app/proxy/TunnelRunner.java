// Watches the tunnel once a second: once the service's native launcher has started and ended, stops the service.
// Ends when interrupted.
package app.proxy;

import android.content.Context;

import app.galrerio.NativeLauncher;
import master.ds.app.service.UDPService;

public class TunnelRunner extends Thread {
    private final UDPService service;

    public TunnelRunner(Context context, UDPService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // Sleeping first gives the launcher a second to appear. An interrupt during the
                // sleep ends the thread through the catch.
                Thread.sleep(1000);
                // Null until the service sets it, so a tunnel that has not started yet keeps the
                // loop waiting.
                NativeLauncher launcher = service.tunWriter;
                if (launcher != null && launcher.getState() == Thread.State.TERMINATED) {
                    // Returns after stopVpn so the thread stops checking once the service is
                    // stopped.
                    service.stopVpn();
                    return;
                }
            }
        } catch (InterruptedException ignore) {
            // stopVpn() interrupts this thread
        }
    }
}
