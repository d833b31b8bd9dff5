/*
 * Statistics request tagged "search_input" that adds the searched POI's name, its x and y as
 * strings, and its number to the RQBaseEntity fields.
 */
package com.veltara.mapkit.model;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class RQSearchPoiEntity extends RQBaseEntity {
    private String name;
    private String x;
    private String y;
    private int poiNo;

    public RQSearchPoiEntity(String userid, String appKey,
                             String build_id, String floor,
                             String name, String x, String y, int poiNo) {
        super(userid, appKey, "search_input", build_id, floor);
        this.name = name;
        this.x = x;
        this.y = y;
        this.poiNo = poiNo;
    }
}
