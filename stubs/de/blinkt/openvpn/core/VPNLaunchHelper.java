// Stand-in for ics-openvpn's VPN launch helper (a VPN engine, not rebuilt here): starts the OpenVPN service with a profile.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {

    public static void startOpenVpn(VpnProfile profile, Context context) {
        OpenVPNService.profile = profile;
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
