/*
 * Single-method callback carrying a map's scale, yaw and pitch.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnMapStatusChangedCallBack {
    void onMapStatusChanged(float scale, float yaw, float pitch);
}
