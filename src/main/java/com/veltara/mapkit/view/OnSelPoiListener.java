/*
 * Callback for a selected POI. HomeActivity moves the map to its floor.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

public interface OnSelPoiListener {
    void onItemSelected(POI poi);
}
