/*
 * Lays out an AR overlay in which places around the user appear as item views, each placed by its
 * bearing and distance. In navigation mode it instead shows a single station or arrived marker for
 * the route node. Sensor angle changes post a delayed message to a weakly held handler, which
 * calls drawTerminusPoi in navigation mode and drawAroundPois otherwise. Both draw methods read
 * the latest location, map angle and sensor angle from fields. The width spans a 60 degree field,
 * so bearings from -30 to 30 map linearly across the screen. Tapping an item sets doLock, which
 * pauses redraws and POI updates until the fan pad of action views is dismissed or an action is
 * clicked.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.libnar.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 自定义AR模式View
 */
public class RtmArLayout extends ViewGroup {
    private static final int MSG_UPDATE_DRAW = 1;
    /**
     * Distance below which drawTerminusPoi treats a node whose action exceeds 3 as reached; being
     * public static, a change applies to every instance.
     */
    public static float LIMIT_DISTANCE = 8.0f;

    /**
     * Outer edge of the distance band shown in browse mode: drawAroundPois keeps POIs whose
     * truncated distance lies in [endRadius - 30, endRadius], so the default 30 shows distances 0
     * to 30.
     */
    private int endRadius = 30;// AR  滑动距离（选择范围）
    private RouteNode routeNode;// 路线
    /**
     * padding
     */
    private int pTop = 0;
    private int pBottom = 0;

    private boolean isInNaviMode = false;// 是否在导航模式

    private List<POI> recmdPois = new CopyOnWriteArrayList<>();// 配置的必现推荐商家

    private List<POI> mAroundPois = new CopyOnWriteArrayList<>();// 传进来的

    private List<RtmArItemView> items = new CopyOnWriteArrayList<>();// 在显示的view

    private boolean isDrawing = false;
    /**
     * Set while an item is selected; it blocks sensor-driven redraws, setAroundPois and
     * drawAroundPois until unselect or an action click clears it.
     */
    private boolean doLock = false;

    private double mMapDegree;// 地图
    /**
     * Stored as an int, so fractional sensor changes neither update it nor trigger a redraw.
     */
    private int mSensorDegree;          //陀螺仪传感器角度

    private RMLocation rmLocation;         //定位信息

    private Handler mRenderingHandler;  // 利用Handler来刷新界面
    private RtmArItemView selected = null;    //被选择
    private RtmArrivedView arrivedView = null;

    private OnTermAngleChangedCallBack onAngleChange;
    private RtmStationView transitingView;

    // rtmfanspad
    private RtmFansPad rtmFansPad;

    public int getMPaddingTop() {
        return pTop;
    }

    public int getMPaddingBottom() {
        return pBottom;
    }

    public RtmArLayout(Context context) {
        this(context, null);
    }

    public RtmArLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmArLayout(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RtmArLayout);
        pTop = typedArray.getDimensionPixelSize(R.styleable.RtmArLayout_paddingTop, 0);
        pBottom = typedArray.getDimensionPixelSize(R.styleable.RtmArLayout_paddingBottom, 0);
        typedArray.recycle();

