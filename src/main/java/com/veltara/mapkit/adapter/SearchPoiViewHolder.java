/*
 * Looks up a category row's icon and name views once, when the holder is built, so each later bind
 * reuses them.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltara.mapkit.R;

/**
 * Holds a search category row: its icon and its name.
 */
public class SearchPoiViewHolder extends RecyclerView.ViewHolder {
    public ImageView ivSearch;
    public TextView tvSearch;

    public SearchPoiViewHolder(View itemView) {
        super(itemView);
        ivSearch = itemView.findViewById(R.id.iv_search);
        tvSearch = itemView.findViewById(R.id.tv_search);
    }
}
