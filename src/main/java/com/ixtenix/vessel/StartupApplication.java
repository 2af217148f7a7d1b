/*
 * Registers the shared ActivityTracker when the application starts, so it sees every activity's
 * creation and resumption.
 */
package com.ixtenix.vessel;

import com.ixtenix.o7sdk.O7Application;

public class StartupApplication extends O7Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
    }
}
