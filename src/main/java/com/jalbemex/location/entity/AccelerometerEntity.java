/*
 * Keeps recent accelerometer samples as text in one shared instance. put formats a three-axis
 * reading and appends it, dropping the oldest past 100, and get drains the buffer into one string.
 * Both lock the instance, so producer and consumer may run on different threads.
 */
package com.jalbemex.location.entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AccelerometerEntity {
    private List<String> accStrings;
    private DecimalFormat formatter;
    private static AccelerometerEntity instance = null;
    private static final int MAX_SIZE = 100;

    private AccelerometerEntity() {
        formatter = new DecimalFormat("###.##");
        accStrings = new ArrayList<String>();
    }

    public static synchronized AccelerometerEntity getInstance() {
        if (instance == null) {
            instance = new AccelerometerEntity();
        }
        return instance;
    }

    public void put(float[] acc) {
        synchronized (this) {
            // Each axis keeps at most two decimals, so 9.806 gives 9.81, and the axes are joined
            // with $.
            String accStr = formatter.format(acc[0]) + "$"
                    + formatter.format(acc[1]) + "$"
                    + formatter.format(acc[2]);

            accStrings.add(accStr);

            if (accStrings.size() > MAX_SIZE) {
                accStrings.remove(0);
            }
        }
    }

    public String get() {
        String result = "";
        synchronized (this) {
            for (String it : accStrings) {
                // Each sample gets a leading #, so two samples give #x$y$z#x$y$z and an empty
                // buffer gives an empty string.
                result = result + "#" + it;
            }
            accStrings.clear();
        }
        return result;
    }
}
