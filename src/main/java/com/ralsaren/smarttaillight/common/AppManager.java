package com.ralsaren.smarttaillight.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers the app's activities so that "back twice to exit" can close them all.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<Activity>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every remembered activity; with none left the app is closed.
     */
    public void removeAll2Exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
