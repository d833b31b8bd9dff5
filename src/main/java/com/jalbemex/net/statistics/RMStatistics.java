/*
 * Turns an event into JSON with Gson and posts it as the body to one fixed statistics endpoint,
 * starting a new thread for each call. The reply's result.error_code decides whether a refusal is
 * logged.
 */
package com.jalbemex.net.statistics;

import android.util.Log;

import com.google.gson.Gson;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.net.statistics.entity.RQBaseEntity;

import org.json.JSONObject;

/**
 * Sends statistics events (every field of the event object, subclass fields included) off the
 * main thread; a failure is only logged.
 */
public class RMStatistics {
    private final static String AHOST = "https://lbsapi.example/lbs_api/v1/statistics";

    public static void statistics(RQBaseEntity entity) {
        // The event is serialized on the caller's thread, before the worker thread starts.
        final String body = new Gson().toJson(entity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RMHttpUtil.postConnection(AHOST, body);
                try {
                    // A reply that isn't JSON, or lacks result or error_code, throws into the
                    // catch below. Any code other than the string "0" is logged as a refusal.
                    String code = new JSONObject(result).getJSONObject("result").getString("error_code");
                    if (!"0".equals(code)) {
                        Log.w("RMStatistics", "statistics refused: " + result);
                    }
                } catch (Exception e) {
                    Log.w("RMStatistics", "statistics failed: " + result);
                }
            }
        }).start();
    }
}
