package com.solrotro.libnar.widget.festival;

import android.content.Context;
import android.widget.ImageView;

import com.solrotro.libnar.R;

/**
 * Festival decoration shown in the AR screen's festival layer.
 */
public class ChildrenDay extends ImageView {

    /**
     * For creation in code only; with no AttributeSet constructor, XML cannot inflate it.
     */
    public ChildrenDay(Context context) {
        super(context);
        setImageResource(R.drawable.rtm_ar_festival_children);
    }
}
