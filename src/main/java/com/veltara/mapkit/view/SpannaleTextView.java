/*
 * A TextView that shows a text with the first case-insensitive match of a search term colored by a
 * foreground span.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class SpannaleTextView extends TextView {

    public SpannaleTextView(Context context) {
        this(context,null);
    }

    public SpannaleTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SpannaleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSpannaleText(String name,String text){
        // If either string is null or empty, nothing is set and the previous text stays.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(text)){
            String nameLow = name.toLowerCase();
            String textLow = text.toLowerCase();
            if (textLow.contains(nameLow)) {
                // Example: name "cafe" in text "Main Cafe" gives index 5 and a span from 5 to 9
                // over "Cafe". The shown text keeps its original case.
                int index = textLow.indexOf(nameLow);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_FF5151)), index, name.length() + index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setText(spannableString);
            } else {
                setText(text);
            }
        }
    }
}
