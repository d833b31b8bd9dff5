package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * One floor of a building: its name (e.g. "F1") and description.
 */
public class Floor implements Serializable {
    private static final long serialVersionUID = 1L;
    private String floor;
    private String description;

    public Floor() {
    }

    public Floor(String floor, String description) {
        this.floor = floor;
        this.description = description;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
