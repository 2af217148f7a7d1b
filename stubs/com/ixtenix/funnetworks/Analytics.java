package com.ixtenix.funnetworks;

import com.ixtenix.funnetworks.util.Logger;

import java.util.Arrays;

/**
 * Stand-in for the maker's analytics: logs each event with its key and value pairs.
 */
public class Analytics {
    public static void logEvent(String name, String... keysAndValues) {
        Logger.debug("Analytics", name + " " + Arrays.toString(keysAndValues));
    }
}