        // 展示菜单
        rtmFansPad = new RtmFansPad(getContext(), 42);// dp
        rtmFansPad.setBackgroundColor(Color.parseColor("#66222222"));
        rtmFansPad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the anchor stops the pad's animation before unselect detaches the pad
                // and releases the lock.
                rtmFansPad.setPosition(null);
                unselect();
            }
        });

        // The handler holds this view weakly, so pending redraw messages do not keep a discarded
        // layout reachable.
        mRenderingHandler = new WRHandler(this);
    }

    public void setOnTermAngleChangedCallBack(OnTermAngleChangedCallBack onTermAngleChanged) {
        this.onAngleChange = onTermAngleChanged;
    }

    private OnActionClickCallBack callBack;

    public void setOnActionClickCallBack(OnActionClickCallBack callBack) {
        this.callBack = callBack;
    }

    public void setEndRadius(int endRadius) {
        this.endRadius = endRadius;
    }

    public void setRouteNode(RouteNode routeNode) {
        this.routeNode = routeNode;
    }

    public void addActionView(RtmActionView v) {
        if (v != null) {

            v.setOnClickCallBack(new RtmActionView.OnClickCallBack() {
                @Override
                public void onClick(String tag) {
                    rtmFansPad.setPosition(null);
                    removeView(rtmFansPad);

                    // Closing the pad and releasing the lock lets sensor redraws resume; the
                    // callback receives the POI of the item that opened the pad and the clicked
                    // view's tag.
                    doLock = false;
                    if (selected != null) {
                        selected.setChecked(false);
                        if (callBack != null) {
                            callBack.onActionClick(selected.getPoi(),tag);
                        }
                    }

                }
            });

            rtmFansPad.addView(v);
        }

    }

    /**
     * 更新地图角度
     */
    public synchronized void setMapAngle(float degree) {
        mMapDegree = degree;
    }

    /**
     * 更新传感器角度
     */
    public synchronized void updateSensorDegree(float sensorAngle) {
        // Compares truncated values, so 45.2 followed by 45.9 counts as one angle and posts no
        // redraw.
        if (mSensorDegree != (int) sensorAngle) {
            mSensorDegree = (int) sensorAngle;
            if (!doLock) {
                // The draw runs later on the handler's looper; each change posts its own message,
                // and none is posted while an item is selected.
                mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 10);
            }

        }
    }

    /** 为了适应不同的屏宽 60° 且包含两侧刻度 所以放大缩小 */
    private int width, height, wper, hper;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.width = w;
        this.height = h;
        // Pixels per degree of the 60 degree field; for a width of 1080, wper is 18, so a bearing
        // of 10 lands at x = (30 - 10) * 18 = 360.
        wper = width / 60;
        // Splits the padded height into 30 distance steps matching the 30-unit band; with height
        // 1800 and paddings 100 and 200, hper is 50.
        hper = (height - getMPaddingTop() - getMPaddingBottom()) / 30;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 布局
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = super.getChildCount();

        for (int i = 0; i < count; i++) {
            final View view = super.getChildAt(i);
            if (view instanceof RtmArItemView) {
                RtmArItemView icon = (RtmArItemView) getChildAt(i);
                int iw = icon.getMeasuredWidth();
                int ih = icon.getMeasuredHeight();
                // Caches the bottom-right corner so selected() can build the item's rectangle for
                // the fan pad; the item is centred on its position.
                icon.setRbPosition(icon.getPosition().x + iw / 2, icon.getPosition().y + ih / 2);
                icon.layout(icon.getPosition().x - iw / 2, icon.getPosition().y - ih / 2, icon.getRbPosition().x,
                        icon.getRbPosition().y);
            } else if (view instanceof RtmArrivedView) {
                RtmArrivedView arrived = (RtmArrivedView) getChildAt(i);
                int iw = arrived.getMeasuredWidth();
                int ih = arrived.getMeasuredHeight();
                // Vertical middle of the padded area, the same y that drawTransiting gives the
                // station view; the arrived view is centred here in both directions.
                int rp = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;

                arrived.layout(getWidth() / 2 - iw / 2, rp - ih / 2, getWidth() / 2 + iw / 2, rp + ih / 2);
            } else if (view instanceof RtmStationView) {
                RtmStationView station = (RtmStationView) getChildAt(i);
                int iw = station.getMeasuredWidth();
                int ih = station.getMeasuredHeight();

                station.layout(station.getPosition().x - iw / 2, station.getPosition().y - ih / 2,
                        station.getPosition().x + iw / 2, station.getPosition().y + ih / 2);
            } else {
                // 其他view铺满整个布局
                view.layout(0, 0, getWidth(), getHeight());
            }

        }
    }

    /**
     * 进入导航
     */
    public void enterNavi() {
        isInNaviMode = true;
        // After this first message, further navigation redraws come from updateSensorDegree.
        mRenderingHandler.sendEmptyMessageDelayed(MSG_UPDATE_DRAW, 4);
    }

    /**
     * 退出导航
     */
    public void exitNavi() {
        // Removes every child, including an open fan pad, so browse mode restarts with no items.
        removeAllViews();
        items.clear();
        isInNaviMode = false;
        transitingView = null;
        arrivedView = null;
    }

    /**
     * 推荐商家
     */
    public synchronized void setRecmdPois(List<POI> recmds) {
        recmdPois.clear();
        recmdPois.addAll(recmds);
    }

    /**
     * 设置周边设施数据
     */
    public synchronized void setAroundPois(List<POI> pois) {
        // Incoming lists are dropped, not queued, while a draw is running or an item is selected;
        // the next call after the lock is released supplies fresh data.
        if (isDrawing || doLock) {
            return;
        }

        mAroundPois.clear();
        mAroundPois.addAll(pois);
        // Redraws at once on the calling thread rather than through the handler; nothing is drawn
        // until updateLocation has supplied a location.
        drawAroundPois();
    }

    /**
     * 更新定位信息
     */
    public void updateLocation(RMLocation loc) {
        rmLocation = loc;
    }

    /**
     * Switches to the arrived state: clears browse items and any station view, then shows one
     * arrived view built from the route node.
     */
    private void drawArrived() {
        if (!items.isEmpty()) {
            removeAllViews();
            items.clear();
        }

        if (transitingView != null) {
            removeView(transitingView);
            transitingView = null;
        }

        // Reports 0 as the terminus direction once arrived.
        if (onAngleChange != null) {
            onAngleChange.onTermAngleChanged(0);
        }

        if (arrivedView == null) {
            // Requires routeNode to be set; the arrived view is built once and kept until
            // drawTransiting or exitNavi drops it.
            arrivedView = new RtmArrivedView(getContext(), new POI(routeNode.getBuildingId(), routeNode.getFloor(),
                    routeNode.getNearPoiName(), routeNode.getX(), routeNode.getY()));

            addView(arrivedView);
        }

    }

    /**
     * 中转站
     */
    public void drawTransiting() {
        if (!items.isEmpty()) {
            removeAllViews();
            items.clear();
        }
        if (arrivedView != null) {
            removeView(arrivedView);
            arrivedView = null;
        }

        // Requires rmLocation and routeNode to be set; drawTerminusPoi checks both before calling
        // here.
        float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y,
                routeNode.getX(), routeNode.getY());
        if (onAngleChange != null) {
            // Reports (360 - angle) % 360, e.g. an angle of 10 gives 350 and an angle of -20 gives
            // 20.
            onAngleChange.onTermAngleChanged((-angle + 30 + 330) % 360);
        }
        // Same linear mapping as for POIs; a bearing outside -30..30 places the station beyond a
        // screen edge instead of hiding it.
        int screenX = (int) ((30 - angle) * wper);
        float distance = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());

        int screenY = getMPaddingTop() + (height - getMPaddingTop() - getMPaddingBottom()) / 2;

        if (transitingView == null) {
            transitingView = new RtmStationView(getContext(), routeNode, new Point(screenX, screenY));
            transitingView.setDistance(distance);
            addView(transitingView);
        } else {
            transitingView.setRouteNode(routeNode);
            transitingView.setPosition(new Point(screenX, screenY));
            transitingView.setDistance(distance);
            requestLayout();
        }

    }

    /**
     * 终点设施和中转站
     */
    public void drawTerminusPoi() {
        if (routeNode != null && rmLocation != null) {
            // Only nodes with action above 3 can count as arrived; any other node shows the
            // station view however close it is.
            if (routeNode.getAction() > 3) {
                float distance = RMathUtils.distance(rmLocation.x, rmLocation.y, routeNode.getX(), routeNode.getY());
                if (distance < LIMIT_DISTANCE) {
                    // to 终点已到达
                    drawArrived();
                } else {
                    // to 中转站
                    drawTransiting();
                }
            } else {
                // to 中转站
                drawTransiting();
            }
        }
    }

    /**
     * 周边非推荐item管理
     */
    private synchronized void drawAroundPois() {
        // 刷新非推荐商家view
        // do移除不在用户可见范围的item
        if (!doLock && rmLocation != null) {

            // Flags the pass so setAroundPois ignores new lists until it ends.
            isDrawing = true;
            for (RtmArItemView view : items) {
                float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y,
                        view.getPoi().getX(), view.getPoi().getY());
                int dis = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, view.getPoi().getX(), view.getPoi().getY());
                // An item stays only while its bearing is strictly inside the 60 degree field and
                // its truncated distance is within the band, e.g. with endRadius 30 a POI at
                // distance 31 is removed.
                if (angle < 30f && angle > -30f && dis <= endRadius && dis >= endRadius - 30) {
                } else {
                    // Removing during iteration works because items is copy-on-write: the loop
                    // walks the snapshot taken when it started.
                    removeView(view);
                    items.remove(view);
                }
            }

            // do展示传入的Pois
            for (POI poi : mAroundPois) {
                float angle = getLocAndPoiIncludedAngle(mSensorDegree, mMapDegree, rmLocation.x, rmLocation.y,
                        poi.getX(), poi.getY());
                int dis = (int) RMathUtils.distance(rmLocation.x, rmLocation.y, poi.getX(), poi.getY());
                if (angle < 30f && angle > -30f && dis <= endRadius && dis >= endRadius - 30) {

                    int screenX = (int) ((30 - angle) * wper);
                    // Nearer POIs sit lower: with height 1800, pBottom 200, hper 50 and endRadius
                    // 30, a POI at distance 10 gets y = 1800 - 200 - 500 - 50 = 1050, and one at
                    // distance 0 gets 1550.
                    int screenY = height - pBottom - hper * (int) (dis - (endRadius - 30)) - hper;

                    // Recommended status comes from equals() against the configured list, so it
                    // depends on how POI defines equality.
                    boolean isRecmd = false;
                    for (POI p : recmdPois) {
                        if (p.equals(poi)) {
                            isRecmd = true;
                            break;
                        }
                    }

                    // An existing item for an equal POI is restyled and moved rather than
                    // recreated, which keeps its click listener and checked state.
                    boolean isExist = false;
                    Iterator<RtmArItemView> iterator = items.iterator();
                    while (iterator.hasNext()) {
                        RtmArItemView itemView = iterator.next();
                        POI viewPoi = itemView.getPoi();
                        if (viewPoi.equals(poi)) {
                            isExist = true;

                            if (isRecmd) {
                                itemView.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                            itemView.setBackgroundResource(R.drawable.rtm_ar_item_orange_selector);
                            } else {

                                itemView.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                                itemView.setBackgroundResource(R.drawable.rtm_ar_item_black_selector);
                            }
                            itemView.setPosition(new Point(screenX, screenY));
                            itemView.updateDistance(dis);
                            break;

                        }

                    }
                    if (!isExist) {
                        final RtmArItemView itemView = new RtmArItemView(getContext(), poi, dis, new Point(screenX, screenY));
                        if (isRecmd) {
                            itemView.setIcon(R.drawable.rtm_ar_ic_poi_recmd);
                            itemView.setBackgroundResource(R.drawable.rtm_ar_item_orange_selector);
                        } else {
                            itemView.setIcon(R.drawable.rtm_ar_ic_poi_shangpu);
                            itemView.setBackgroundResource(R.drawable.rtm_ar_item_black_selector);
                        }
                        itemView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Ignores taps on an item that is already checked; otherwise the
                                // item becomes the selection and the fan pad opens around it.
                                if (!itemView.isChecked()) {
                                    itemView.setChecked(true);
                                    selected = itemView;
                                    selected();
                                }
                            }
                        });
                        addView(itemView);
                        items.add(itemView);
                    } else {
                        // Moved items only have their stored position changed, so a layout pass is
                        // needed to apply it.
                        requestLayout();
                    }

                }

            }

            isDrawing = false;
        }

    }

    /**
     * 点击item之后
     */
    private void selected() {
        // Locking first stops redraws from moving or removing the item while the pad is open.
        doLock = true;
        removeView(selected);
        addView(rtmFansPad);
        addView(selected);// 将当前点击的item放在最上层
        // The anchor runs from the item's centre minus half its size to the bottom-right corner
        // cached in onLayout.
        Rect rect = new Rect(selected.getPosition().x - selected.getWidth() / 2, selected.getPosition().y
                - selected.getHeight() / 2, selected.getRbPosition().x, selected.getRbPosition().y);
        rtmFansPad.setPosition(rect);
    }

    /**
     * 取消选择
     */
    private void unselect() {
        // Expects a current selection; it is reached from the pad's click handler after selected()
        // opened the pad.
        removeView(rtmFansPad);
        selected.setChecked(false);
        selected = null;
        doLock = false;

    }

    /**
     * 计算两点间夹角
     */
    public static float getLocAndPoiIncludedAngle(double sensorangle, double mapdegree, float locx, float locy, float px,
            float py) {
        // Compares x signed but y by absolute value; when x values or absolute y values are equal,
        // no branch below matches and the POI bearing stays 0.
        float abslocx = Math.abs(locx);
        float abslocy = Math.abs(locy);
        float abspx = Math.abs(px);
        float abspy = Math.abs(py);
        float delx = Math.abs(abslocx - abspx);
        float dely = Math.abs(abslocy - abspy);
        double q = Math.atan(dely / delx);
        double poidegree = 0.0;
        // Converts radians with 180 / 3.14, so 45 degrees becomes about 45.02; e.g. location (0,
        // 0) and POI (10, 10) take the second branch and give 135.02.
        if (locx > px && abslocy > abspy) {
            poidegree = 270.0 + q * (180 / 3.14);// 第四象限
        } else if (locx < px && abslocy < abspy) {
            poidegree = 90.0 + q * (180 / 3.14);// 第二象限
        } else if (locx < px && abslocy > abspy) {
            poidegree = 90.0 - q * (180 / 3.14);// 第一象限
        } else if (locx > px && abslocy < abspy) {
            poidegree = 270.0 - q * (180 / 3.14);// 第三象限
        }
        // With sensor 100, map 0 and POI bearing 135.02, the result is -35.02, just outside the
        // visible field.
        double degree = sensorangle + mapdegree - poidegree;

        // Applies one 360 correction at most: sensor 350, map 0 and bearing 20 give 330, returned
        // as -30, while -305 is returned unchanged.
        if (degree <= -310) {
            degree += 360;
        } else if (degree >= 310) {
            degree -= 360;
        }

        return (float) degree;
    }

    /**
     * Handler's no-argument constructor binds it to the looper of the thread that creates the
     * layout, so redraws run there.
     */
    static class WRHandler extends Handler {

        WeakReference<RtmArLayout> mWeakReference;

        WRHandler(RtmArLayout lay) {
            mWeakReference = new WeakReference<RtmArLayout>(lay);
        }

        @Override
        public void handleMessage(Message msg) {
            RtmArLayout lay = mWeakReference.get();

            // Drops messages once the layout has been garbage collected.
            if (lay == null || lay.getContext() == null) {
                return;
            }
            // 绘制
            if (lay.isInNaviMode) {
                lay.drawTerminusPoi();
            } else {
                lay.drawAroundPois();
            }
        }

    }

    /**
     * 终点方向角度
     */
    public interface OnTermAngleChangedCallBack {
        /**
         * Receives 0 when arrived and (360 - bearing) % 360 while heading to a station.
         */
        public void onTermAngleChanged(float angle);
    }

    /**
     * 执行选择点的tag操作
     */
    public interface OnActionClickCallBack {
        /**
         * 点击的POI和对应的tag
         */
        public void onActionClick(POI poi, String tag);
    }

}
