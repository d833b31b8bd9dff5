package com.jalbemex.frm.nmap.utils;

import java.util.ArrayDeque;

/**
 * Mean of the last angles added, in radians. Taken on the circle (atan2 of the summed sines and
 * cosines), so 3.1 and -3.1 average to about pi, not 0.
 */
public class AngleFilter {
    /**
     * The window holds 10 angles: the eleventh add drops the oldest.
     */
    private static final int SIZE = 10;
    private final ArrayDeque<Float> angles = new ArrayDeque<>();

    public void add(float radians) {
        // Removes before adding, so the deque never holds more than SIZE entries.
        if (angles.size() == SIZE) {
            angles.removeFirst();
        }
        angles.addLast(radians);
    }

    /**
     * In (-pi, pi]; 0 while nothing has been added.
     */
    public float average() {
        double sin = 0, cos = 0;
        for (float a : angles) {
            sin += Math.sin(a);
            cos += Math.cos(a);
        }
        // Angles that cancel, such as 0 and pi, leave only rounding noise, so the result then
        // carries no meaningful direction.
        return (float) Math.atan2(sin, cos);
    }
}
