package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A building: id, name, map size (length along x, width along y, in metres), map angle in degrees
 * and its floors from bottom to top.
 */
public class BuildingInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String buildId;
    private String buildName;
    private float length;
    private float width;
    private float angle;
    private List<Floor> floors;

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public float getLength() {
        return length;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }
}
