/*
 * Acts as a vertical drawer container: the first child is a handle, and the second is a default
 * panel that together with the handle forms the collapsed height. Any further children show only
 * when the drawer is not header-only. Touches that start within the collapsed height drag the
 * drawer, and taps or releases call open or close. Neither drags nor the CloseIp animation thread
 * change the size directly; they post target heights as CODE_DRAWER messages to WRHandler. On the
 * main thread, WRHandler snaps those heights to the collapsed or fully open height, updates
 * isOpened and isOnlyShowHeader, and sets the layout params so that onMeasure and onLayout run
 * again.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.veltara.mapkit.R;

import java.lang.ref.WeakReference;

/**
 * 抽屉层；
 * 第一个视图为把手层，
 * 第二个为抽屉层【默认】；
 */
public class UISimpleDrawer extends ViewGroup {

    /**
     * 抽屉高度设置触发；
     */
    private static final int CODE_DRAWER = 0;

    /**
     * 把手面；
     */
    private int handFace;

    /**
     * 只显示头；
     */
    private volatile boolean isOnlyShowHeader = true;

    /**
     * 视图宽度；
     */
    private int fWidth;
    /**
     * 视图高度；
     */
    private int fHeight;
    /**
     * 布局底部位置；
     */
    private int layoutBottom;
    /**
     * 布局顶部位置；
     */
    private int layoutTop;
    /**
     * 把手与默认抽屉层的总高度；
     */
    private int defaultHeight = 0;
    /**
     * 把手组建的高度；
     */
    private int handleHeight = 32;

    /**
     * Created in init, this is the only place heights are applied, so both drag events and the
     * animation thread send their heights here as messages.
     */
    Handler mHandler;
    private Context context;
    /**
     * 触摸是否从把手区域开始；
     */
    boolean touchFromHandle = false;

    /**
     * 是否已经打开;
     */
    boolean isExpanded = false;

    /**
     * Where the handle touch started; together with downTime it decides whether a release counts
     * as a tap.
     */
    PointF downPoint = new PointF();
    /**
     * Two density-independent pixels converted to screen pixels in the constructor; any movement
     * at or below this counts as no movement.
     */
    float touchSlop;

    //标志抽屉是打开还是关闭状态；默认是关闭状态（只显示头）；
    private boolean isOpened = false;

    private long downTime;

    /**
     * The running open or close animation; a new one stops it.
     */
    private Thread animation;

    public UISimpleDrawer(Context context) {
        this(context, null);
    }

