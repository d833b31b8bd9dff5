package com.veltara.mapkit.view.loopview;

/**
 * This is to provide what item does current selected
 */
public interface OnStringItemListener {
    /**
     * @param selectedItem what content does current item has
     */
    void onClick(String selectedItem);
}
