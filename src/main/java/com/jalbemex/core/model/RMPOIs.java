package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.List;

/**
 * Reply of a POI search: error code (0 ok) and the POIs on success.
 */
public class RMPOIs {
    private int error_code;
    /**
     * Null unless error_code is 0. On success it is an empty list when the reply has no poilist.
     */
    private List<POI> poilist;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public List<POI> getPoilist() {
        return poilist;
    }

    public void setPoilist(List<POI> poilist) {
        this.poilist = poilist;
    }
}
