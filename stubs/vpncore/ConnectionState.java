// Stand-in for the VPN engine's connection states. VPNService reads ordinal 0 as connected and 9 as disconnected.
package vpncore;

public enum ConnectionState {
    CONNECTED,
    WAITING,
    CONNECTING,
    STARTING,
    AUTHENTICATING,
    GETTING_CONFIG,
    ASSIGNING_IP,
    FAILED,
    STOPPED,
    DISCONNECTED
}
