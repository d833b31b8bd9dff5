/*
 * Endpoint URL strings for repair, report and location uploads, plus the base URL that the repair
 * and report URLs extend.
 */
package com.veltara.mapkit.utils;

public class Urls {

    public final static String URL_UPLOAD_REPAIR = " https://lbsvip.example/tunnel/repair/insert";
    public final static String URL_UPLOAD_REPORT = " https://lbsvip.example/tunnel/alarm/insert";

    public final static String URL_UPLOAD_LOCATION = "https://locateapi.example/locate/insertMsg";

    public final static String BASE_URL = " https://lbsvip.example/tunnel/";

}
