/*
 * Keeps recent gyroscope samples as text in one shared instance. put formats and appends a
 * three-axis reading, dropping the oldest past 100. get drains the buffer into one string and
 * stamps time.
 */
package com.jalbemex.location.entity;

import com.jalbemex.location.utils.UtilLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GyroscopeFieldEntity {
    private List<String> gyroStrings;
    private DecimalFormat formatter;
    private static GyroscopeFieldEntity instance = null;
    private static final int MAX_SIZE = 100;
    /**
     * This is set by each get and not by put, so it marks the last drain rather than the newest
     * sample.
     */
    public long time;

    private GyroscopeFieldEntity() {
        formatter = new DecimalFormat("###.##");
        gyroStrings = new ArrayList<String>();
    }

    public static synchronized GyroscopeFieldEntity getInstance() {
        if (instance == null) {
            instance = new GyroscopeFieldEntity();
        }
        return instance;
    }

    public void put(float[] gyro) {
        synchronized (this) {
            // Each axis keeps at most two decimals, so 9.806 gives 9.81, and the axes are joined
            // with $.
            String gyroStr = formatter.format(gyro[0]) + "$"
                    + formatter.format(gyro[1]) + "$"
                    + formatter.format(gyro[2]);

            gyroStrings.add(gyroStr);

            if (gyroStrings.size() > MAX_SIZE) {
                gyroStrings.remove(0);
            }
        }
    }

    public String get() {
        String result = "";
        synchronized (this) {
            for (String it : gyroStrings) {
                // Two samples give #x$y$z#x$y$z; an empty buffer gives an empty string but still
                // updates time.
                result = result + "#" + it;
            }
            gyroStrings.clear();
        }
        time = UtilLoc.getUtcTime();
        return result;
    }
}
