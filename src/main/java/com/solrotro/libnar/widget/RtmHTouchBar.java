/*
 * Draws a horizontal slider: a rounded track, a two-tone circular knob, the current value above
 * the knob, and the min and max values at the track ends. The constructor reads sizes and colours
 * from styled attributes and then builds the paints. onSizeChanged works out the track span from
 * the width. onTouchEvent moves the knob and maps its x to an integer progress. The listener
 * receives the progress only when the finger lifts, not while dragging.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrotro.libnar.R;

//水平移动bar
public class RtmHTouchBar extends View {

    /**
     * Track paint, whose stroke width is barWidth; the round cap gives the line rounded ends.
     */
    private Paint mPaint;
    /**
     * Distance from the top of a text line to its baseline (ascent plus leading), used as the y of
     * the value drawn above the knob.
     */
    private int baseline = 0;
    private Paint textPaint;//文字画笔
    private float textHeight = 0;//文字高度

    private int height;
    private int width;

    /**
     * The hbar_width attribute overrides this default, and the constructor derives the knob radius
     * and the padding from it.
     */
    private float barWidth = 40;//滚动条宽，为画笔宽，
    /**
     * The constructor replaces this with barWidth / 2 + knobRadius, e.g. 20 + 40 = 60 at the
     * default bar width of 40.
     */
    private float padding = 30f;
    /**
     * Usable knob travel in pixels, set in onSizeChanged; it is the divisor when mapping knob x to
     * progress.
     */
    private float trackLength = 0;//滚动条长度

    private Paint knobPaint;//滚动画笔
    private float knobRadius = 10;//滚动颗宽半径

    private float textSize = 40;//文字大小
    /**
     * Width of the text bounds of "00000" at textSize, kept clear on each side of the track so the
     * min and max labels fit.
     */
    private float minWidth = 0;//可计算
    private int barColor = Color.parseColor("#66222222");
    private int sliderInnerColor = Color.parseColor("#26C3C3");
    private int sliderOuterColor = Color.parseColor("#82FAFF");
    private int textColor = Color.WHITE;

    //        attrs.xml 中 format 常用参数： reference|color|boolean|dimension|float|string|integer|fraction
    private int max = 100;
    private int min = 30;
    /**
     * Touch-down point; a move is acted on only once the finger is more than 15 px horizontally
     * from it.
     */
    private PointF down = new PointF();
    private OnPorgessChangedListener listener;

    public RtmHTouchBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each getter below falls back to the field's current default when its attribute is
        // absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RtmHTouchBar, defStyleAttr, 0);
        barWidth = ta.getDimension(R.styleable.RtmHTouchBar_hbar_width, barWidth);
        textSize = ta.getDimension(R.styleable.RtmHTouchBar_htextSize, textSize);

        barColor = ta.getColor(R.styleable.RtmHTouchBar_hbar_color, barColor);
        sliderInnerColor = ta.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_inner, sliderInnerColor);
        sliderOuterColor = ta.getColor(R.styleable.RtmHTouchBar_hbar_color_slider_outer, sliderOuterColor);

        textColor = ta.getColor(R.styleable.RtmHTouchBar_htextColor, textColor);
        ta.recycle();

        // Must follow the attribute reads, because the paints take barWidth, barColor, textSize
        // and textColor when they are created.
        init();
        // knobRadius and padding are set after init(), so knobPaint's stroke width keeps the
        // default 10 while later drawing uses knobRadius equal to barWidth.
        knobRadius = barWidth;
        padding = barWidth / 2 + knobRadius;
    }

    public RtmHTouchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RtmHTouchBar(Context context) {
        this(context, null);
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(barWidth);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(barColor);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setStrokeWidth(knobRadius);
        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(Color.parseColor("#FFF100"));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        // Font-metric ascent is negative, so abs turns it into a downward offset.
        baseline = Math.abs(fm.ascent) + Math.abs(fm.leading);
        Rect baseRect = new Rect();
        String testStr = "00000";
        // A five-digit sample sets both textHeight and the label space minWidth.
        textPaint.getTextBounds(testStr, 0, testStr.length(), baseRect);
        textHeight = baseRect.height();
        minWidth = baseRect.width();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is taken as given, but the height below ignores heightMeasureSpec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Three bar widths plus one text line, e.g. 40 * 3 + 30 = 150 px with 30 px text.
        float height = barWidth * 3 + textHeight;
        setMeasuredDimension(width, Math.round(height));
    }

    private float curX = 0;//当前指针

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // Every size change puts the knob back at the left end of the track.
        curX = padding + minWidth;
        // The track runs from padding + minWidth to width - padding - minWidth, e.g. width 1000,
        // padding 60, minWidth 100 gives 680.
        trackLength = width - padding - padding - minWidth - minWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The track sits at y = textHeight + padding, leaving room above it for the value text.
        canvas.drawLine(
                padding + minWidth,
                textHeight + padding,
                width - padding - minWidth,
                textHeight + padding,
                mPaint);
        //进度条外圈
        knobPaint.setColor(sliderOuterColor);
        // The inner circle, at half this radius, is drawn over the outer one with the same paint
        // recoloured.
        canvas.drawCircle(curX, textHeight + padding,
                knobRadius,
                knobPaint);
        //进度条小球
        knobPaint.setColor(sliderInnerColor);
        canvas.drawCircle(curX, textHeight + padding,
                knobRadius / 2,
                knobPaint);
        //中间当前数值
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The alignment must be reset every frame, because the end labels below change it on the
        // shared textPaint.
        canvas.drawText("" + curProgress, curX, baseline, textPaint);
        //左边界
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("" + min, padding, textHeight + padding + baseline / 3, textPaint);
        //右边界
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText("" + max, width - padding, textHeight + padding + baseline / 3, textPaint);
    }

    public int getMax() {
        return max;
    }

    /**
     * Changes the label and later progress mapping only; the knob and curProgress are not
     * recomputed.
     */
    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        postInvalidate();
    }

    /**
     * Clamps x to the track ends so the mapped progress stays within min..max.
     */
    private void setCurX(float x) {
        curX = x;
        if (curX > width - padding - minWidth) {
            curX = width - padding - minWidth;
        }
        if (curX < padding + minWidth) {
            curX = padding + minWidth;
        }
    }

    /**
     * Starts at min, matching the knob's start at the left end.
     */
    private int curProgress = min;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the start point is recorded; returning true below keeps the move and up
                // events coming.
                down.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                float mdis = event.getX() - down.x;
                if (Math.abs(mdis) > 15) {
                    // Jumps the knob to the finger's x rather than moving it by the drag delta.
                    setCurX(event.getX());
                    // Linear map of knob x to progress, truncated: with trackLength 600, min 30,
                    // max 100, x 300 px into the track gives 300 / 600 * 70 + 30 = 65.
                    int tProgress = (int) ((curX - padding - minWidth) / trackLength * (max - min) + min);

                    if (tProgress != curProgress) {
                        curProgress = tProgress;
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP://执行
                // Fires on every up, even when the progress is unchanged or the move never passed
                // the threshold.
                if (null != listener)
                    listener.onProgressChanged(curProgress);
                break;

        }
        return true;
    }

    public void setOnPorgessChangedListener(OnPorgessChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the progress on ACTION_UP.
     */
    public interface OnPorgessChangedListener {
        void onProgressChanged(int progress);
    }
}
