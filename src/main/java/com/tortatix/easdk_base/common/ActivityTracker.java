/*
 * A single process-wide list of activities that callers register and unregister. Both methods lock
 * the tracker, so adds and removes from different threads do not interleave.
 */
package com.tortatix.easdk_base.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of live SDK activities.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * The ArrayList keeps duplicates, so an activity added twice needs two removeActivity calls
     * before it leaves the list.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
