package com.ixtenix.funnetworks;

import com.ixtenix.BuildConfig;

/**
 * Stand-in for the maker's app configuration: RC follows the build's BuildConfig.RC.
 */
public class AppConfig {
    public static final boolean RC = BuildConfig.RC;
}
