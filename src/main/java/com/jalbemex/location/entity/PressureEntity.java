/*
 * Buffers pressure readings in one shared instance, keeping the newest 30. get returns them in
 * arrival order as a new list and empties the buffer, both under the instance lock.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

public class PressureEntity {
    private List<Float> pressures;
    private static PressureEntity instance = null;
    private static final int MAX_SIZE = 30;

    private PressureEntity() {
        pressures = new ArrayList<Float>();
    }

    public static synchronized PressureEntity getInstance() {
        if (instance == null) {
            instance = new PressureEntity();
        }
        return instance;
    }

    public void put(float pressure) {
        synchronized (this) {
            pressures.add(pressure);

            // Adding a 31st reading drops the oldest, so the size never exceeds 30.
            if (pressures.size() > MAX_SIZE) {
                pressures.remove(0);
            }
        }
    }

    public List<Float> get() {
        List<Float> retFloats = new ArrayList<Float>();
        synchronized (this) {
            retFloats.addAll(pressures);
            pressures.clear();
        }
        return retFloats;
    }
}
