package com.ixtenix.funnetworks.util;

import android.util.Log;

/**
 * Stand-in for the maker's logger: writes to the Android log.
 */
public class Logger {
    public static void debug(String msg) {
        debug("Logger", msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
