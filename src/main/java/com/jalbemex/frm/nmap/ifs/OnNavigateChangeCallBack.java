/*
 * Listener for eight navigation events. Start and replanning carry a distance with the current
 * point list, and each route book change carries the whole node list together with the current
 * node.
 */
package com.jalbemex.frm.nmap.ifs;

import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.List;

/**
 * Navigation events of RouteLayer, reported on the main thread.
 */
public interface OnNavigateChangeCallBack {
    void onNavigationBegin();

    void onNavigationFailed(String errmsg);

    void onNavigationStarted(float dis, List<NavigatePoint> currPoints, boolean isArrived);

    void onRouteBookChanged(List<RouteNode> routeNodes, RouteNode currNode);

    void onPathReplaned(float dis, List<NavigatePoint> currPoints);

    void onMyLocationObliqued();

    void onArrived();

    void onNavigationFinished();
}
