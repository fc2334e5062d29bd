/*
 * Re-enables the Connection_VPN_Manager view and restores its full opacity when run as a posted
 * Runnable.
 */
package com.xd.vpn;

import pepe.vpn.free.R;

class EnableConnectButtonTask implements Runnable {
    final MainActivity mainActivity;

    EnableConnectButtonTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        this.mainActivity.findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
        this.mainActivity.findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
    }
}
