package com.ixtenix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean RC = true;
    public static final String APPLICATION_ID = "com.ixtenix.talkingtomjumpup";
    public static final String BUILD_TYPE = "rc";
    public static final String FLAVOR = "googleArmeabiFull";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "1.2.0.107";
    public static final String FLAVOR_architecture = "armeabi";
    public static final String FLAVOR_size = "full";
    public static final String FLAVOR_vendor = "google";
    public static final String VENDOR = "google";
}
