package com.jalbemex.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * A building: its name and its floors from bottom to top.
 */
public class BuildingInfo implements Serializable {
    private String buildName;
    /**
     * Null until set. RMBuildDetailUtil sets an empty list when the reply has no floors.
     */
    private List<Floor> floors;

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public List<Floor> getFloors() {
        return floors;
    }

    public void setFloors(List<Floor> floors) {
        this.floors = floors;
    }
}
