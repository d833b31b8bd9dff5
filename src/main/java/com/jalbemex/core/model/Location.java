/*
 * Immutable map coordinates: set once by the constructor and only read afterwards.
 */
package com.jalbemex.core.model;

/**
 * A map position in metres.
 */
public class Location {
    private float x;
    private float y;

    public Location(float x, float y) {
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
