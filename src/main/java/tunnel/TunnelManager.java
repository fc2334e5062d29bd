package tunnel;

import android.content.Context;
import android.content.Intent;

import com.xd.vpn.XD_TUNNEL;

public class TunnelManager {

    /**
     * Stops the tunnel service; nothing happens when it does not run.
     */
    public static void stop(Context context) {
        context.stopService(new Intent(context, XD_TUNNEL.class));
    }
}
