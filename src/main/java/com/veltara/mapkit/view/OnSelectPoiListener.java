/*
 * Callback for a clicked POI. HomeActivity opens AR with it as the end point.
 */
package com.veltara.mapkit.view;

import com.jalbemex.common.model.POI;

public interface OnSelectPoiListener {
    void onclick(POI poi);
}
