/*
 * Shared constants: key strings, the PoiBean row types FloorUtil emits, the local broadcast action
 * JpushReceiver relays custom messages on, and a default building id and floor.
 */
package com.veltara.mapkit.utils;

public class Contance {
    public final static String SELECTPOI = "selectpoi";
    public final static String MYPOI = "mypoi";
    public final static String POI = "poi";
    /**
     * TYPE_HEAD marks floor header rows and TYPE_BODY POI rows in FloorUtil's output.
     */
    public final static int TYPE_HEAD = 0;
    public final static int TYPE_BODY = 1;
    public final static int TYPE_ALL = 3;
    public final static String POIS = "pois";
    public final static String MY_BROADCAST = "com.veltara.mapkit.myBroadcast";
    public final static String SELECT_MODE = "selectmode";
    public final static String ENDPOI = "endpoi";
    public final static String SP_SEARCH = "spsearch";
    public final static String BUILD_ID= "buildId";
    public final static  String FLOOR = "floor";
    public final static  String BUILD_ID_DEFAULT = "860100010020300001";
    public final static  String FLOOR_DEFAULT = "F1";

}
