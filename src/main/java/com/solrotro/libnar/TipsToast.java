/*
 * Inflates a layout holding an icon and a text, fills both and shows it as a short toast centred
 * on the screen. The overload that takes a string resource resolves it and delegates.
 */
package com.solrotro.libnar;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen showing an icon and a text.
 */
public class TipsToast {

    public static void showTips(Context context, int iconRes, int textRes) {
        showTips(context, iconRes, context.getString(textRes));
    }

    public static void showTips(Context context, int iconRes, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tips_toast_lay, null);
        ((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.tips_text)).setText(text);
        // The toast gets the application context, while the view above was inflated with the
        // caller's context and its theme.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
