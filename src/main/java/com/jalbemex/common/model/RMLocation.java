/*
 * Result holder filled by LocationApp.parse; x and y are public and also behind accessors, so both
 * routes read and write the same fields.
 */
package com.jalbemex.common.model;

/**
 * One positioning result; error 0 means building, floor, x and y are a usable fix.
 */
public class RMLocation {
    public float x;
    public float y;
    private String buildID;
    private String floor;
    private int error;
    private float accuracy;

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

    public String getBuildID() {
        return buildID;
    }

    public void setBuildID(String buildID) {
        this.buildID = buildID;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * LocationApp stores the server's error_code here, or -1 when the request or parsing fails;
     * building, floor, x and y are filled only when it is 0.
     */
    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
}
