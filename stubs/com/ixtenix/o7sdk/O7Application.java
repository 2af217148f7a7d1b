package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the maker's application class: keeps the application for the SDK stand-in and
 * holds the top exception handler, which saves a crash trace and shows it once on the next start.
 */
public class O7Application extends Application {
    static O7Application instance;
    private static final TopExceptionHandler topExceptionHandler = new TopExceptionHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    static SharedPreferences sdkPrefs() {
        return instance.getSharedPreferences("o7sdk", Context.MODE_PRIVATE);
    }

    public static TopExceptionHandler getTopExceptionHandler() {
        return topExceptionHandler;
    }

    public static class TopExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            sdkPrefs().edit().putString("stack_trace", thread.getName() + ": " + Log.getStackTraceString(throwable)).commit();
        }

        public void checkAndShowStackTrace(Activity activity) {
            String trace = sdkPrefs().getString("stack_trace", null);
            if (trace != null) {
                sdkPrefs().edit().remove("stack_trace").commit();
                new AlertDialog.Builder(activity).setTitle("Crash report").setMessage(trace)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }
}
