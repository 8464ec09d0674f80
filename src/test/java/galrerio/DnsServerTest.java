/*
 * Tests DnsServer as a UDP relay. It is bound to a free loopback port and forwards to a loopback
 * socket acting as the upstream server. A raw datagram from a client must reach upstream
 * unchanged, and the upstream's reply must come back to the client. The relay must also have
 * protected at least one socket through VpnService. A Robolectric shadow replaces
 * VpnService.protect so that it records sockets instead of touching Android-only socket internals.
 */
package galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.VpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DnsServerTest.ShadowProtectingVpnService.class)
public class DnsServerTest {
    /** VpnService.protect(DatagramSocket) calls Android-only DatagramSocket.getFileDescriptor$, which the JVM lacks. */
    @Implements(VpnService.class)
    public static class ShadowProtectingVpnService extends ShadowVpnService {
        /**
         * The list is static and copy-on-write because the relay calls protect from its own
         * thread. It is never cleared, so entries gather across tests run in one JVM.
         */
        static final List<DatagramSocket> protectedSockets = new CopyOnWriteArrayList<>();

        @Implementation
        protected boolean protect(DatagramSocket socket) {
            protectedSockets.add(socket);
            // Returning true tells the caller that protection succeeded.
            return true;
        }
    }

    @Test
    public void relaysAQueryToTheUpstreamServerAndItsAnswerBack() throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        int relayPort;
        // Binding a throwaway socket to port 0 and closing it yields a port number that was free a
        // moment ago, for the relay to bind.
        try (DatagramSocket probe = new DatagramSocket(0, lo)) {
            relayPort = probe.getLocalPort();
        }
        try (DatagramSocket upstream = new DatagramSocket(0, lo); DatagramSocket client = new DatagramSocket(0, lo)) {
            DnsServer relay = new DnsServer(Robolectric.setupService(VpnService.class),
                    new String[] {"127.0.0.1"}, upstream.getLocalPort(), "127.0.0.1", relayPort);
            relay.start();

            byte[] query = "query".getBytes();
            DatagramPacket received = new DatagramPacket(new byte[512], 512);
            upstream.setSoTimeout(200);
            // Each attempt waits up to 200 ms. With i running from 0 to 25, that makes 26 sends
            // and about 5.2 s before the last timeout is rethrown. Extra copies of the query may
            // reach upstream, but only the first is read.
            for (int i = 0; ; i++) { // resend until the relay is listening
                client.send(new DatagramPacket(query, query.length, lo, relayPort));
                try {
                    upstream.receive(received);
                    break;
                } catch (SocketTimeoutException e) {
                    if (i == 25) throw e;
                }
            }
            assertEquals("query", new String(received.getData(), 0, received.getLength()));
            // The reply goes to the received packet's source address, which is the relay's
            // outgoing socket rather than the client. The answer therefore has to travel back
            // through the relay.
            upstream.send(new DatagramPacket("answer".getBytes(), 6, received.getSocketAddress()));

            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            client.setSoTimeout(5000);
            client.receive(answer);
            assertEquals("answer", new String(answer.getData(), 0, answer.getLength()));
            assertFalse(ShadowProtectingVpnService.protectedSockets.isEmpty());

            // The relay is interrupted and then joined for at most 2 s; the test does not assert
            // that the thread ended.
            relay.interrupt();
            relay.join(2000);
        }
    }
}
