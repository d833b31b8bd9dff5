/*
 * Buffers orientation arrays in one shared instance, keeping the newest 30. get returns a copy of
 * the list and empties the buffer, both under the instance lock.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

public class OrientationEntity {
    private List<float[]> angles;
    private static OrientationEntity instance = null;
    private static final int MAX_SIZE = 30;

    private OrientationEntity() {
        angles = new ArrayList<float[]>();
    }

    public static synchronized OrientationEntity getInstance() {
        if (instance == null) {
            instance = new OrientationEntity();
        }
        return instance;
    }

    public void put(float[] angle) {
        synchronized (this) {
            // The array is stored by reference, so later changes the caller makes to it show up in
            // the buffer.
            angles.add(angle);

            if (angles.size() > MAX_SIZE) {
                angles.remove(0);
            }
        }
    }

    public List<float[]> get() {
        List<float[]> retFloats = new ArrayList<float[]>();
        synchronized (this) {
            retFloats.addAll(angles);
            angles.clear();
        }
        return retFloats;
    }
}
