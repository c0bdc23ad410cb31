/*
 * Process-wide singleton that holds strong references to live activities in the order they
 * registered.
 */
package com.obnelio.wifi.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities (BaseActivity adds and removes itself) so the app can close them all.
 */
public class AppExitManager {

    private static final AppExitManager INSTANCE = new AppExitManager();

    /**
     * A plain ArrayList without locking, so add, remove and exitApp belong on the main thread,
     * where activity callbacks run.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static AppExitManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity, so the app leaves the screen.
     */
    public void exitApp(Context context) {
        // Iterates over a copy so that removals triggered while finishing cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Emptied at once rather than waiting for each onDestroy to remove its own entry.
        activities.clear();
    }
}
