/*
 * An icon above a label that switches among three looks: normal, changed and pressed. XML supplies
 * a resource and a text color for each look. setChange records the state and applies the changed
 * or normal look, and onTouchEvent shows the pressed look on touch-down and restores the recorded
 * state on release or cancel. isSrc decides whether resources are set as image content or as
 * background, and setPress(true) turns the touch feedback off. A resource id of 0 or an empty text
 * leaves that part as it was.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltara.mapkit.R;

public class IconView extends LinearLayout {

    private ImageView icon;
    private TextView text;
    /**
     * 0 means no resource was given, and every branch skips a resource of 0.
     */
    private int srcId = 0;
    private String textStr = null;
    private int srcFocusId = 0;
    private int textNormalColor = 0;
    private int textFocusColor = 0;
    private Context context;
    private View root;
    private boolean isChange = false;
    private boolean isPress = false;
    private boolean isSrc = false;
    private int srcChangeId;
    private int textChangeColor;

    public IconView(Context context) {
        this(context, null);
    }

    public IconView(Context context, @Nullable AttributeSet attrs) {
        // init runs before the attributes are read so the icon and text exist when setChange is
        // called at the end.
        super(context, attrs);
        this.context = context;
        init();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IconView);
        srcId = ta.getResourceId(R.styleable.IconView_src, 0);
        srcChangeId = ta.getResourceId(R.styleable.IconView_src_change, 0);
        textStr = ta.getString(R.styleable.IconView_text);
        srcFocusId = ta.getResourceId(R.styleable.IconView_src_focus, 0);
        // These colors are defaults used only when the attributes are absent; the changed and
        // pressed defaults are the same.
        textNormalColor = ta.getColor(R.styleable.IconView_text_normal_color, Color.parseColor("#909090"));
        textChangeColor = ta.getColor(R.styleable.IconView_text_change_color, Color.parseColor("#e1297f"));
        textFocusColor = ta.getColor(R.styleable.IconView_text_focus_color, Color.parseColor("#e1297f"));
        boolean isFocus = ta.getBoolean(R.styleable.IconView_is_focus, false);
        // Read before setChange so the first look uses the right image-or-background mode.
        isSrc = ta.getBoolean(R.styleable.IconView_is_src, false);
        ta.recycle();
        // Applies the starting look from the is_focus attribute.
        setChange(isFocus);
    }

    private void init() {
        root = LayoutInflater.from(context).inflate(R.layout.mapkit_v_icon_lay, this, true);
        icon = root.findViewById(R.id.icon);
        text = root.findViewById(R.id.text);
    }

    public void setPress(boolean isPress){
        this.isPress = isPress;
    }

    /**
     * Affects only later updates; the current look is not redrawn until setChange runs or a touch
     * arrives.
     */
    public void setImageSrc(boolean isSrc){
        this.isSrc = isSrc;
    }

    /**
     * The text is written again on every call, so setText elsewhere on the label is overwritten.
     */
    public void setChange(boolean isChange) {
        this.isChange = isChange;
        if (isChange) {
            if (srcChangeId != 0) {
                if(isSrc) {
                    icon.setImageResource(srcChangeId);
                }else {
                    icon.setBackgroundResource(srcChangeId);
                }
            }
            if (!TextUtils.isEmpty(textStr)) {
                text.setText(textStr);
                text.setTextColor(textChangeColor);
            }
        } else {
            if (srcId != 0) {
                if(isSrc){
                    icon.setImageResource(srcId);
                }else {
                    icon.setBackgroundResource(srcId);
                }
            }
            if (!TextUtils.isEmpty(textStr)) {
                text.setText(textStr);
                text.setTextColor(textNormalColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With press feedback off, the event goes straight to the default handling and the look
        // does not change.
        if (isPress){
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (srcFocusId != 0) {
                    if(isSrc){
                        icon.setImageResource(srcFocusId);
                    }else {
                        icon.setBackgroundResource(srcFocusId);
                    }
                }
                if (!TextUtils.isEmpty(textStr)) {
                    text.setText(textStr);
                    text.setTextColor(textFocusColor);
                }
                break;
            // Release or cancel restores the look of the current state, changed or normal.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isChange) {
                    // Re-applies the changed look and skips the normal-look restore below.
                    setChange(true);
                    break;
                }
                if (srcId != 0) {
                    if(isSrc){
                        icon.setImageResource(srcId);
                    }else {
                        icon.setBackgroundResource(srcId);
                    }
                }
                if (!TextUtils.isEmpty(textStr)) {
                    text.setText(textStr);
                    text.setTextColor(textNormalColor);
                }
                break;
        }
        // The look changes never consume the event; the LinearLayout result is returned in every
        // case.
        return super.onTouchEvent(event);
    }

    /**
     * Reports the recorded state, not the temporary pressed look.
     */
    public boolean getChange() {
        return isChange;
    }
}
