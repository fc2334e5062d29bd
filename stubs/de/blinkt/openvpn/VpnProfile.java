// Stand-in for ics-openvpn's VPN profile (a VPN engine, not rebuilt here): only the fields the app sets.
package de.blinkt.openvpn;

public class VpnProfile {
    public boolean q0;
    public boolean Z;
    /** Profile name. */
    public String mName;
    /** Block IPv4 outside the tunnel. */
    public boolean mXDBlockIPV4;
    /** Block IPv6 outside the tunnel. */
    public boolean mXDBlockIPV6;
    /** The OpenVPN config that loadConfig read. */
    public String config;
}
