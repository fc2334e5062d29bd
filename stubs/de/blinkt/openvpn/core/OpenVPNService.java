// Stand-in for ics-openvpn's OpenVPNService (a VPN engine, not rebuilt here): reports connecting, then connected, and not connected on stop.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends VpnService {
    static VpnProfile profile;
    static boolean running = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The management of the running VPN. */
    public interface Management {
        /** Stops the VPN; false when none ran. */
        boolean stopVPN(boolean replaceConnection);
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final Management management = replaceConnection -> {
        handler.removeCallbacksAndMessages(null);
        if (!running) {
            return false;
        }
        running = false;
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    };

    public Management getManagement() {
        return management;
    }

    /**
     * Starts the profile given to VPNLaunchHelper.startOpenVpn: connecting at once, connected a second later. A profile
     * without a config does not connect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        VpnStatus.updateStateString("CONNECTING", "", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        handler.postDelayed(() -> {
            if (profile != null && profile.config != null) {
                VpnStatus.updateStateString("CONNECTED", profile.mName, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
            } else {
                management.stopVPN(false);
            }
        }, 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
