/*
 * Caches the item container, icon, description and simulation views of one route-book row. Each is
 * looked up by id once in the constructor, so RouterBookAdapter can set them on every bind.
 */
package com.veltara.mapkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class RouteBookVIewHolder extends RecyclerView.ViewHolder {
    public View item;
    public ImageView routeIcon;
    public TextView routeDesc;
    public TextView simulation;

    public RouteBookVIewHolder(View itemView) {
        super(itemView);
        item = itemView.findViewById(R.id.item);
        routeIcon = itemView.findViewById(R.id.route_icon);
        routeDesc = itemView.findViewById(R.id.route_desc);
        simulation = itemView.findViewById(R.id.simulation);

    }


}
