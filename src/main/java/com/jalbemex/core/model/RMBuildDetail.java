package com.jalbemex.core.model;

import com.jalbemex.common.model.BuildingInfo;

/**
 * Reply of RMBuildDetailUtil: error code (0 ok) and the building on success.
 */
public class RMBuildDetail {
    private int error_code;
    /**
     * Null unless error_code is 0. A failed request leaves it null with error_code -1.
     */
    private BuildingInfo build;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public BuildingInfo getBuild() {
        return build;
    }

    public void setBuild(BuildingInfo build) {
        this.build = build;
    }
}
