/*
 * Binds the OpenVPN service in onCreate and keeps the bound service in the static vpnService until
 * it disconnects. setVpnStateListener subscribes the screen to VpnStatus, and updateState folds
 * each connection level into one callback of the screen's listener. releaseService undoes both the
 * subscription and the bind. Subclasses supply how a server config is decoded before loadConfig
 * stores it in the profile.
 */
package base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * Binds the OpenVPN service while the screen lives and hands OpenVPN's state changes to the
 * screen's VpnStateListener.
 */
public abstract class BaseVpnActivity extends AppCompatActivity implements VpnStatus.StateListener {
    /**
     * Static, so every screen of this type sees one value: null until the bind completes and again
     * after the service disconnects.
     */
    public static OpenVPNService vpnService;
    private VpnStateListener vpnStateListener;
    private final VpnProfile profile = new VpnProfile();
    /**
     * Set from bindService's result so that releaseService unbinds only a real bind, and at most
     * once.
     */
    private boolean serviceBound = false;
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Only a LocalBinder yields the service; any other binder leaves vpnService as it was.
            if (binder instanceof OpenVPNService.LocalBinder) {
                vpnService = ((OpenVPNService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnService = null;
        }
    };

    public interface VpnStateListener {
        void onUnknown();

        void onConnected();

        void onWaitingForInput();

        void onReconnecting();

        void onAuthFailed();

        void onConnecting();

        void onConnectionClosed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // BIND_AUTO_CREATE creates the service if it is not running; a false result means no bind
        // to undo later.
        serviceBound = bindService(new Intent(this, OpenVPNService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void setVpnStateListener(VpnStateListener listener) {
        vpnStateListener = listener;
        // Updates reach this screen only once a listener is set; a later call replaces the
        // listener.
        VpnStatus.addStateListener(this);
    }

    @Override
    public void updateState(String state, VpnStatus.ConnectionStatus level) {
        if (vpnStateListener == null) {
            return;
        }
        // level must not be null, or the switch throws.
        switch (level) {
            case LEVEL_CONNECTED:
                vpnStateListener.onConnected();
                break;
            case LEVEL_START:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
            case LEVEL_CONNECTING_SERVER_REPLIED:
                // The three connecting levels share one case, and the state text tells them apart:
                // LEVEL_CONNECTING_SERVER_REPLIED with "RECONNECTING" gives onReconnecting, any
                // other text gives onConnecting; a null state throws here.
                if (state.equals("RECONNECTING")) {
                    vpnStateListener.onReconnecting();
                } else {
                    vpnStateListener.onConnecting();
                }
                break;
            case LEVEL_WAITING_FOR_USER_INPUT:
                vpnStateListener.onWaitingForInput();
                break;
            case LEVEL_AUTH_FAILED:
                vpnStateListener.onAuthFailed();
                break;
            case LEVEL_NOTCONNECTED:
                vpnStateListener.onConnectionClosed();
                break;
            // Any level not named above, for example one added to ConnectionStatus later, reports
            // onUnknown.
            default:
                vpnStateListener.onUnknown();
        }
    }

    /**
     * The profile the next OpenVPN start uses.
     */
    public VpnProfile getProfile() {
        return profile;
    }

    /**
     * Decodes the server's config and reads it into the profile.
     */
    public void loadConfig(String text) {
        // The decoded text replaces the profile's whole config on each call.
        profile.config = decodeConfig(text);
    }

    public void releaseService() {
        // The listener is removed first so no state reaches a screen that is going away; the flag
        // is cleared before unbinding, so a second call does nothing.
        VpnStatus.removeStateListener(this);
        if (serviceBound) {
            serviceBound = false;
            unbindService(connection);
        }
    }

    public abstract String decodeConfig(String text);

    public abstract Intent getMainIntent();
}
