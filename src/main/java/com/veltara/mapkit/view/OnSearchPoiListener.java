/*
 * Callback for a tap on a search category, handing over its IconBean.
 */
package com.veltara.mapkit.view;

import com.veltara.mapkit.model.IconBean;

public interface OnSearchPoiListener {
    void onclick(IconBean bean);
}
