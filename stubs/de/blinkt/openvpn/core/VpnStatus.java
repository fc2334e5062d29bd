// Stand-in for ics-openvpn's VPN status holder (a VPN engine, not rebuilt here): keeps the last state and tells listeners.
package de.blinkt.openvpn.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    private static final List<StateListener> listeners = new ArrayList<>();
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public enum ConnectionStatus {
        LEVEL_CONNECTED, LEVEL_CONNECTING_SERVER_REPLIED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_START,
        LEVEL_WAITING_FOR_USER_INPUT, LEVEL_AUTH_FAILED, LEVEL_NOTCONNECTED, UNKNOWN_LEVEL
    }

    public interface StateListener {
        void updateState(String state, ConnectionStatus level);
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
    public static void updateStateString(String state, String message, int resId, ConnectionStatus newLevel) {
        List<StateListener> current;
        synchronized (VpnStatus.class) {
            level = newLevel;
            current = new ArrayList<>(listeners);
        }
        Log.i("OpenVPN", state + " " + message);
        for (StateListener listener : current) {
            listener.updateState(state, newLevel);
        }
    }

    public static void logError(int resId) {
        Log.e("OpenVPN", "error " + resId);
    }

    /** Running: connected or on the way there. */
    public static boolean isRunning() {
        return isConnected() || isConnecting() || level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT;
    }

    public static boolean isConnected() {
        return level == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static boolean isConnecting() {
        return level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET
                || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED;
    }

    /** The last check: an OpenVPN process is up. */
    public static boolean isProcessRunning() {
        return OpenVPNService.running;
    }

    /** Still up from an earlier run of the screen. */
    public static boolean isStillRunning() {
        return OpenVPNService.running;
    }
}
