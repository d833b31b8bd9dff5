/*
 * Route node tagged "DiyRouteGuide" that carries a path of NavigatePoint values, stored and
 * returned as passed in.
 */
package com.veltara.mapkit.model;

import com.jalbemex.core.model.NavigatePoint;

import java.util.List;

/**
 * DIY轨迹
 */
public class DiyRouteGuide extends BaseRouteNode {
    private List<NavigatePoint> path;

    public DiyRouteGuide(List<NavigatePoint> path) {
        super("DiyRouteGuide");
        this.path = path;
    }

    public List<NavigatePoint> getPath() {
        return path;
    }
}
