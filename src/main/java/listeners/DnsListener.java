/*
 * Forwards each DNS relay event message to UDPService's log.
 */
package listeners;

import master.ds.app.service.UDPService;

public class DnsListener {
    public final UDPService service;

    public DnsListener(UDPService service) {
        this.service = service;
    }

    public void onDnsEvent(String message) {
        service.log(message);
    }
}
