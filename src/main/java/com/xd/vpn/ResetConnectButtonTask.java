/*
 * Makes the Connection_VPN_Manager view clickable and fully opaque again when run, the same effect
 * as EnableConnectButtonTask.
 */
package com.xd.vpn;

import pepe.vpn.free.R;

class ResetConnectButtonTask implements Runnable {
    final MainActivity mainActivity;

    ResetConnectButtonTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        this.mainActivity.findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
        this.mainActivity.findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
    }
}