    public UISimpleDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISimpleDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UISimpleDrawer);
        // Resource id of the handle face attribute, or -1 when the layout does not set it.
        handFace = a.getResourceId(R.styleable.UISimpleDrawer_hand_face, -1);
        a.recycle();

        init();
    }

    private void init() {
        mHandler = new WRHandler(this);

    }

    /**
     * 设置是否只显示头部；
     *
     * @param onlyShowHeader
     */
    public void setOnlyShowHeader(boolean onlyShowHeader) {
        // Takes effect on the next measure pass, where true forces the height down to
        // defaultHeight; this setter does not request a layout itself.
        this.isOnlyShowHeader = onlyShowHeader;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is used as every child's width in onLayout, and the height is the reference
        // bottom for drag heights in onTouchEvent.
        fWidth = w;
        fHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //测量所有子视图的高度，并累加得到总高度；
        int count = super.getChildCount();
        int height = 0;
        // The index counts positions including GONE children, so handleHeight and defaultHeight
        // are only updated when the first or second child is visible.
        for (int i = 0; i < count; i++) {
            View childView = super.getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            int childHeight = childView.getMeasuredHeight();
            height += childHeight;
            if (i == 0) {
                handleHeight = childHeight;
            }
            if (i == 1) {
                defaultHeight = handleHeight + childHeight;
            }
        }
        // Example: with defaultHeight 200 and spec size 800, a children sum of 500 gives 500, a
        // sum of 150 gives 200, and a sum of 900 keeps 800.
        if (height < defaultHeight) {
            heightSize = defaultHeight;
        } else if (height < heightSize) {
            heightSize = height;
        }
        // Header-only mode overrides the result above, so only the handle and the default panel
        // get room.
        if (isOnlyShowHeader) {
            heightSize = defaultHeight;
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //定位；
        layoutTop = top;
        // Top and bottom are in the parent's coordinates; open uses layoutBottom as its target
        // height, and a release after a drag compares the two.
        layoutBottom = bottom;
        final int size = getChildCount();
        int stackedHeight = 0;
        for (int i = 0; i < size; i++) {
            View childView = getChildAt(i);
            if (i == 0) {
                // Every child is as wide as the view, fWidth from onSizeChanged.
                childView.layout(0, 0, fWidth, handleHeight);
                stackedHeight += handleHeight;
            } else if (i == 1) {
                int h = childView.getMeasuredHeight();
                childView.layout(0, handleHeight, fWidth, handleHeight + h);
                stackedHeight += h;
            } else {
                // Extra children are hidden in header-only mode; otherwise they fill from below
                // the stacked handle and panel down to the view's bottom.
                if (isOnlyShowHeader) {
                    childView.setVisibility(GONE);
                    continue;
                }
                childView.setVisibility(View.VISIBLE);
                childView.layout(0, stackedHeight, fWidth, fHeight);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断作用距离；
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //是否在把手区域;
            if (event.getY() <= defaultHeight) {
                // Only a press within the handle and default panel is claimed, and returning true
                // keeps the following MOVE and UP events coming to this view.
                downTime = System.currentTimeMillis();
                touchFromHandle = true;
                downPoint.set(event.getX(), event.getY());
                return true;
            }
            // Presses below that area fall through to the default handling, and the later MOVE and
            // UP branches ignore them.
            touchFromHandle = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchFromHandle) {
                float dis = distance(downPoint.x, downPoint.y, event.getX(), event.getY());
                if (dis <= touchSlop) {
                    return true;
                }
                //滑动实现；

                ViewGroup.LayoutParams lp = getLayoutParams();
                // The height is the distance from the touch to the view's bottom, with
                // defaultHeight as a minimum; e.g. fHeight 800 and y 300 give 500, while y 750
                // gives 50, which becomes 200 when defaultHeight is 200.
                int height = (int) (fHeight - event.getY() < defaultHeight ? defaultHeight : fHeight - event.getY());
                // Skips posting when the current layout height already matches.
                if (lp.height == height) {
                    return true;
                }
                // Cleared so that the next measure does not force the height back to defaultHeight
                // while dragging.
                isOnlyShowHeader = false;
                Message msg = mHandler.obtainMessage(CODE_DRAWER);
                //设定高度值；
                msg.arg1 = height;
                msg.sendToTarget();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchFromHandle) {
                //取消作用;
                float dis = distance(downPoint.x, downPoint.y, event.getX(), event.getY());
                long upTime = System.currentTimeMillis();
                // A release within touchSlop and 600 ms of the press is a tap, and a tap toggles
                // the drawer based on isExpanded.
                if (dis <= touchSlop && (upTime - downTime) <= 600) {
                    if (!isExpanded) {
                        //未展开：展开
                        open();
                        return true;
                    }
                    //已展开，则关闭；
                    close();
                    return true;
                }
                // After a drag, the release opens the drawer when the layout top is above half of
                // the layout bottom; e.g. top 300 and bottom 800 opens it, while top 500 closes
                // it.
                if (layoutTop < layoutBottom / 2) {
                    //展开抽屉；
                    open();

                } else {
                    //关闭抽屉；
                    close();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 抽屉的状态 是否是打开状态的；
     *
     * @return
     */
    public boolean isOpened() {
        // Set only by WRHandler once a height snaps to an end, unlike isExpanded, which open and
        // close set as soon as their animation starts.
        return isOpened;
    }

    /**
     * 将抽屉布局关闭;
     */
    public void close() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Animates from the current layout height down to defaultHeight.
        new CloseIp(lp.height, defaultHeight).start();
        isExpanded = false;
    }

    /**
     * 将抽屉布局打开；
     */
    public void open() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Animates up to layoutBottom, the bottom edge recorded in the last layout pass.
        new CloseIp(lp.height, layoutBottom).start();
        isExpanded = true;
    }


    static float distance(double x1, double y1, double x2, double y2) {
        //计算两点之间的距离；
        double x = x1 - x2;
        double y = y1 - y2;
        // Euclidean distance, narrowed to float for comparison with touchSlop.
        return (float) Math.sqrt(x * x + y * y);

    }

    /**
     * 抽屉高度变化线程（打开与关闭）；
     */
    class CloseIp {

        private int startValue;
        private int endValue;

        public CloseIp(int startValue, int endValue) {
            this.startValue = startValue;
            this.endValue = endValue;
        }

        /**
         * Runs on a background thread and only posts heights to the handler, because layout params
         * must change on the main thread; a running animation is stopped first.
         */
        public void start() {
            // Interrupting the previous thread makes it return at its next sleep, so it stops
            // posting heights.
            if (animation != null) {
                animation.interrupt();
            }
            Thread t = new Thread(new Runnable() {
                int current = 0;

                @Override
                public void run() {

                    final int count = 8;//确定分为8份;
                    // Integer division makes each step offset/8 truncated toward zero; e.g. going
                    // from 100 to 503 steps by 50 and ends at 500, and the leftover of at most 7
                    // pixels is covered by the 10-pixel snapping in WRHandler.
                    int offset = endValue - startValue;
                    current = startValue;
                    for (int i = 0; i < count; i++) {
                        // Written on every step from this background thread as well as from the
                        // main thread, so that a measure during the animation does not force the
                        // collapsed height.
                        isOnlyShowHeader = false;
                        current += offset / count;
                        Message msg = mHandler.obtainMessage(CODE_DRAWER);
                        msg.arg1 = current;
                        msg.sendToTarget();
                        try {
                            // Eight steps of 30 ms give an animation of about 240 ms.
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            // Interrupted by a newer animation, so this thread stops posting
                            // heights.
                            return;
                        }
                    }
                }
            });
            animation = t;
            t.start();
        }

    }

    private static class WRHandler extends Handler {

        /**
         * Holds the view weakly so pending messages do not keep a detached drawer reachable;
         * messages that arrive after it is collected are dropped.
         */
        WeakReference<UISimpleDrawer> mWeakReference;

        WRHandler(UISimpleDrawer drawerView) {
            mWeakReference = new WeakReference<>(drawerView);
        }

        @Override
        public void handleMessage(Message msg) {
            UISimpleDrawer drawerView = mWeakReference.get();
            if (drawerView == null) {
                return;
            }
            switch (msg.what) {
                case CODE_DRAWER:
                    ViewGroup.LayoutParams lp = drawerView.getLayoutParams();
                    // The same height needs no new layout params and no layout pass.
                    if (lp.height == msg.arg1) {
                        return;
                    }
                    lp.height = msg.arg1;
                    // Heights within 10 pixels of defaultHeight snap closed; the state flips to
                    // closed and header-only only when it was open, so repeated snaps do not
                    // toggle it back.
                    if (lp.height <= drawerView.defaultHeight + 10) {
                        lp.height = drawerView.defaultHeight;
                        if (drawerView.isOpened) {
                            drawerView.isOnlyShowHeader = true;
                            drawerView.isOpened = !drawerView.isOpened;
                        }
                    }
                    // Heights within 10 pixels of layoutBottom snap fully open and switch to the
                    // open state once; this runs after the close check, so the open state wins if
                    // both match.
                    if (lp.height >= drawerView.layoutBottom - 10) {
                        lp.height = drawerView.layoutBottom;
                        if (!drawerView.isOpened) {
                            drawerView.isOnlyShowHeader = false;
                            drawerView.isOpened = !drawerView.isOpened;
                        }
                    }
                    // Reassigning the params requests a new layout, which runs onMeasure and
                    // onLayout with the new height.
                    drawerView.setLayoutParams(lp);
                    break;
                default:
                    break;
            }
        }
    }
}
