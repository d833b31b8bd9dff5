/*
 * Screen point whose public x and y can be reassigned after construction, which the getters then
 * reflect.
 */
package com.jalbemex.core.model;

/**
 * A screen point in pixels.
 */
public class PointInfo {
    public float x;
    public float y;

    public PointInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
