/*
 * Tracks the app's live activities and reports lifecycle events to ActivityEventReporter. Each
 * created activity is appended to a list and removed when destroyed, so the list holds activities
 * created but not yet destroyed, in creation order. Start, resume, pause and stop are only
 * reported, and destroy and save-state are not reported.
 */
package com.cydelor.storyart.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydelor.storyart.common.stat.ActivityEventReporter;

import java.util.ArrayList;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private ArrayList<Activity> activities = new ArrayList();

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public ArrayList<Activity> getActivities() {
        return activities;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityEventReporter.onStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityEventReporter.onResumed(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityEventReporter.onCreated(activity);
        if (activities != null) {
            activities.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activities != null && activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityEventReporter.onPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ActivityEventReporter.onStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
