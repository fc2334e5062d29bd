/*
 * Holds alive activities in one static list: register appends (a repeat adds a duplicate),
 * unregister removes one match.
 */
package events;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive now.
 */
public class ActivityRegistry {
    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Activity activity) {
        activities.add(activity);
    }

    public static void unregister(Activity activity) {
        activities.remove(activity);
    }
}
