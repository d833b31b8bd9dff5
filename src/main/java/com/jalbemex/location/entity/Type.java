package com.jalbemex.location.entity;

/**
 * Wifi band of a reading: 2.4 GHz or 5 GHz.
 */
public enum Type {
    channel_24, channel_5
}
