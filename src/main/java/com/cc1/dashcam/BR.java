package com.cc1.dashcam;

/**
 * Ids of the variables the layouts declare.
 */
public class BR {
    /**
     * These ids index BR_NAMES in the app mapper, so keep both in the same order.
     */
    public static final int _all = 0;
    public static final int handler = 1;
    public static final int model = 2;
}
