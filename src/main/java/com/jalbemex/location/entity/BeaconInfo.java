package com.jalbemex.location.entity;

/**
 * One Bluetooth beacon: mac (no colons, upper case), summed or averaged rssi and reading count.
 */
public class BeaconInfo {
    public String mac;
    public int rssi;
    public int count = 1;

    public BeaconInfo(String mac, int rssi) {
        this.mac = mac;
        this.rssi = rssi;
    }
}
