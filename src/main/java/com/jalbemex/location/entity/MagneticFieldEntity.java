/*
 * Keeps recent magnetic-field samples as text in one shared instance. put formats and appends a
 * three-axis reading, dropping the oldest past 100. get drains the buffer into one string and
 * stamps time.
 */
package com.jalbemex.location.entity;

import com.jalbemex.location.utils.UtilLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MagneticFieldEntity {
    private List<String> magStrings;
    private DecimalFormat formatter;
    private static MagneticFieldEntity instance = null;
    private static final int MAX_SIZE = 100;
    /**
     * This is set by each get and not by put, so it marks the last drain rather than the newest
     * sample.
     */
    public long time;

    private MagneticFieldEntity() {
        formatter = new DecimalFormat("###.##");
        magStrings = new ArrayList<String>();
    }

    public static synchronized MagneticFieldEntity getInstance() {
        if (instance == null) {
            instance = new MagneticFieldEntity();
        }
        return instance;
    }

    public void put(float[] mag) {
        synchronized (this) {
            // Each axis keeps at most two decimals, so 9.806 gives 9.81, and the axes are joined
            // with $.
            String magStr = formatter.format(mag[0]) + "$"
                    + formatter.format(mag[1]) + "$"
                    + formatter.format(mag[2]);

            magStrings.add(magStr);

            if (magStrings.size() > MAX_SIZE) {
                magStrings.remove(0);
            }
        }
    }

    public String get() {
        String result = "";
        synchronized (this) {
            for (String it : magStrings) {
                // Two samples give #x$y$z#x$y$z; an empty buffer gives an empty string but still
                // updates time.
                result = result + "#" + it;
            }
            magStrings.clear();
        }
        time = UtilLoc.getUtcTime();
        return result;
    }
}
