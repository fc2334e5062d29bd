// Stand-in for the V2Ray library's constants (a VPN engine, not rebuilt here).
package dev.dev7.lib.v2ray.utils;

public class V2rayConstants {
    public static final String SERVICE_STATICS_BROADCAST_INTENT = "V2RAY_SERVICE_STATICS_INTENT";
    public static final String SERVICE_CONNECTION_STATE_BROADCAST_EXTRA = "CONNECTION_STATE_EXTRA";

    public enum CONNECTION_STATES {
        CONNECTED, CONNECTING, DISCONNECTED
    }
}
