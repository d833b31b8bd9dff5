/*
 * One-shot building lookup. requestBuildDetail reads the API key on the calling thread. A new
 * worker thread then builds and posts the request and parses the reply. The listener receives the
 * resulting RMBuildDetail on the main looper, and it is never null.
 */
package com.jalbemex.net;

import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBuildDetail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for a building's detail (name, floors) off the main thread and answers on the
 * main thread; a failure arrives as a non-zero error code.
 */
public class RMBuildDetailUtil {
    private final static String AHOST = "https://lbsapi.example/lbs_api/v1/build_detail";

    public interface OnGetBuildDetailListener {
        void onFinished(RMBuildDetail rmBuildDetail);
    }

    public static void requestBuildDetail(final String buildId, final OnGetBuildDetailListener listener) {
        // Read before the thread starts; it is null when XunluMap.init has not been called.
        final String key = XunluMap.getInstance().getApiKey();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RMBuildDetail detail = request(key, buildId);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener must be non-null; it is called once for each request, with
                        // an error code set even when the lookup failed.
                        listener.onFinished(detail);
                    }
                });
            }
        }).start();
    }

    private static RMBuildDetail request(String key, String buildId) {
        RMBuildDetail detail = new RMBuildDetail();
        try {
            JSONObject value = new JSONObject();
            value.put("key", key);
            value.put("buildid", buildId);
            // a failed request ("net_error") ends in the catch too
            JSONObject resultobj = new JSONObject(RMHttpUtil.postConnection(AHOST, value.toString()));
            // The same reply layout as the other lookups: the code sits in result.error_code as a
            // string.
            int code = Integer.parseInt(resultobj.getJSONObject("result").getString("error_code"));
            if (code == 0) {
                JSONObject b = resultobj.getJSONObject("build");
                BuildingInfo info = new BuildingInfo();
                // optString gives "" for an absent name, while a floor entry without "floor"
                // throws and fails the whole lookup with -1.
                info.setBuildName(b.optString("build_name"));
                List<Floor> floors = new ArrayList<>();
                JSONArray array = b.optJSONArray("floors");
                // A reply without a floors array yields an empty list, not null; e.g.
                // {"build_name":"A"} gives name A and zero floors.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject f = array.getJSONObject(i);
                    floors.add(new Floor(f.getString("floor"), f.optString("description")));
                }
                info.setFloors(floors);
                detail.setBuild(info);
            }
            // Set last, so a parse failure anywhere above leaves -1 rather than 0.
            detail.setError_code(code);
        } catch (Exception e) {
            // The building then stays null.
            detail.setError_code(-1);
        }
        return detail;
    }
}
