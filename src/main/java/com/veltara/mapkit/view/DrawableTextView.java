/*
 * A TextView that turns a finger release over its left or right compound drawable into a callback.
 * The left zone is checked before the right one, so it wins if the two overlap on a narrow view. A
 * hit consumes the event and skips the normal TextView handling. With no listeners set, every
 * touch goes straight to the TextView.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class DrawableTextView extends TextView {

    private OnDrawableLeftListener onDrawableLeftListener;
    private OnDrawableRightListener onDrawableRightListener;

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is checked; the touch x and the bounds are both measured from the
        // view's own left edge.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onDrawableLeftListener != null) {
                // Index 0 of the compound drawables is the left drawable and index 2 the right
                // one.
                Drawable drawableLeft = getCompoundDrawables()[0];
                // Example: with total left padding 40 and a drawable 24 wide, any release at x ≤
                // 64 counts as a left-drawable tap.
                if (drawableLeft != null && event.getX() <= (getTotalPaddingLeft()
                        + drawableLeft.getBounds().width())) {
                    onDrawableLeftListener.onDrawableLeftClick();
                    // Returning true keeps this release from the default TextView handling.
                    return true;
                }
            }
            if (onDrawableRightListener != null) {
                Drawable drawableRight = getCompoundDrawables()[2];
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
