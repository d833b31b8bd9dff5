package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.widget.ImageView;

import com.solrotro.libnar.R;

/**
 * Festival decoration shown in the AR screen's festival layer.
 */
public class NationalDay extends ImageView {

    /**
     * For creation in code only; with no AttributeSet constructor, XML cannot inflate it.
     */
    public NationalDay(Context context) {
        super(context);
        setImageResource(R.drawable.rtm_ar_festival_national);
    }
}
