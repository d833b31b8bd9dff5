/*
 * Fans its child action views out in an arc beside an anchor rectangle, growing the arc's radius
 * from zero towards twice the item size. setPosition sets the anchor and starts a handler loop
 * that requests a layout every 120 ms. Each onLayout moves scaler part of the way to 4 and places
 * the children on the arc. The loop stops when scaler reaches 4, when the anchor is cleared or
 * when the pad is detached.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.jalbemex.core.utils.Utils;

public class RtmFansPad extends ViewGroup {

    /** 要显示的区间 */
    float degrees = 0;
    /**
     * Angle step between children; recomputed together with degrees on each layout.
     */
    int perDegrees = 30;
    /** 默认item的大小 */
    private int itemSize = 100;

    /** 依附的矩形区域 */
    private Rect position;

    public RtmFansPad(final Context context,int size) {
        super(context);

        // Item size in pixels; the full arc radius is twice this value.
        itemSize = Utils.dp2px(context, size);//dp
        mInterpolator = new DecelerateInterpolator();

    }

    /**
     * Animation progress from 0 to 4; children sit at a radius of radius / 4 * scaler.
     */
    private float scaler = 0f;

    /**
     * Drives the opening animation: a layout every 120 ms until scaler reaches 4, while a position
     * is set and the pad is attached.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (scaler < 4) {
                requestLayout();
                mHandler.sendEmptyMessageDelayed(1, 120L);
            }
        }
    };

    public void setPosition(Rect rect) {
        // Restarting from 0 replays the expansion each time a new anchor is set; a null rect stops
        // child layout and the animation.
        scaler = 0;
        this.position = rect;
        // Drops any pending tick so at most one loop runs.
        mHandler.removeMessages(1);
        if (rect != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(1);
    }

    public void setItemSize(int size) {
        this.itemSize = Utils.dp2px(getContext(), size);
    }

    /** 是否在屏幕左边 */
    private boolean isLeft = true;

    /**
     * 计算子view的位置
     */
    private RectF computeChildFrame(final float centerX, final float centerY, final int radius, final float degrees,
            final int childSize) {
        // Angles are in screen coordinates, where y grows downward, so 90 degrees is below the
        // centre and 180 is to its left.
        final double childCenterX = centerX + radius * Math.cos(Math.toRadians(degrees));
        final double childCenterY = centerY + radius * Math.sin(Math.toRadians(degrees));
        // Example: centre (500, 800), radius 200, angle 180 and size 100 give a child centred at
        // (300, 800), framed from (250, 750) to (350, 850).
        return new RectF((float) (childCenterX - childSize / 2), (float) (childCenterY - childSize / 2),
                (float) (childCenterX + childSize / 2), (float) (childCenterY + childSize / 2));
    }

    private DecelerateInterpolator mInterpolator;

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        if (position != null) {

            float radius = itemSize * 2;
            // Anchors within radius + 20 px of the left edge fan to the right instead, so the
            // children open towards the screen's interior.
            if (position.left < radius + 20) {
                isLeft = false;
            } else {
                isLeft = true;
            }

            int count = getChildCount();
            Point center;
            if (isLeft) {
                // The arc's centre is 22 dp inside the anchor's left edge, at its vertical middle.
                center = new Point(position.left + Utils.dp2px(getContext(), 22), position.centerY());
                if (count == 2) {
                    // Two children sit at 150 and 210 degrees, three at 135, 180 and 225, all left
                    // of the centre; the right-hand branch mirrors these around 0.
                    degrees = 150;
                    perDegrees = 60;
                } else if (count == 3) {
                    degrees = 135;
                    perDegrees = 45;
                } else {
                    degrees = 90;
                    // Fans four or more children over 180 degrees; a single child sits at the
                    // start angle.
                    perDegrees = 180 / Math.max(count - 1, 1);
                }

            } else {
                center = new Point(position.right - Utils.dp2px(getContext(), 22), position.centerY());
                if (count == 2) {
                    degrees = -30;
                    perDegrees = 60;
                } else if (count == 3) {
                    degrees = -45;
                    perDegrees = 45;
                } else {
                    degrees = -90;
                    perDegrees = 180 / Math.max(count - 1, 1);
                }

            }

            // 展开动画：scaler逐步趋近4
            scaler += (4 - scaler) * mInterpolator.getInterpolation(0.3f);

            // The steps reach 4 after about two dozen layouts, which ends the handler's 120 ms
            // cycle.
            if (scaler > 4) {
                scaler = 4;
            }

            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                float degree = degrees + perDegrees * i;

                // A DecelerateInterpolator with its default factor returns 0.51 at 0.3, so scaler
                // goes 0, 2.04, 3.04 and onwards, and the first layout uses a radius of about
                // itemSize * 1.02.
                final RectF frame = computeChildFrame(center.x, center.y, (int) (radius / 4 * scaler), degree,
                        itemSize);

                child.layout((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);

            }
        }
    }

}
