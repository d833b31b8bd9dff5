/*
 * Serializable value holder with plain getters and setters and no validation, so nothing keeps min
 * at or below max.
 */
package com.jalbemex.location.entity;

import java.io.Serializable;

public class BlueBeacocnStatus implements Serializable{
    private int wifi;
    private int beacon;
    private int max;
    private int min;
    private double weight;

    /**
     * Fields stay at their defaults, zero for the ints and 0.0 for weight, until the setters run.
     */
    public BlueBeacocnStatus(){

    }

    /**
     * Arguments are assigned in the order the fields are declared.
     */
    public BlueBeacocnStatus(int wifi, int beacon, int max, int min, double weight) {
        this.wifi = wifi;
        this.beacon = beacon;
        this.max = max;
        this.min = min;
        this.weight = weight;
    }

    public int getWifi() {
        return wifi;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public int getBeacon() {
        return beacon;
    }

    public void setBeacon(int beacon) {
        this.beacon = beacon;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
