package com.jalbemex.location.entity;

/**
 * One wifi access point: mac (no colons, upper case), summed or averaged signal, reading count and
 * band.
 */
public class MacRssEntity {
    public String mac;
    public int rss;
    public int count = 1;
    public Type type;

    public MacRssEntity(String mac, int rss, Type type) {
        this.mac = mac;
        this.rss = rss;
        this.type = type;
    }
}
