// Stand-in for the native map engine's map view (the SDK's MapView draws through a native renderer
// that cannot be had here). It fetches the floor's map data from the map_data service and draws it
// plainly; every answer comes from that data.
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.solrotro.core.callback.RTMapAdpterCallBack;
import com.solrotro.core.surface.RTMapRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final static String AHOST = "https://lbsapi.example/lbs_api/v1/map_data";

    /**
     * One floor's map data as served; error is null when it was fetched.
     */
    static class FloorData {
        String error;
        String buildId, floor;
        float length, width, angle;
        List<String> floors = new ArrayList<>();
        List<POI> pois = new ArrayList<>();
        float elevatorX, elevatorY;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RTMapRenderer renderer = new RTMapRenderer();
    private final RTMapAdpterCallBack engineCallBack = new RTMapAdpterCallBack();
    private final RouteLayer routeLayer = new RouteLayer(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    FloorData data;
    RMLocation myLocation;
    private boolean loadOver;
    private boolean showLocMarker = true, opaque = true;
    private float scaleLevel;
    private OnMapLoadCallBack onMapLoadCallBack;
    private OnMapStatusChangedCallBack onMapStatusChangedCallBack;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fetches the floor off the main thread and reports on the main thread. While it loads,
     * isLoadOver is false; a failed load keeps the floor shown before, if any.
     */
    public void loadMap(final String buildId, final String floor) {
        loadOver = false;
        if (onMapLoadCallBack != null) {
            onMapLoadCallBack.onMapLoadBegin();
        }
        Handlerlist.getInstance().sendMessage(1, buildId + " " + floor);
        final String key = XunluMap.getInstance().getApiKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FloorData d = fetch(key, buildId, floor);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (d.error == null) {
                            data = d;
                            loadOver = true;
                            renderer.initMap(engineCallBack);
                            if (onMapLoadCallBack != null) {
                                onMapLoadCallBack.onMapLoaded(100);
                                onMapLoadCallBack.onMapLoadOver();
                            }
                            Handlerlist.getInstance().sendMessage(2, buildId + " " + floor);
                            invalidate();
                        } else {
                            loadOver = data != null;
                            if (onMapLoadCallBack != null) {
                                onMapLoadCallBack.onMapLoadError(d.error);
                            }
                            Handlerlist.getInstance().sendMessage(905, d.error);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the map_data service for one floor; blocking, so never on the main thread.
     */
    static FloorData fetch(String key, String buildId, String floor) {
        FloorData d = new FloorData();
        try {
            JSONObject value = new JSONObject();
            value.put("key", key);
            value.put("buildid", buildId);
            value.put("floor", floor);
            String result = RMHttpUtil.postConnection(AHOST, value.toString());
            if (RMHttpUtil.NET_ERROR.equals(result)) {
                d.error = result;
                return d;
            }
            JSONObject obj = new JSONObject(result);
            JSONObject errorobj = obj.getJSONObject("result");
            if (Integer.parseInt(errorobj.optString("error_code")) != 0) {
                d.error = errorobj.optString("error_msg");
                return d;
            }
            d.buildId = obj.getString("build_id");
            d.floor = obj.getString("floor");
            d.length = (float) obj.getDouble("length");
            d.width = (float) obj.getDouble("width");
            d.angle = (float) obj.optDouble("angle", 0);
            JSONArray floors = obj.getJSONArray("floors");
            for (int i = 0; i < floors.length(); i++) {
                d.floors.add(floors.getString(i));
            }
            JSONArray pois = obj.getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject p = pois.getJSONObject(i);
                POI poi = new POI(d.buildId, d.floor, p.getInt("poi_no"), p.getString("poi_name"),
                        (float) p.getDouble("x"), (float) p.getDouble("y"));
                poi.setCategroyId(p.optString("category"));
                d.pois.add(poi);
            }
            JSONObject elevator = obj.optJSONObject("elevator");
            if (elevator != null) {
                d.elevatorX = (float) elevator.getDouble("x");
                d.elevatorY = (float) elevator.getDouble("y");
            }
        } catch (Exception e) {
            d.error = String.valueOf(e);
        }
        return d;
    }

    public boolean isLoadOver() {
        return loadOver;
    }

    public String getCurrentBuildId() {
        return data == null ? null : data.buildId;
    }

    public String getCurrentFloor() {
        return data == null ? null : data.floor;
    }

    public float getBuildLength() {
        return data == null ? 0 : data.length;
    }

    public float getBuildWidth() {
        return data == null ? 0 : data.width;
    }

    public float getBuildingMaxX() {
        return getBuildLength();
    }

    public float getBuildingMaxY() {
        return getBuildWidth();
    }

    public float getMapAngle() {
        return data == null ? 0 : data.angle;
    }

    /**
     * The loaded floor's POIs whose distance from loc lies in [min, max].
     */
    public List<POI> findPOIsInScope(float min, float max, Location loc) {
        List<POI> result = new ArrayList<>();
        if (data != null) {
            for (POI poi : data.pois) {
                float d = RMathUtils.distance(loc.getX(), loc.getY(), poi.getX(), poi.getY());
                if (d >= min && d <= max) {
                    result.add(poi);
                }
            }
        }
        return result;
    }

    /**
     * Keeps the fix and, while a route is followed, moves the navigation on.
     */
    public void setMyCurrentLocation(RMLocation location) {
        myLocation = location;
        if (routeLayer.isNavigating()) {
            routeLayer.onLocation(location);
        }
        invalidate();
    }

    public RouteLayer getRouterLayer() {
        return routeLayer;
    }

    public void setShowLogo(boolean showLogo) {
    }

    public void setShowScale(boolean showScale) {
    }

    public void setShowCompass(boolean showCompass) {
    }

    public void setShowLocMarker(boolean showLocMarker) {
        this.showLocMarker = showLocMarker;
        invalidate();
    }

    public float getScaleLevel() {
        return scaleLevel;
    }

    /**
     * A changed level is reported with yaw and pitch 0: the stand-in view is neither rotated nor
     * tilted.
     */
    public void setScaleLevel(float scaleLevel) {
        if (this.scaleLevel != scaleLevel) {
            this.scaleLevel = scaleLevel;
            if (onMapStatusChangedCallBack != null) {
                onMapStatusChangedCallBack.onMapStatusChanged(scaleLevel, 0, 0);
            }
        }
    }

    public void setDiySkin(String diySkin) {
    }

    public void setLocationMode(int locationMode) {
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
        invalidate();
    }

    public void setOnMapStatusChangedCallBack(OnMapStatusChangedCallBack callBack) {
        this.onMapStatusChangedCallBack = callBack;
    }

    public void setOnMapLoadCallBack(OnMapLoadCallBack callBack) {
        this.onMapLoadCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSurfaceChanged(null, w, h);
    }

    /**
     * The floor fitted into the view: its outline, the POIs as dots, the route on this floor and
     * the fix.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.onDrawFrame(null);
        if (opaque) {
            canvas.drawColor(Color.WHITE);
        }
        if (data == null) {
            return;
        }
        float s = Math.min(getWidth() / data.length, getHeight() / data.width);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, data.length * s, data.width * s, paint);
        paint.setStyle(Paint.Style.FILL);
        for (POI poi : data.pois) {
            canvas.drawCircle(poi.getX() * s, poi.getY() * s, 4, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(routeLayer.lineWidth);
        paint.setColor(Color.BLUE);
        NavigatePoint last = null;
        for (NavigatePoint p : routeLayer.points) {
            if (p.getFloor().equals(data.floor)) {
                if (last != null) {
                    canvas.drawLine(last.x * s, last.y * s, p.x * s, p.y * s, paint);
                }
                last = p;
            } else {
                last = null;
            }
        }
        if (showLocMarker && myLocation != null && data.floor.equals(myLocation.getFloor())) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(myLocation.getX() * s, Math.abs(myLocation.getY()) * s, 8, paint);
        }
    }
}
