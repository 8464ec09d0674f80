// Stand-in for the VPN engine's CidrAddress: a dotted IPv4 network and its prefix.
package vpncore;

public class CidrAddress {
    public final long address;
    public final int prefix;
    public final int n;

    public CidrAddress(String ip, int prefix, int n) {
        if (ip == null || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}") || prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("Bad network " + ip + "/" + prefix);
        }
        long value = 0;
        for (String part : ip.split("\\.")) {
            int b = Integer.parseInt(part);
            if (b > 255) {
                throw new IllegalArgumentException("Bad address " + ip);
            }
            value = value << 8 | b;
        }
        this.address = value >> (32 - prefix) << (32 - prefix);
        this.prefix = prefix;
        this.n = n;
    }

    public static String dotted(long address) {
        return (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
    }

    @Override
    public String toString() {
        return dotted(address);
    }
}
