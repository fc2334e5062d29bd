// Stand-in for ics-openvpn's VPN status holder (a VPN engine, not rebuilt here): keeps the last state and tells listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class l_2 {
    private static final List<StateListener> listeners = new ArrayList<>();
    private static c_2 level = c_2.LEVEL_NOTCONNECTED;

    public enum c_2 {
        LEVEL_CONNECTED, LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_START,
        LEVEL_WAITING_FOR_USER_INPUT, LEVEL_AUTH_FAILED, LEVEL_NOTCONNECTED, UNKNOWN_LEVEL
    }

    public interface StateListener {
        void updateState(String state, c_2 level);
    }

    public static synchronized void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * New state: kept, logged and handed to every listener.
     */
    public static void H(String state, String message, int resId, c_2 newLevel) {
        List<StateListener> current;
        synchronized (l_2.class) {
            level = newLevel;
            current = new ArrayList<>(listeners);
        }
        Log.i("OpenVPN", state + " " + message);
        for (StateListener listener : current) {
            listener.updateState(state, newLevel);
        }
    }

    public static void n(int resId) {
        Log.e("OpenVPN", "error " + resId);
    }

    /** Running: connected or on the way there. */
    public static boolean h() {
        return i() || j() || level == c_2.LEVEL_WAITING_FOR_USER_INPUT;
    }

    /** Connected. */
    public static boolean i() {
        return level == c_2.LEVEL_CONNECTED;
    }

    /** Connecting. */
    public static boolean j() {
        return level == c_2.LEVEL_START || level == c_2.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == c_2.LEVEL_CONNECTING_SERVER_REPLIED;
    }

    /** The last check: an OpenVPN process is up. */
    public static boolean k() {
        return OpenVPNService.running;
    }

    /** Still up from an earlier run of the screen. */
    public static boolean l() {
        return OpenVPNService.running;
    }
}
