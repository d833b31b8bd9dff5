/*
 * Callback with a confirm action that receives a string, and a dismiss action.
 */
package com.veltara.mapkit.view.loopview;

/**
 *所有图标弹出框点击回调接口
 */
public interface OnBottomDialogClickListner {
    void clickOk(String content);
    void clickMiss();
}
