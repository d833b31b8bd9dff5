/*
 * Statistics request that passes the fixed "open_map" tag to RQBaseEntity with the user, key,
 * building and floor.
 */
package com.veltara.mapkit.model;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class RQOpenMapEntity extends RQBaseEntity {
    public RQOpenMapEntity(String userid, String appKey, String build_id, String floor) {
        super(userid, appKey, "open_map", build_id, floor);
    }
}
