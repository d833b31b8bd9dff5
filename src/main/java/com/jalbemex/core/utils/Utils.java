/*
 * Android helpers: dp2px rounds to the nearest pixel through the +0.5, e.g. 10 dp at density 1.5
 * gives 15; isBluetoothEnable is false when there is no adapter.
 */
package com.jalbemex.core.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
