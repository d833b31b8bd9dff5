/*
 * List row holding either a POI or a floor header, told apart by type; FloorUtil.getHotList builds
 * headers with a null POI and a floor label like "F1".
 */
package com.veltara.mapkit.model;

import com.jalbemex.common.model.POI;

public class PoiBean {
    private POI mPOI;
    private String floor;
    /**
     * Both constructors overwrite this default; FloorUtil uses Contance.TYPE_HEAD (0) for headers
     * and TYPE_BODY (1) for POI rows.
     */
    private int type = 1;//1-poi，0-楼层

    public PoiBean(POI mPOI, int type) {
        this.mPOI = mPOI;
        this.type = type;
    }

    public PoiBean(POI mPOI, String floor, int type) {
        this.mPOI = mPOI;
        this.floor = floor;
        this.type = type;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public POI getPOI() {
        return mPOI;
    }

    public void setPOI(POI mPOI) {
        this.mPOI = mPOI;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
