/*
 * Callback interface through which a POI search hands its RMPOIs result back.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIs;

public interface OnSearchPoiListener {
    void onSearchPoi(RMPOIs pois);
}
