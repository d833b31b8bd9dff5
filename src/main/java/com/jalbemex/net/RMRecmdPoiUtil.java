/*
 * Request object with chaining. The key comes from the constructor and each setter returns this.
 * searchPoi copies building, floor and listener before starting a worker thread, so later setter
 * calls do not change a search already running. The worker posts the request and parses the reply,
 * and the listener gets the RMPOIs on the main looper. The same instance can run several searches,
 * including overlapping ones.
 */
package com.jalbemex.net;

import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the recommended POIs of a building floor off the main thread and answers on
 * the main thread; a failure arrives as a non-zero error code.
 */
public class RMRecmdPoiUtil {
    private final static String AHOST = "https://lbsapi.example/lbs_api/v1/recmd_poi";

    /**
     * Set only by the constructor and read by the worker inside request.
     */
    private String key;
    private String buildId;
    private String floor;
    private OnSearchPoiListener listener;

    public RMRecmdPoiUtil(String key) {
        this.key = key;
    }

    public RMRecmdPoiUtil setBuildId(String buildId) {
        this.buildId = buildId;
        return this;
    }

    public RMRecmdPoiUtil setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    public RMRecmdPoiUtil setOnSearchPoiListener(OnSearchPoiListener listener) {
        this.listener = listener;
        return this;
    }

    public void searchPoi() {
        // Copied into finals so each search uses the values current at the time of the call.
        final String build = buildId, fl = floor;
        // Must be set before searchPoi; it is called on the main thread with a non-null RMPOIs.
        final OnSearchPoiListener l = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RMPOIs pois = request(build, fl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        l.onSearchPoi(pois);
                    }
                });
            }
        }).start();
    }

    private RMPOIs request(String build, String fl) {
        RMPOIs pois = new RMPOIs();
        try {
            JSONObject value = new JSONObject();
            value.put("key", key);
            value.put("buildid", build);
            value.put("floor", fl);
            // a failed request ("net_error") ends in the catch too
            JSONObject resultobj = new JSONObject(RMHttpUtil.postConnection(AHOST, value.toString()));
            int code = Integer.parseInt(resultobj.getJSONObject("result").getString("error_code"));
            if (code == 0) {
                List<POI> list = new ArrayList<>();
                JSONArray array = resultobj.optJSONArray("poilist");
                // A reply without poilist yields an empty list, not null.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject p = array.getJSONObject(i);
                    // build_id, floor, poi_no, x and y are required: any one absent throws and
                    // fails the whole list with -1. poi_name falls back to "".
                    POI poi = new POI(p.getString("build_id"), p.getString("floor"), p.getInt("poi_no"),
                            p.optString("poi_name"), (float) p.getDouble("x"), (float) p.getDouble("y"));
                    // The null fallback leaves categroyId null when category is absent, instead of
                    // "".
                    poi.setCategroyId(p.optString("category", null));
                    list.add(poi);
                }
                pois.setPoilist(list);
            }
            // Set after the list, so a failure partway through the entries reports -1 and no POIs.
            pois.setError_code(code);
        } catch (Exception e) {
            pois.setError_code(-1);
        }
        return pois;
    }
}
