package com.jalbemex.core.model;

/**
 * One point of a planned route: map position and floor.
 */
public class NavigatePoint {
    /**
     * x and y are public and writable. floor is set only by the constructor.
     */
    public float x;
    public float y;
    private String floor;

    public NavigatePoint(float x, float y, String floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getFloor() {
        return floor;
    }
}
