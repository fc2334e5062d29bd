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
        boolean b(boolean replaceConnection);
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
        l_2.H("NOPROCESS", "", 0, l_2.c_2.LEVEL_NOTCONNECTED);
        stopSelf();
        return true;
    };

    public Management r() {
        return management;
    }

    /**
     * Starts the profile given to k_2.f: connecting at once, connected a second later. A profile
     * without a config does not connect.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        l_2.H("CONNECTING", "", 0, l_2.c_2.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        handler.postDelayed(() -> {
            if (profile != null && profile.config != null) {
                l_2.H("CONNECTED", profile.q, 0, l_2.c_2.LEVEL_CONNECTED);
            } else {
                management.b(false);
            }
        }, 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
}
