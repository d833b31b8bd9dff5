package com.jalbemex.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalbemex.common.utils.RMConfig;

import java.util.UUID;

/**
 * SDK entry: holds the application context, the app key (RTMAP_KEY meta-data) and this install's
 * user id.
 */
public class XunluMap {
    private static XunluMap instance;
    private Context context;

    private XunluMap() {
    }

    public static synchronized XunluMap getInstance() {
        if (instance == null) {
            instance = new XunluMap();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held by the singleton.
        this.context = context.getApplicationContext();
    }

    /**
     * Read from meta-data on every call. Null before init or when RTMAP_KEY is absent.
     */
    public String getApiKey() {
        return context == null ? null : RMConfig.getMetaData(context, "RTMAP_KEY");
    }

    /**
     * A random id made once per install and kept in preferences; null before init.
     */
    public synchronized String getUserId() {
        if (context == null) {
            return null;
        }
        // synchronized, so two first callers cannot each create and store a different id.
        SharedPreferences sp = context.getSharedPreferences("rtmap_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences hold the id at once, so
            // later calls in this process get the same value.
            sp.edit().putString("user_id", id).apply();
        }
        return id;
    }
}
