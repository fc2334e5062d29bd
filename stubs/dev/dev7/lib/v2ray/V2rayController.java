// Stand-in for the V2Ray library's controller (a VPN engine, not rebuilt here): starts and stops its VPN service and keeps the state.
package dev.dev7.lib.v2ray;

import android.content.Context;
import android.content.Intent;

import dev.dev7.lib.v2ray.services.V2rayVPNService;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.ArrayList;

public class V2rayController {
    private static volatile V2rayConstants.CONNECTION_STATES state = V2rayConstants.CONNECTION_STATES.DISCONNECTED;

    public static void init(Context context, int iconResId, String appName) {
        state = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
    }

    /**
     * Connecting until the service has taken the config; an empty config does not connect.
     */
    public static void startV2ray(Context context, String remark, String routing, String config, ArrayList<String> blockedApps) {
        if (config == null || config.isEmpty()) {
            return;
        }
        state = V2rayConstants.CONNECTION_STATES.CONNECTING;
        context.startService(new Intent(context, V2rayVPNService.class).putExtra("remark", remark).putExtra("config", config));
    }

    /**
     * Stops a running V2Ray and broadcasts DISCONNECTED; a stop when nothing runs sends nothing.
     */
    public static void stopV2ray(Context context) {
        if (state == V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
            return;
        }
        setConnectionState(V2rayConstants.CONNECTION_STATES.DISCONNECTED);
        context.stopService(new Intent(context, V2rayVPNService.class));
        context.sendBroadcast(new Intent(V2rayConstants.SERVICE_STATICS_BROADCAST_INTENT).setPackage(context.getPackageName())
                .putExtra(V2rayConstants.SERVICE_CONNECTION_STATE_BROADCAST_EXTRA, V2rayConstants.CONNECTION_STATES.DISCONNECTED));
    }

    public static V2rayConstants.CONNECTION_STATES getConnectionState() {
        return state;
    }

    public static void setConnectionState(V2rayConstants.CONNECTION_STATES newState) {
        state = newState;
    }
}
