/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package com.ixtenix;

public final class Manifest {
    public static final class permission {
        /**
         * Begins with the same value as BuildConfig.APPLICATION_ID.
         */
        public static final String C2D_MESSAGE = "com.ixtenix.talkingtomjumpup.permission.C2D_MESSAGE";
    }
}
