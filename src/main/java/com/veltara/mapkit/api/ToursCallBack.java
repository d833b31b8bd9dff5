/*
 * Receives the parsed reply of a guided-tours request.
 */
package com.veltara.mapkit.api;

public interface ToursCallBack {
    void onFetched(ToursData data);
}
