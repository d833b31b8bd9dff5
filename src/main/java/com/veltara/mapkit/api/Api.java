/*
 * Fetches a building's guided-tour points from a remote endpoint and hands them to a
 * caller-supplied callback as a ToursData. fetchTours reads the API key from the XunluMap
 * singleton, bundles it with the request parameters into a ToursCall, and starts it through
 * RMAsyncTask. ToursCall's onCallBackStart posts the JSON request and parses the reply into
 * ToursData, and onCallBackFinish passes that object on to the callback. JSON and number-format
 * failures become error code -1 inside the result, so the callback receives data rather than an
 * exception.
 */
package com.veltara.mapkit.api;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.solrotro.libnar.entity.TourPOI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据API
 */
public class Api {

    /**
     * Endpoint that receives the POSTed JSON body; its reply is parsed in
     * ToursCall.onCallBackStart.
     */
    private final static String AHOST = "https://lbsapi.example/lbs_api/v1/guided_tours";

    /**
     * 参观者路线
     *
     * @param buildId    建筑物id
     * @param floor      楼层ID
     * @param location   位置
     * @param callBack   回调
     */
    public static void fetchTours(String buildId, String floor, Location location, ToursCallBack callBack) {
        // The key is read from the XunluMap singleton on every call and sent as the request's
        // "key" field.
        String appKey = XunluMap.getInstance().getApiKey();
        // RMAsyncTask decides which thread does the work and when onCallBackFinish runs; this
        // method only builds the ToursCall and starts it.
        new RMAsyncTask(new ToursCall(appKey, buildId, floor, location, callBack)).run();
    }

    private static class ToursCall implements RMCallBack {

        private String appKey;
        private Location location;
        private String buildId;
        private String floor;
        private ToursCallBack callBack;

        public ToursCall(String appKey, String buildId, String floor,
                         Location location, ToursCallBack callBack) {
            this.appKey = appKey;
            this.buildId = buildId;
            this.floor = floor;
            this.location = location;
            this.callBack = callBack;
        }

        @Override
        public Object onCallBackStart(Object... params) {
            // The result starts with error code -1, "error" as its message and no point list, and
            // that is what the callback gets when the request fails, the reply is "net_error" or
            // the JSON is malformed.
            ToursData data = new ToursData();
            data.setError_code(-1);
            data.setError_msg("error");
            try {
                JSONObject value = new JSONObject();
                value.put("key", appKey);
                value.put("buildid", buildId);
                // Floor and x/y are optional and added only when non-null, while key and buildid
                // are always put.
                if (floor != null) {
                    value.put("floor", floor);
                }
                if (location != null) {
                    value.put("x", location.getX());
                    value.put("y", location.getY());
                }
                String result = RMHttpUtil.postConnection(AHOST, value.toString());
                if (result != null && !"net_error".equals(result)) {
                    JSONObject resultobj = new JSONObject(result);
                    JSONObject errorobj = resultobj.getJSONObject("result");
                    // error_code arrives as a string; a non-numeric value counts as malformed.
                    data.setError_code(Integer.parseInt(errorobj.getString("error_code")));
                    data.setError_msg(errorobj.getString("error_msg"));
                    // Points are parsed only for error code 0; any other code reaches the callback
                    // with the server's code and message and no point list. A reply without
                    // "pointlist" gives an empty list, not null.
                    if (data.getError_code() == 0) {
                        ArrayList<TourPOI> list = new ArrayList<TourPOI>();
                        if (resultobj.has("pointlist")) {
                            JSONArray array = resultobj.getJSONArray("pointlist");
                            for (int i = 0; i < array.length(); i++) {
                                TourPOI point = new TourPOI();
                                JSONObject pointobj = array.getJSONObject(i);
                                // poi_no, build_id, floor, x, y and order are required per point.
                                // If any one is missing, the whole parse aborts with error code -1
                                // and the points collected so far are discarded.
                                point.setPoiNO(pointobj.getInt("poi_no"));
                                point.setBuildId(pointobj.getString("build_id"));
                                point.setFloor(pointobj.getString("floor"));
                                if (pointobj.has("poi_name")) {
                                    point.setName(pointobj.getString("poi_name"));
                                }
                                // x and y arrive as strings, e.g. "12.5" becomes 12.5f; a
                                // non-numeric value throws and lands in the catch below.
                                point.setX(Float.parseFloat(pointobj.getString("x")));
                                point.setY(Float.parseFloat(pointobj.getString("y")));
                                point.setOrder(pointobj.getString("order"));
                                list.add(point);
                            }
                        }
                        // holiday is optional and stays unset when the reply lacks it.
                        if (resultobj.has("holiday")) {
                            data.setHoliday(resultobj.getString("holiday"));
                        }
                        data.setPointlist(list);
                    }
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // Only the code is reset, so a failure after error_msg was read leaves the
                // server's message beside -1 instead of "error".
                data.setError_code(-1);
            }
            return data;
        }

        @Override
        public void onCallBackFinish(Object result) {
            // The cast expects the ToursData returned by onCallBackStart, and nothing is delivered
            // when no callback was given.
            if (callBack != null) {
                callBack.onFetched((ToursData) result);
            }
        }

    }
}
