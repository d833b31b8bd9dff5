/*
 * Parses two JSON formats, an upload status and a push payload; both swallow every exception and
 * return a default instead.
 */
package com.veltara.mapkit.utils;

import com.veltara.mapkit.model.MessageBean;

import org.json.JSONObject;

public class JsonParseUtil {
    /**
     * Returns true only for status 200; "message" is read first, so a 200 reply without it, or any
     * unparsable input, returns false.
     */
    public static boolean parseUploadInfo(String json) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status == 200) {
                result = true;
            } else if (status == 415) {
                result = false;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Keys are read in order and the first missing or mistyped one stops parsing, e.g. lacking
     * "effectiveTime" keeps only title and buildId.
     */
    public static MessageBean parsePushInfo(String json) {
        MessageBean bean = new MessageBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            bean.setTitle(jsonObject.getString("title"));
            bean.setBuildId(jsonObject.getString("buildId"));
            bean.setTime(jsonObject.getString("effectiveTime"));
            bean.setPoiNo(jsonObject.getInt("poiNo"));
            bean.setX((float) jsonObject.getDouble("x"));
            bean.setY((float) jsonObject.getDouble("y"));
        } catch (Exception e) {
        }
        return bean;
    }
}
