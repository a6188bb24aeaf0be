package com.pelrorex.tryfits.common.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities that asked to be tracked, so a flow can close them all at once.
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public int size() {
        return activities.size();
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
