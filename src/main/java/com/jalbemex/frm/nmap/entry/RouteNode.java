package com.jalbemex.frm.nmap.entry;

/**
 * One step of a route book: the action at this node (0 start, 1 straight, 2 right, 3 left,
 * 4/5 elevator up/down, 6/7 escalator up/down, 8 end), the distance to the next node, the name of
 * the nearest POI and the node's place.
 */
public class RouteNode {
    private int action;
    /**
     * Distance from this node to the next. It is the only field that can change after
     * construction.
     */
    private float distance;
    private String nearPoiName;
    private String floor;
    private String buildingId;
    private float x;
    private float y;

    /**
     * action is stored as given, and nothing checks that it is one of the codes in the class
     * comment.
     */
    public RouteNode(int action, float distance, String nearPoiName, String floor, String buildingId, float x, float y) {
        this.action = action;
        this.distance = distance;
        this.nearPoiName = nearPoiName;
        this.floor = floor;
        this.buildingId = buildingId;
        this.x = x;
        this.y = y;
    }

    public int getAction() {
        return action;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getNearPoiName() {
        return nearPoiName;
    }

    public String getFloor() {
        return floor;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
