/*
 * Route node tagged "DiyRouteNode" describing one step by action code, distance, nearby name and
 * floor, set once in the constructor and only read afterwards.
 */
package com.veltara.mapkit.model;

/**
 * DIY节点描述
 */
public class DiyRouteNode extends BaseRouteNode {
    private int action;
    private String nearName;
    private float distance;
    private String floor;

    /**
     * Argument order is action, distance, nearName, floor, unlike the field order.
     */
    public DiyRouteNode(int action, float distance, String nearName, String floor) {
        super("DiyRouteNode");
        this.action = action;
        this.nearName = nearName;
        this.distance = distance;
        this.floor = floor;
    }

    public int getAction() {
        return action;
    }

    public String getNearName() {
        return nearName;
    }

    public float getDistance() {
        return distance;
    }

    public String getFloor() {
        return floor;
    }
}
