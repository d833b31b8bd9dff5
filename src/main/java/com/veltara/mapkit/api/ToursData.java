/*
 * Holds a tours reply. HomeActivity treats a null or empty point list as no tour and then toasts
 * error_msg. Otherwise it parses holiday as an integer festival code.
 */
package com.veltara.mapkit.api;

import com.solrotro.libnar.entity.TourPOI;

import java.util.ArrayList;

/**
 * Reply of the guided tours request: error code and message, the holiday and the tour's points.
 */
public class ToursData {
    private int error_code;
    private String error_msg;
    /**
     * Kept as text. A value that doesn't parse as an integer adds no festival extra.
     */
    private String holiday;
    private ArrayList<TourPOI> pointlist;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public ArrayList<TourPOI> getPointlist() {
        return pointlist;
    }

    public void setPointlist(ArrayList<TourPOI> pointlist) {
        this.pointlist = pointlist;
    }
}
