/*
 * Callback for a tap on a view's right drawable.
 */
package com.veltara.mapkit.view;

public interface OnDrawableRightListener {
    void onDrawableRightClick();
}
