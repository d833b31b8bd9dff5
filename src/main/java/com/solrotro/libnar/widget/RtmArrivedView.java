package com.solrotro.libnar.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.solrotro.libnar.R;

/**
 * Shown in the middle of the AR layer on arrival: the POI's name over the arrived text.
 */
public class RtmArrivedView extends LinearLayout {

    public RtmArrivedView(Context context, POI poi) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.rtm_ar_tips_bg);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        addView(text(context, poi.getName(), 18));
        addView(text(context, context.getString(R.string.ar_string_arrived), 14));
    }

    private static TextView text(Context context, String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(sp);
        tv.setTextColor(0xffffffff);
        return tv;
    }
}
