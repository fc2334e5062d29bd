/*
 * Runs the cleanup for a failed connection on a MainActivity. It stops the VPN and the tunnel,
 * returns the UI to the disconnected state with a translated warning toast, and clears the last
 * connect time and the host index. It then posts an err_ip report carrying the current IP and
 * dismisses the connection check dialog.
 */
package com.xd.vpn;

import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;

class ConnectionErrorTask implements Runnable {
    final MainActivity mainActivity;

    ConnectionErrorTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> connection error", Toast.LENGTH_SHORT).show();
        }
        this.mainActivity.stopVpn();
        try {
            // A failure to stop the tunnel is swallowed, so the UI reset below still runs.
            XD_TUNNEL.getInstance().stopTunnel();
        } catch (Exception ignored) {
        }
        this.mainActivity.setDisconnectedState();
        this.mainActivity.showStatusToast("warning", 5000, this.mainActivity.settings.translate("ERROR"), this.mainActivity.settings.translate("Try Again Click Connect"));
        MainActivity.lastConnectTime = null;
        this.mainActivity.ipHostIndex = 0;
        // Report the failed connection to the backend
        try {
            // A reply to this report resets domainRetries through ErrorReportCallback. Errors
            // thrown here and errors reported later are both ignored.
            AndroidNetworking.post(this.mainActivity.getDomain(false)).addBodyParameter("auth", this.mainActivity.getAuthToken()).addBodyParameter("command", "err_ip").addBodyParameter("package", this.mainActivity.getPackageName()).addBodyParameter("version", String.valueOf(MainActivity.appVersionCode)).addBodyParameter("username", this.mainActivity.getAndroidId()).addBodyParameter("ip", this.mainActivity.currentIp).setPriority(Priority.LOW).build().getAsString(new ErrorReportCallback(this));
        } catch (Exception ignored) {
        }
        this.mainActivity.connectionCheckDialog.dismiss();
    }
}
