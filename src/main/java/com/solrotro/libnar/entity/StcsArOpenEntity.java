/*
 * Passes id, key, build_id and floor to RQBaseEntity together with the fixed string
 * "app_browse_ar", and keeps the x and y strings in this class.
 */
package com.solrotro.libnar.entity;

import com.jalbemex.net.statistics.entity.RQBaseEntity;

public class StcsArOpenEntity extends RQBaseEntity {
    private String x;
    private String y;

    public StcsArOpenEntity(
            String id, String key,
            String build_id,
            String floor,
            String x,
            String y
    ) {
        super(id, key, "app_browse_ar", build_id, floor);
        this.x = x;
        this.y = y;
    }
}
