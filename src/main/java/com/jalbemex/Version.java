package com.jalbemex;

/**
 * All sdk version codes
 */
public class Version {

    /**
     * Android端RtmSDK版本号；
     */
    public static final String version = "3.6.1";
}
