// Stand-in for the native map engine's route layer (route planning and guidance live in the native
// engine, which cannot be had here). Routes are planned plainly from the served map data: straight
// lines, and between floors through each floor's elevator point.
package com.jalbemex.frm.nmap;

import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteLayer {
    /** A fix this close to the end, on its floor, has arrived. */
    private static final float ARRIVE_DISTANCE = 3;
    /** With the path constraint on, a fix farther than this from the route is off it. */
    private static final float OBLIQUE_DISTANCE = 8;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MapView.FloorData> floorCache = new HashMap<>();
    private OnNavigateChangeCallBack callBack;
    private List<RouteNode> nodes = new ArrayList<>();
    List<NavigatePoint> points = new ArrayList<>();
    float lineWidth = 4;
    private POI target;
    private int current;
    private boolean navigating;
    private boolean pathConstraint;

    RouteLayer(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Plans from the map's current fix to the POI and starts following it.
     */
    public void planNavigation(POI to) {
        callBack.onNavigationBegin();
        target = to;
        plan(false);
    }

    private void plan(final boolean replan) {
        final RMLocation loc = mapView.myLocation;
        final POI to = target;
        if (loc == null) {
            failed("no location");
            return;
        }
        if (!to.getBuildId().equals(loc.getBuildID())) {
            failed("destination in another building " + to.getBuildId());
            return;
        }
        final MapView.FloorData here = known(loc.getBuildID(), loc.getFloor());
        final MapView.FloorData there = known(to.getBuildId(), to.getFloor());
        if (here != null && there != null) {
            // Reported after planNavigation returns, as the engine plans off the caller's thread
            // (ArHomeActivity sets its destination right after asking).
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    build(loc, to, here, there, replan);
                }
            });
            return;
        }
        final String key = XunluMap.getInstance().getApiKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MapView.FloorData h = here != null ? here : MapView.fetch(key, loc.getBuildID(), loc.getFloor());
                final MapView.FloorData t = there != null ? there : to.getFloor().equals(loc.getFloor()) ? h
                        : MapView.fetch(key, to.getBuildId(), to.getFloor());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (h.error != null || t.error != null) {
                            failed(h.error != null ? h.error : t.error);
                        } else {
                            floorCache.put(h.buildId + "/" + h.floor, h);
                            floorCache.put(t.buildId + "/" + t.floor, t);
                            build(loc, to, h, t, replan);
                        }
                    }
                });
            }
        }).start();
    }

    /** The floor's data if the map has it loaded or it was fetched before, else null. */
    private MapView.FloorData known(String buildId, String floor) {
        MapView.FloorData d = mapView.data;
        if (d != null && d.buildId.equals(buildId) && d.floor.equals(floor)) {
            return d;
        }
        return floorCache.get(buildId + "/" + floor);
    }

    private void failed(String msg) {
        navigating = false;
        callBack.onNavigationFailed(msg);
    }

    /**
     * Same floor: start at the fix, end at the POI. Another floor: start, this floor's elevator
     * point (4 up, 5 down by the floors' order), the destination floor's elevator point, end.
     * Each node's distance is the distance to the next node.
     */
    private void build(RMLocation loc, POI to, MapView.FloorData here, MapView.FloorData there, boolean replan) {
        float fx = loc.getX(), fy = Math.abs(loc.getY());
        List<RouteNode> list = new ArrayList<>();
        list.add(node(0, here, fx, fy, null));
        if (!here.floor.equals(there.floor)) {
            int action = here.floors.indexOf(there.floor) > here.floors.indexOf(here.floor) ? 4 : 5;
            list.add(node(action, here, here.elevatorX, here.elevatorY, null));
            list.add(node(1, there, there.elevatorX, there.elevatorY, null));
        }
        list.add(node(8, there, to.getX(), to.getY(), to.getName()));
        List<NavigatePoint> route = new ArrayList<>();
        float total = 0;
        for (int i = 0; i < list.size(); i++) {
            RouteNode n = list.get(i);
            if (i + 1 < list.size()) {
                RouteNode next = list.get(i + 1);
                n.setDistance(RMathUtils.distance(n.getX(), n.getY(), next.getX(), next.getY()));
                total += n.getDistance();
            }
            route.add(new NavigatePoint(n.getX(), n.getY(), n.getFloor()));
        }
        nodes = list;
        points = route;
        current = 0;
        navigating = true;
        mapView.invalidate();
        if (replan) {
            callBack.onPathReplaned(total, route);
        } else {
            callBack.onNavigationStarted(total, route, false);
        }
        callBack.onRouteBookChanged(nodes, nodes.get(current));
    }

    private RouteNode node(int action, MapView.FloorData d, float x, float y, String name) {
        if (name == null) {
            float best = Float.MAX_VALUE;
            for (POI poi : d.pois) {
                float dis = RMathUtils.distance(x, y, poi.getX(), poi.getY());
                if (dis < best) {
                    best = dis;
                    name = poi.getName();
                }
            }
        }
        return new RouteNode(action, 0, name, d.floor, d.buildId, x, y);
    }

    /**
     * A new fix while navigating: arrival at the end, leaving the route (re-plan), or progress
     * along the nearest segment of the fix's floor.
     */
    void onLocation(RMLocation loc) {
        float fx = loc.getX(), fy = Math.abs(loc.getY());
        RouteNode end = nodes.get(nodes.size() - 1);
        if (end.getFloor().equals(loc.getFloor())
                && RMathUtils.distance(fx, fy, end.getX(), end.getY()) <= ARRIVE_DISTANCE) {
            navigating = false;
            callBack.onArrived();
            callBack.onNavigationFinished();
            return;
        }
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i + 1 < nodes.size(); i++) {
            RouteNode a = nodes.get(i), b = nodes.get(i + 1);
            if (a.getFloor().equals(loc.getFloor()) && b.getFloor().equals(loc.getFloor())) {
                float d = segmentDistance(fx, fy, a.getX(), a.getY(), b.getX(), b.getY());
                if (d < best) {
                    best = d;
                    nearest = i;
                }
            }
        }
        if (pathConstraint && best > OBLIQUE_DISTANCE) {
            callBack.onMyLocationObliqued();
            plan(true);
            return;
        }
        if (nearest >= 0) {
            current = nearest;
            RouteNode next = nodes.get(current + 1);
            nodes.get(current).setDistance(RMathUtils.distance(fx, fy, next.getX(), next.getY()));
        }
        callBack.onRouteBookChanged(nodes, nodes.get(current));
    }

    private static float segmentDistance(float px, float py, float ax, float ay, float bx, float by) {
        float dx = bx - ax, dy = by - ay;
        float len = dx * dx + dy * dy;
        float t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
        return RMathUtils.distance(px, py, ax + t * dx, ay + t * dy);
    }

    public boolean isNavigating() {
        return navigating;
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    public boolean hasData() {
        return !nodes.isEmpty();
    }

    /**
     * The route points still ahead on the current node's floor, the next one first.
     */
    public List<NavigatePoint> getNavigateRoutePoints() {
        List<NavigatePoint> result = new ArrayList<>();
        if (nodes.isEmpty()) {
            return result;
        }
        String floor = nodes.get(current).getFloor();
        for (int i = current + 1; i < points.size() && points.get(i).getFloor().equals(floor); i++) {
            result.add(points.get(i));
        }
        return result;
    }

    public void stopNavigation() {
        navigating = false;
    }

    public void clearLayer() {
        nodes = new ArrayList<>();
        points = new ArrayList<>();
        target = null;
        current = 0;
        mapView.invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        mapView.invalidate();
    }

    public void setPathConstraint(boolean pathConstraint) {
        this.pathConstraint = pathConstraint;
    }

    public void setOnNavigateChangeCallBack(OnNavigateChangeCallBack callBack) {
        this.callBack = callBack;
    }
}
