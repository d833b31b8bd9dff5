/*
 * An EditText that turns a finger release over its left or right compound drawable into a
 * callback. onTouchEvent checks the left zone first and then the right one. A hit consumes the
 * event, and anything else goes to the normal EditText handling. With no listeners set, touches
 * behave as usual.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class DrawableEditText extends EditText {

    private OnDrawableLeftListener onDrawableLeftListener;
    private OnDrawableRightListener onDrawableRightListener;

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onDrawableLeftListener != null) {
                // Compound drawables come in the order left, top, right, bottom, so index 0 is the
                // left one and index 2 the right one.
                Drawable drawableLeft = getCompoundDrawables()[0];
                // The touch x and the bounds are both measured from the view's own left edge.
                if (drawableLeft != null && event.getX() <= (getTotalPaddingLeft()
                        + drawableLeft.getBounds().width())) {
                    onDrawableLeftListener.onDrawableLeftClick();
                    // Returning true keeps this release from the default EditText handling.
                    return true;
                }
            }
            if (onDrawableRightListener != null) {
                Drawable drawableRight = getCompoundDrawables()[2];
                // Example: with width 400, total right padding 40 and a drawable 24 wide, any
                // release at x ≥ 336 counts as a right-drawable tap.
                if (drawableRight != null && event.getX() >= (getWidth() - getTotalPaddingRight()
                        - drawableRight.getBounds().width())) {
                    onDrawableRightListener.onDrawableRightClick();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnDrawableLeftListener(OnDrawableLeftListener onDrawableLeftListener) {
        this.onDrawableLeftListener = onDrawableLeftListener;
    }

    public void setOnDrawableRightListener(OnDrawableRightListener onDrawableRightListener) {
        this.onDrawableRightListener = onDrawableRightListener;
    }

}
