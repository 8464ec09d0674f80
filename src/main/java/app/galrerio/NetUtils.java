/*
 * Chooses an address block that no local IPv4 address falls in, and finds a local port that
 * refuses connections.
 */
package app.galrerio;

import static util.StringDecoder.decode;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class NetUtils {
	static {
		decode("", "");
		decode("", "");
		Pattern.compile(decode("", ""));
		Pattern.compile(decode("", ""));
		Pattern.compile(decode("", ""));
	}

	/**
	 * Starts with four candidates, keyed by decoded strings, with prefix lengths 8, 12, 16 and 24.
	 * Each non-loopback IPv4 interface address can remove at most one candidate. When several
	 * survive, the one returned follows HashMap iteration order, not insertion order. Throws if
	 * interfaces cannot be listed or none survive.
	 */
	public static CipherSpec allocateAddress() throws Exception {
		HashMap<String, CipherSpec> map = new HashMap<>();
		map.put(decode("", ""), new CipherSpec(decode("", ""), decode("", ""), 8, decode("", "")));
		map.put(decode("", ""), new CipherSpec(decode("", ""), decode("", ""), 12, decode("", "")));
		map.put(decode("", ""), new CipherSpec(decode("", ""), decode("", ""), 16, decode("", "")));
		map.put(decode("", ""), new CipherSpec(decode("", ""), decode("", ""), 24, decode("", "")));
		List<NetworkInterface> interfaces;
		try {
			interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		} catch (SocketException e) {
			e.printStackTrace();
			throw new Exception(decode("", ""), e);
		}

		for ( NetworkInterface iface : interfaces) {
			for (InetAddress addr : Collections.list(iface.getInetAddresses())) {
				if (addr.isLoopbackAddress() || !(addr instanceof Inet4Address)) {
					continue;
				}	
				String ip = addr.getHostAddress();
				if (ip.startsWith(decode("", ""))) {
					map.remove(decode("", ""));
				} else if (ip.length() >= 6 && ip.substring(0, 6).compareTo(decode("", "")) >= 0 && ip.substring(0, 6).compareTo(decode("", "")) <= 0) {
					map.remove(decode("", ""));
				} else if (!ip.startsWith(decode("", ""))) {
					continue;
				} else {
					map.remove(decode("", ""));
				}
			}
		}

		if (map.size() <= 0) {
			throw new Exception(decode("", ""));
		}

		return map.values().iterator().next();
	}

	/**
	 * Tries ports startPort to startPort+count-1 with a 1 s connect timeout; e.g. 1080 and 3 tries
	 * 1080, 1081 and 1082. Returns the first refused port, or 0 if none is found or count is zero
	 * or less.
	 */
	public static int findFreePort(int startPort, int count) {
		for ( int p = startPort; p < startPort + count; ++p ) {
			// A refused connection means nothing listens on the port.
			boolean refused = false;
			Socket socket = new Socket();
			InetSocketAddress remoteaddr = new InetSocketAddress(decode("", ""), p);
			try {
				socket.connect(remoteaddr, 1000);
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				refused = true;
			} finally {
				try {
					socket.close();
				} catch (IOException ignore) {}
			}
			if (!refused) {
				continue;
			}
			return p;
		}


		return 0;
	}

	public static class CipherSpec {
		public final String address;
		public final String subnet;
		/**
		 * One of 8, 12, 16 or 24 for the candidates built in allocateAddress.
		 */
		public final int prefixLength;
		public final String suffix;

		public CipherSpec(String address, String subnet, int prefixLength, String suffix) {
			this.address = address;
			this.subnet = subnet;
			this.prefixLength = prefixLength;
			this.suffix = suffix;
		}
	}
}
