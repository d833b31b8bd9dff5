/*
 * Value object for a point of interest. equals and hashCode use only building, floor and poiNO, so
 * two POIs with different names, category, coordinates or style still count as equal and share a
 * hash bucket.
 */
package com.jalbemex.common.model;

import java.io.Serializable;

/**
 * A point of interest: building, floor, number, name and map coordinates.
 * Two POIs are the same place when building, floor and number match.
 */
public class POI implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    protected String name;
    protected String buildId;
    protected String categroyId;
    protected String floor;
    protected float x;
    protected float y;
    protected float zTop;
    protected int poiNO;
    protected int style;

    public POI() {
    }

    /**
     * Leaves categroyId, zTop and style at their defaults; RMRecmdPoiUtil sets categroyId
     * afterwards through its setter.
     */
    public POI(String buildId, String floor, int poiNO, String name, float x, float y) {
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = poiNO;
        this.name = name;
        this.x = x;
        this.y = y;
    }

    /**
     * poiNO becomes 0, so any two POIs built this way in the same building and floor are equal
     * whatever their names or positions.
     */
    public POI(String buildId, String floor, String name, float x, float y) {
        this(buildId, floor, 0, name, x, y);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setCategroyId(String categroyId) {
        this.categroyId = categroyId;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getPoiNO() {
        return poiNO;
    }

    public void setPoiNO(int poiNO) {
        this.poiNO = poiNO;
    }

    @Override
    public POI clone() throws CloneNotSupportedException {
        // Object.clone copies every field, and all of them are strings or primitives, so setting a
        // field on the copy leaves the original unchanged.
        return (POI) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof POI)) return false;
        POI that = (POI) o;
        // A null building or floor matches only another null, through eq.
        return poiNO == that.poiNO && eq(buildId, that.buildId) && eq(floor, that.floor);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, with null counting as 0; e.g. null building and
        // floor with poiNO 7 give 31*(31*0+0)+7 = 7.
        int result = buildId == null ? 0 : buildId.hashCode();
        result = 31 * result + (floor == null ? 0 : floor.hashCode());
        return 31 * result + poiNO;
    }

    @Override
    public String toString() {
        return "POI{buildId='" + buildId + "', floor='" + floor + "', poiNO=" + poiNO + ", name='" + name
                + "', categroyId='" + categroyId + "', x=" + x + ", y=" + y + "}";
    }
}
