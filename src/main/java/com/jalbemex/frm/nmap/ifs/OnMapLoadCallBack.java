package com.jalbemex.frm.nmap.ifs;

/**
 * Progress of MapView.loadMap, reported on the main thread.
 */
public interface OnMapLoadCallBack {
    void onMapLoadBegin();

    void onMapLoaded(float progress);

    void onMapLoadOver();

    void onMapLoadError(String message);
}
