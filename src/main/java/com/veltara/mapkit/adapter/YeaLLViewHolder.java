/*
 * Holds the floor, name and action text views of one POI selection row, shared by SearchAdapter's
 * search-result form and SelectPoiAdapter. The name view is a SpannaleTextView, so callers pass a
 * keyword with the text.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.veltara.mapkit.R;
import com.veltara.mapkit.view.SpannaleTextView;

public class YeaLLViewHolder extends RecyclerView.ViewHolder {
    public  TextView tvSelectFloor;
    public SpannaleTextView stvSelectName;
    public TextView tvSelectSet;

    public YeaLLViewHolder(View itemView) {
        super(itemView);
        tvSelectFloor = itemView.findViewById(R.id.tv_select_floor);
        tvSelectSet = itemView.findViewById(R.id.tv_select_set);
        stvSelectName = itemView.findViewById(R.id.stv_select_name);
    }
}
