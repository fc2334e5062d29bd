package utils;

import com.xd.vpn.MainActivity;

public class AdWatcher {

    /**
     * An ad that has taken the screen has paused the activity; marking it keeps handleAppClosed
     * from taking that pause for a close.
     */
    public void watch(MainActivity activity) {
        if (!activity.activityState.equals("resume")) {
            activity.adShowing = true;
        }
    }
}
