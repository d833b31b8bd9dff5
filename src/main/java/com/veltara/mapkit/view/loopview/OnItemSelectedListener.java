/*
 * Callback that reports the index of the selected item.
 */
package com.veltara.mapkit.view.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
