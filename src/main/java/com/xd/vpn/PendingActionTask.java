package com.xd.vpn;

/**
 * Lets retryPendingRunnables be posted wherever a Runnable is accepted.
 */
class PendingActionTask implements Runnable {
    final MainActivity mainActivity;

    PendingActionTask(MainActivity mainActivity2) {
        this.mainActivity = mainActivity2;
    }

    public void run() {
        this.mainActivity.retryPendingRunnables();
    }
}
