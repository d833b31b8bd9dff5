/*
 * Argument-free callback that reports a text was cleared.
 */
package com.veltara.mapkit.view;

public interface OnTextClearListener {
    void clear();
}
