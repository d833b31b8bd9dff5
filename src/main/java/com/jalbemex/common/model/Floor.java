package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * One floor of a building: its name (e.g. "F1") and description.
 */
public class Floor implements Serializable {
    private String floor;
    private String description;

    /**
     * Neither value is checked. RMBuildDetailUtil passes an empty description when the reply lacks
     * one.
     */
    public Floor(String floor, String description) {
        this.floor = floor;
        this.description = description;
    }

    public String getFloor() {
        return floor;
    }

    public String getDescription() {
        return description;
    }
}
