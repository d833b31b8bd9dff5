package com.jalbemex.location.utils;

public class UtilLoc {

    /**
     * Current time in milliseconds since the epoch (UTC).
     */
    public static long getUtcTime() {
        return System.currentTimeMillis();
    }
}
