/*
 * Keeps one shared record of the activity most recently created or resumed. The record is fed by
 * the lifecycle callbacks once the single static instance is registered with the application.
 * Other code reads it to pick the activity for dialogs and shared preferences; other events leave
 * it unchanged, so it is null until the first creation.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the activity that was last created or resumed.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker mInstance = new ActivityTracker();
    private Activity mCurrentRunningActivity;

    public static ActivityTracker getInstance() {
        return mInstance;
    }

    public Activity getCurrentRunningActivity() {
        return mCurrentRunningActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentRunningActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also sets it, so going back to an earlier activity makes that one current again.
        mCurrentRunningActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
