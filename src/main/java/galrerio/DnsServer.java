/*
 * Runs a UDP DNS relay on its own thread. run binds the local socket and answers each query in
 * turn by asking the upstream servers through sockets protected from the VPN. interrupt() also
 * closes the bound socket, which unblocks receive and ends the loop. Events go to the optional
 * listener.
 */
package galrerio;

import android.net.VpnService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import listeners.DnsListener;

/** Relays the DNS queries it receives to the upstream servers, outside the tunnel, and their answers back. */
public class DnsServer extends Thread {
    private static final int TIMEOUT_MS = 5000;

    public DnsListener listener;

    private final VpnService service;
    private final String[] upstreamServers;
    private final int upstreamPort;
    private final String bindAddress;
    private final int bindPort;
    /**
     * Volatile so that interrupt(), called from another thread, sees the socket that run bound.
     */
    private volatile DatagramSocket socket;

    public DnsServer(VpnService service, String[] upstreamServers, int upstreamPort, String bindAddress, int bindPort) {
        this.service = service;
        this.upstreamServers = upstreamServers;
        this.upstreamPort = upstreamPort;
        this.bindAddress = bindAddress;
        this.bindPort = bindPort;
    }

    @Override
    public void run() {
        try (DatagramSocket server = new DatagramSocket(new InetSocketAddress(bindAddress, bindPort))) {
            socket = server;
            report("DNS relay listening on " + server.getLocalSocketAddress());
            // One buffer is reused for every query, so each query is copied out at its length
            // before being answered.
            byte[] buffer = new byte[4096];
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                server.receive(query);
                // Queries are served one at a time: a later query waits until this one is answered
                // or every upstream server has timed out, up to 5 s each.
                byte[] answer = ask(Arrays.copyOf(buffer, query.getLength()));
                // When no server answered, no reply is sent.
                if (answer != null) {
                    server.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // A close from interrupt() also lands here; the interrupt flag, set first, keeps it
            // from being reported as a failure.
            if (!isInterrupted()) {
                report("DNS relay failed: " + e);
            }
        }
        report("DNS relay stopped");
    }

    // Asks each upstream server in turn; the first answer wins.
    private byte[] ask(byte[] query) {
        for (String server : upstreamServers) {
            try (DatagramSocket upstream = new DatagramSocket()) {
                // protect keeps this socket's traffic out of the VPN, so the query does not loop
                // back into the tunnel.
                service.protect(upstream);
                upstream.setSoTimeout(TIMEOUT_MS);
                upstream.send(new DatagramPacket(query, query.length, InetAddress.getByName(server), upstreamPort));
                DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                upstream.receive(answer);
                return Arrays.copyOf(answer.getData(), answer.getLength());
            } catch (IOException e) {
                report("DNS server " + server + " did not answer: " + e);
            }
        }
        return null;
    }

    private void report(String message) {
        if (listener != null) {
            listener.onDnsEvent(message);
        }
    }

    @Override
    public void interrupt() {
        // The flag is set before closing so that run already sees it when receive fails.
        super.interrupt();
        DatagramSocket server = socket;
        if (server != null) {
            server.close();
        }
    }
}
