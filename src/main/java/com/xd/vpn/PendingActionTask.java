package com.xd.vpn;

/**
 * Lets retryPendingRunnables be posted wherever a Runnable is accepted.
 */
class PendingActionTask implements Runnable {
    final MainActivity mainActivity;

    PendingActionTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        this.mainActivity.retryPendingRunnables();
    }
}
