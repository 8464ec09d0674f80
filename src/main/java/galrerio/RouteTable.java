/*
 * Computes a route list. select splits entries into included and excluded, and allRoutes cuts each
 * excluded network out of every included one by halving CIDR blocks, so only the uncovered parts
 * remain. RouteEntry compares IPv4 prefixes and splits a block into its two halves.
 */
package galrerio;

import java.util.ArrayList;
import java.util.List;

import vpncore.CidrAddress;

public class RouteTable {
    public List<RouteEntry> routes = new ArrayList<>();

    public List<RouteEntry> select(boolean included) {
        List<RouteEntry> result = new ArrayList<>();
        for (RouteEntry route : routes) {
            if (route.included == included) {
                result.add(route);
            }
        }
        return result;
    }

    /** Every included network with the excluded networks cut out of it. */
    public List<RouteEntry> allRoutes() {
        List<RouteEntry> result = new ArrayList<>();
        for (RouteEntry route : select(true)) {
            cut(route, select(false), result);
        }
        return result;
    }

    // Adds the parts of route that no excluded network covers, halving it around each excluded one inside it.
    private static void cut(RouteEntry route, List<RouteEntry> excluded, List<RouteEntry> result) {
        for (RouteEntry ex : excluded) {
            // An excluded block that covers this one drops it. One that neither covers nor is
            // covered by it is disjoint and skipped.
            if (ex.covers(route)) {
                return;
            }
            if (route.covers(ex)) {
                cut(route.half(0), excluded, result);
                cut(route.half(1), excluded, result);
                return;
            }
        }
        result.add(route);
    }

    public static class RouteEntry {
        private final CidrAddress address;
        private final boolean included;
        public int prefix;

        public RouteEntry(CidrAddress address, boolean included) {
            this.address = address;
            this.included = included;
            this.prefix = address.prefix;
        }

        public String getAddress() {
            return address.toString();
        }

        public boolean covers(RouteEntry other) {
            int shift = 32 - prefix;
            return prefix <= other.prefix && other.address.address >> shift == address.address >> shift;
        }

        private RouteEntry half(long upper) {
            long network = address.address | upper << (31 - prefix);
            return new RouteEntry(new CidrAddress(CidrAddress.dotted(network), prefix + 1, address.n), true);
        }

        @Override
        public String toString() {
            return getAddress() + "/" + prefix;
        }
    }
}
