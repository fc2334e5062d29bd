package com.xd.vpn;

/**
 * Runs the close handling once the screen has stayed paused for 15 s.
 */
class PauseTimeoutTask implements Runnable {
    final MainActivity mainActivity;

    PauseTimeoutTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        this.mainActivity.handleAppClosed();
    }
}
