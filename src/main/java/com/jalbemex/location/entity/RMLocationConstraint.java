package com.jalbemex.location.entity;

import java.io.Serializable;

/**
 * Serializable result of a location query: an error code and message, interface name, building id
 * and name, floor and its description, and x and y coordinates.
 */
public class RMLocationConstraint implements Serializable {
    /**
     * Fixed serialVersionUID keeps serialized instances readable while fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to -1 until a result code is set.
     */
    private int errorCode = -1;
    private String errorMsg;
    private String interfaceName;
    private String buildid;
    private String buildName;
    private String floor;
    private String floorDesc;
    private float x;
    private float y;
    /**
     * @return the error_code
     */
    public int getError_code() {
        return errorCode;
    }
    /**
     * @param error_code the error_code to set
     */
    public void setError_code(int error_code) {
        this.errorCode = error_code;
    }
    /**
     * @return the error_msg
     */
    public String getError_msg() {
        return errorMsg;
    }
    /**
     * @param error_msg the error_msg to set
     */
    public void setError_msg(String error_msg) {
        this.errorMsg = error_msg;
    }
    /**
     * @return the interfaceName
     */
    public String getInterfaceName() {
        return interfaceName;
    }
    /**
     * @param interfaceName the interfaceName to set
     */
    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
    /**
     * @return the buildid
     */
    public String getBuildid() {
        return buildid;
    }
    /**
     * @param buildid the buildid to set
     */
    public void setBuildid(String buildid) {
        this.buildid = buildid;
    }
    /**
     * @return the buildName
     */
    public String getBuildName() {
        return buildName;
    }
    /**
     * @param buildName the buildName to set
     */
    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }
    /**
     * @return the floor
     */
    public String getFloor() {
        return floor;
    }
    /**
     * @param floor the floor to set
     */
    public void setFloor(String floor) {
        this.floor = floor;
    }
    /**
     * @return the floorDesc
     */
    public String getFloorDesc() {
        return floorDesc;
    }
    /**
     * @param floorDesc the floorDesc to set
     */
    public void setFloorDesc(String floorDesc) {
        this.floorDesc = floorDesc;
    }
    /**
     * @return the x
     */
    public float getX() {
        return x;
    }
    /**
     * @param x the x to set
     */
    public void setX(float x) {
        this.x = x;
    }
    /**
     * @return the y
     */
    public float getY() {
        return y;
    }
    /**
     * @param y the y to set
     */
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public String toString() {
        // Labels use error_code and error_msg, matching the accessor names rather than the field
        // names.
        return "RMLocationConstraint{" +
                "error_code=" + errorCode +
                ", error_msg='" + errorMsg + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", buildid='" + buildid + '\'' +
                ", buildName='" + buildName + '\'' +
                ", floor='" + floor + '\'' +
                ", floorDesc='" + floorDesc + '\'' +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
