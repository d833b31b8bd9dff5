package com.veltara.mapkit.utils;

import com.veltara.mapkit.model.MessageBean;

import org.json.JSONObject;

public class JsonParseUtil {
    public static boolean parseUploadInfo(String json) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing status or message, or invalid JSON, makes the result false. Only status
            // 200 counts as success.
            int statu = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (statu == 200) {
                result = true;
            } else if (statu == 415) {
                result = false;
            } else {
                result = false;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static MessageBean parsePushInfo(String json) {
        // Fields are read in order and any failure stops reading, so the bean keeps only the
        // fields before the first missing or invalid one. A null or bad json gives an empty bean.
        MessageBean m = new MessageBean();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.getString("title");
            m.setTile(title);
            String buildId = jsonObject.getString("buildId");
            m.setBuildId(buildId);
            String effectiveTime = jsonObject.getString("effectiveTime");
            m.setTime(effectiveTime);
            int poiNo = jsonObject.getInt("poiNo");
            m.setPoiNo(poiNo);
            float x = (float) jsonObject.getDouble("x");
            m.setX(x);
            float y = (float) jsonObject.getDouble("y");
            m.setY(y);
        } catch (Exception e) {
        }
        return m;
    }
}
