/*
 * Rounds a float up to an int, e.g. 2.3 gives 3 and -2.3 gives -2.
 */
package com.veltara.mapkit.utils;

public class DIYMath {

    public static int ceil(float x) {
        if (x == (int) x) {
            return (int) x;
        } else if (x > (int) x) {
            return (int) x + 1;
        } else {
            return (int) x;
        }
    }
}
