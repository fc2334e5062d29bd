/*
 * Finishes the activity and then ends the whole process with System.exit(0). Any exception thrown
 * is ignored.
 */
package com.xd.vpn;

class ExitAppTask implements Runnable {
    final MainActivity mainActivity;

    ExitAppTask(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void run() {
        try {
            this.mainActivity.finish();
            System.exit(0);
        } catch (Exception ignored) {
        }
    }
}
