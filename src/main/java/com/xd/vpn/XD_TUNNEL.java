package com.xd.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Tunnel service started by startVpnService. On "start" it brings up the VPN named by which_vpn
 * ("openvpn" or "rayvpn") through the screen; type ("xd_sh" or "xd_tunnel") names the tunnel.
 */
public class XD_TUNNEL extends Service {
    private static XD_TUNNEL instance;

    /**
     * The running service, or null when none runs.
     */
    public static XD_TUNNEL getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "start".equals(intent.getStringExtra("action"))) {
            MainActivity.getInstance().startVpn(intent.getStringExtra("which_vpn"));
        }
        return START_NOT_STICKY;
    }

    public void stopTunnel() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
