/*
 * Callback for a tap on a view's left drawable.
 */
package com.veltara.mapkit.view;

public interface OnDrawableLeftListener {
    void onDrawableLeftClick();
}
