/*
 * Tests RouteTable in two ways. allRoutes must subtract excluded networks from included ones,
 * yielding a minimal list of CIDR blocks. A RouteEntry must mask its address down to its prefix,
 * and must cover another entry only when that entry lies inside its network, whatever either
 * entry's included flag is.
 */
package galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galrerio.RouteTable.RouteEntry;

import org.junit.Test;

import vpncore.CidrAddress;

public class RouteTableTest {
    /**
     * Builds a route entry from a dotted address, a prefix length and an included flag.
     */
    private static RouteEntry route(String ip, int prefix, boolean included) {
        return new RouteEntry(new CidrAddress(ip, prefix, 1), included);
    }

    @Test
    public void allRoutesCutsExcludedNetworksOutOfIncludedOnes() {
        RouteTable table = new RouteTable();
        table.routes.add(route("0.0.0.0", 0, true));
        table.routes.add(route("10.0.0.0", 8, false));
        table.routes.add(route("127.0.0.0", 8, false));

        assertEquals("[0.0.0.0/5, 8.0.0.0/7, 11.0.0.0/8, 12.0.0.0/6, 16.0.0.0/4, 32.0.0.0/3, "
                + "64.0.0.0/3, 96.0.0.0/4, 112.0.0.0/5, 120.0.0.0/6, 124.0.0.0/7, 126.0.0.0/8, 128.0.0.0/1]",
                table.allRoutes().toString());
    }

    @Test
    public void coversComparesNetworksByPrefix() {
        RouteEntry all = route("0.0.0.0", 0, true);
        RouteEntry host = route("10.1.2.3", 32, true);
        RouteEntry net = route("10.1.2.3", 8, true);

        assertEquals("10.0.0.0/8", net.toString());
        assertEquals(0, all.prefix);
        assertTrue(all.covers(host));
        assertTrue(net.covers(host));
        assertTrue(net.covers(route("10.0.0.0", 8, false)));
        assertTrue(host.covers(route("10.1.2.3", 32, false)));
        // A /32 host cannot cover a wider /8 network even though the network contains it; covering
        // runs only from the shorter prefix to the longer one.
        assertFalse(host.covers(net));
        assertFalse(host.covers(route("10.1.2.4", 32, true)));
        assertFalse(net.covers(route("11.0.0.0", 8, true)));
    }
}
