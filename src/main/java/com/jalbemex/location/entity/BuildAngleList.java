/*
 * Serializable envelope carrying an error code, an error message and a list of BuildingInfo.
 */
package com.jalbemex.location.entity;

import com.jalbemex.common.model.BuildingInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 返回角度
 */
public class BuildAngleList implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Starts at -1 until set. The accessors use the names error_code and error_msg, while the
     * fields are camelCase.
     */
    private int errorCode = -1;
    private String errorMsg;
    private ArrayList<BuildingInfo> list;

    public int getError_code() {
        return errorCode;
    }

    public void setError_code(int error_code) {
        errorCode = error_code;
    }

    public String getError_msg() {
        return errorMsg;
    }

    public void setError_msg(String error_msg) {
        errorMsg = error_msg;
    }

    public ArrayList<BuildingInfo> getList() {
        return list;
    }

    public void setList(ArrayList<BuildingInfo> list) {
        this.list = list;
    }

}
