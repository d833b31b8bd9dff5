/*
 * Receives each LocationApp positioning result on the main thread.
 */
package com.jalbemex.location.utils;

import com.jalbemex.common.model.RMLocation;

public interface RMLocationListener {
    void onReceiveLocation(RMLocation rmLocation);
}
