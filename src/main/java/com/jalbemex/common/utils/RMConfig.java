package com.jalbemex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public class RMConfig {

    /**
     * The meta-data value for key as text, or null when the application has none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Non-string values, such as an integer key, come back through toString.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up this app's own package gives null, the same as an absent key.
            return null;
        }
    }
}
