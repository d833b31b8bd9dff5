/*
 * Current wall-clock time in milliseconds since the Unix epoch.
 */
package com.jalbemex.location.utils;

public class UtilLoc {

    public static long getUtcTime() {
        return System.currentTimeMillis();
    }
}
