/*
 * Filled from a push message's extra. HomeActivity reads only the title and the time. The
 * building, POI number and coordinates can be set but have no getters here.
 */
package com.veltara.mapkit.model;

/**
 * A push message's extra: title, building, effective time and the POI it points at.
 */
public class MessageBean {
    private String title;
    private String buildId;
    /**
     * Handed to TimeUtil, which turns it into the text saying how long ago the message took
     * effect.
     */
    private String time;
    private int poiNo;
    private float x;
    private float y;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setPoiNo(int poiNo) {
        this.poiNo = poiNo;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
