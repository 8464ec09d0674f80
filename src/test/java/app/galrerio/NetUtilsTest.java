/*
 * Checks that NetUtils.findFreePort returns 0 when the only port in its one-port range is held on
 * loopback, and returns that same port once the holding socket is closed.
 */
package app.galrerio;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

public class NetUtilsTest {
    @Test
    public void findFreePortSkipsAPortInUse() throws Exception {
        int port;
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = held.getLocalPort();
            assertEquals(0, NetUtils.findFreePort(port, 1));
        }
        assertEquals(port, NetUtils.findFreePort(port, 1));
    }
}
