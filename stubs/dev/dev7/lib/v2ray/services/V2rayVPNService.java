// Stand-in for the V2Ray library's VPN service (a VPN engine, not rebuilt here): takes the config and reports connected.
package dev.dev7.lib.v2ray.services;

import android.content.Intent;
import android.net.VpnService;

import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

public class V2rayVPNService extends VpnService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("config") != null
                && V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTING) {
            V2rayController.setConnectionState(V2rayConstants.CONNECTION_STATES.CONNECTED);
        }
        return START_NOT_STICKY;
    }
}
