package com.xd.vpn;

import android.widget.Toast;

import k2.a_2;

import m2.e_2;

class ConnectionErrorTask implements Runnable {
    final MainActivity mainActivity;

    ConnectionErrorTask(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    /**
     * Resets the UI and connection state after a failed connect, then reports the failure.
     */
    public void run() {
        if (this.mainActivity.debugMode) {
            Toast.makeText(this.mainActivity.getApplicationContext(), "+++> connection error", Toast.LENGTH_SHORT).show();
        }
        this.mainActivity.cancelConnecting();
        // Failures while stopping are swallowed so the UI reset below still runs.
        try {
            XD_TUNNEL.getInstance().stop();
        } catch (Exception ignored) {
        }
        this.mainActivity.showDisconnectedState();
        MainActivity mainActivity2 = this.mainActivity;
        mainActivity2.showAlert("warning", 5000, mainActivity2.utils.localize("ERROR"), this.mainActivity.utils.localize("Try Again Click Connect"));
        // Clears the cached config and attempt counter so the next Connect starts over.
        MainActivity.lastConfig = null;
        this.mainActivity.connectAttempts = 0;
        // Report the failed connection to the backend
        try {
            a_2.b(this.mainActivity.getApiUrl(false)).s("auth", this.mainActivity.getAuth()).s("command", "err_ip").s("package", this.mainActivity.getPackageName()).s("version", String.valueOf(MainActivity.appVersion)).s("username", this.mainActivity.getUsername()).s("ip", this.mainActivity.ipAddress).u(e_2.LOW).t().p(new ErrorReportCallback(this));
        } catch (Exception ignored) {
        }
        this.mainActivity.connectDialog.dismiss();
    }
}
