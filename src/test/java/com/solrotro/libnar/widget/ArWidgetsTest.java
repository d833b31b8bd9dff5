/*
 * Exercises the AR widgets under Robolectric by laying them out at fixed sizes, drawing them, and
 * reading back canvas calls, child rectangles, text, drawables, layout requests or callback
 * deliveries. Only the route view test needs map data. It starts the local server, polls the main
 * looper until the map is loaded, and stops the server in a finally block. The other tests build
 * views on the fresh activity from setUp.
 */
package com.solrotro.libnar.widget;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.core.bridge.OnScreenShotCallBack;
import com.solrotro.core.callback.RTMapScreenShotCallBack;
import com.solrotro.libnar.R;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArWidgetsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Adding a size to EXACTLY builds the same spec as makeMeasureSpec while the size fits the
     * spec's size bits, so lay(v, 400, 800) measures and places v at exactly 400 by 800 from the
     * origin.
     */
    private static void lay(View view, int width, int height) {
        view.measure(EXACTLY + width, EXACTLY + height);
        view.layout(0, 0, width, height);
    }

    /**
     * Draws onto a 400 by 800 bitmap and flattens what the canvas shadow recorded: every path as
     * rounded x,y points ending in "; ", then every circle as x,y/radius. Paths always precede
     * circles regardless of draw order, and a view that draws nothing gives an empty string.
     */
    private static String drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadowCanvas = shadowOf(canvas);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < shadowCanvas.getPathPaintHistoryCount(); i++) {
            for (ShadowPath.Point point : shadowOf(shadowCanvas.getDrawnPath(i)).getPoints()) {
                text.append(Math.round(point.getX())).append(',').append(Math.round(point.getY())).append(' ');
            }
            text.append("; ");
        }
        for (int i = 0; i < shadowCanvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = shadowCanvas.getDrawnCircle(i);
            text.append(Math.round(circle.centerX)).append(',').append(Math.round(circle.centerY)).append('/').append(Math.round(circle.radius)).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void cmViewDrawsCurrentFloorRouteFromAnchor() throws Exception {
        StandInServer server = TestSupport.startServer();
        try {
            final MapView map = new MapView(activity, null);
            map.loadMap("860100010040500017", "F1");
            // loadMap finishes on other threads that post back to the main looper, so the map is
            // only usable once waitFor sees it loaded.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return map.isLoadOver();
                }
            });
            CMView cm = new CMView(activity);
            lay(cm, 400, 800);
            cm.setMapView(map);
            cm.setCenter(new Location(60, 40));
            cm.setPitch(45);
            cm.updateAngle(90);
            // The anchor matches the centre and one point is on F2. At angle 90 the expected
            // output puts alongX, 10 units along x, 167 px below the anchor at 200,967, and
            // alongY, 6 units along y, 100 px to the left at 100,800.
            NavigatePoint anchor = new NavigatePoint(60, 40, "F1"), otherFloor = new NavigatePoint(61, 40, "F2");
            NavigatePoint alongX = new NavigatePoint(70, 40, "F1"), alongY = new NavigatePoint(60, 46, "F1");
            cm.setPoints(Arrays.asList(anchor, otherFloor, alongX, alongY));
            // The F2 point is skipped and the last same-floor point gets a radius-20 circle. A
            // segment to 200,718, with a radius-40 circle there, is drawn above the anchor at
            // 200,800.
            assertEquals("200,718 200,800 ; 200,800 200,967 100,800 ; 100,800/20 200,718/40", drawn(cm));
            cm.setPoints(Arrays.asList(anchor, alongX, otherFloor));
            // With the F2 point last, the path stops at alongX and no radius-20 end circle is
            // drawn.
            assertEquals("200,718 200,800 ; 200,800 200,967 ; 200,718/40", drawn(cm));
            cm.clear();
            assertEquals("", drawn(cm));
            // At angle 0 the same 10 units along x run right, from 200,800 to 367,800, so the
            // angle rotates the route about the anchor.
            CMView northUp = new CMView(activity);
            lay(northUp, 400, 800);
            northUp.setMapView(map);
            northUp.setCenter(new Location(60, 40));
            northUp.updateAngle(0);
            northUp.setPoints(Arrays.asList(anchor, alongX));
            assertEquals("200,718 200,800 ; 200,800 367,800 ; 367,800/20 200,718/40", drawn(northUp));
        } finally {
            server.stop();
        }
    }

    @Test
    public void rotateViewTurnsImageAroundCentre() {
        RtmRotateView view = new RtmRotateView(activity);
        // Drawing before any image or size is set must not throw.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        view.setImageResource(R.drawable.rtm_ar_compass);
        lay(view, 100, 100);
        view.updatePitch(80);
        view.updateDirection(90);
        final Matrix seen = new Matrix();
        // Overriding concat captures the view's drawing transform; only the last matrix passed in
        // is kept.
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void concat(Matrix matrix) {
                seen.set(matrix);
            }
        });
        // The right-edge midpoint 100,50, turned 90 degrees about the centre 50,50, lands at
        // 50,100, and the drawable must span the whole view.
        float[] point = {100, 50};
        seen.mapPoints(point);
        assertEquals("50,100 " + new Rect(0, 0, 100, 100), Math.round(point[0]) + "," + Math.round(point[1]) + " " + view.getDrawable().getBounds());
    }

    @Test
    public void fansPadFansOneActionAndStopsWhenClosedOrDetached() {
        final List<String> layoutRequests = new ArrayList<>();
        // Counting requestLayout calls shows whether the pad keeps scheduling layout after being
        // closed or detached.
        RtmFansPad pad = new RtmFansPad(activity, 42) {
            @Override
            public void requestLayout() {
                layoutRequests.add("layout");
                super.requestLayout();
            }
        };
        View action = new View(activity);
        pad.addView(action);
        pad.setPosition(new Rect(300, 300, 400, 400));
        lay(pad, 800, 800);
        // The expected child rectangle is 42 by 42, matching the constructor argument.
        assertEquals(new Rect(301, 371, 343, 413), new Rect(action.getLeft(), action.getTop(), action.getRight(), action.getBottom()));
        // Clearing the position and letting a simulated second of looper time pass must cause no
        // layout requests; the list is emptied first so only later requests count.
        pad.setPosition(null);
        layoutRequests.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, layoutRequests.size());
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        parent.addView(pad);
        pad.setPosition(new Rect(300, 300, 400, 400));
        // Removing the pad from its parent after setPosition must likewise stop further layout
        // requests.
        parent.removeView(pad);
        layoutRequests.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, layoutRequests.size());
    }

    @Test
    public void arLayoutWaitsForAFixAndShowsLabelsAgainAfterNavigation() {
        RtmArLayout arLayer = new RtmArLayout(activity);
        lay(arLayer, 1080, 1800);
        arLayer.setRouteNode(new RouteNode(1, 7.4f, "电梯", "F1", "b", 60, 40));
        arLayer.enterNavi();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        arLayer.exitNavi();
        RMLocation here = new RMLocation();
        here.setX(35);
        here.setY(20);
        arLayer.updateLocation(here);
        List<POI> around = Arrays.asList(new POI("b", "F1", 202, "星巴克", 35, 30));
        arLayer.setAroundPois(around);
        assertEquals(1, arLayer.getChildCount());
        // Repeating exitNavi and the same POI list must still leave exactly one child, so labels
        // are neither duplicated nor dropped.
        arLayer.exitNavi();
        arLayer.setAroundPois(around);
        assertEquals(1, arLayer.getChildCount());
    }

    @Test
    public void terminusAndStationShowNameDistanceIcon() {
        POI poi = new POI("b", "F2", 302, "万达影城", 100, 55);
        RtmTerminusView terminus = new RtmTerminusView(activity, poi, 12.6f, new Point(1, 2));
        TextView name = terminus.findViewById(R.id.content), dis = terminus.findViewById(R.id.dis);
        assertEquals("万达影城 13米", name.getText() + " " + dis.getText());
        // 2.5 rounds up to 3, and setPoi(null) keeps the previous name.
        terminus.updateDistance(2.5f);
        terminus.setPoi(null);
        assertEquals("万达影城 3米", name.getText() + " " + dis.getText());
        terminus.setPoi(new POI("b", "F1", 202, "星巴克", 40, 15));
        assertEquals("星巴克", name.getText().toString());

        int[] icons = {R.drawable.rtm_ar_ic_rb_go_alone, R.drawable.rtm_ar_ic_rb_trun_right, R.drawable.rtm_ar_ic_rb_trun_left,
                R.drawable.rtm_ar_ic_rb_elevator_up, R.drawable.rtm_ar_ic_rb_elevator_down, R.drawable.rtm_ar_ic_rb_escalator_up,
                R.drawable.rtm_ar_ic_rb_escalator_down, R.drawable.rtm_ar_ic_rb_endpoint};
        RtmStationView station = new RtmStationView(activity, new RouteNode(1, 7.4f, "电梯", "F1", "b", 60, 40), new Point(0, 0));
        ImageView icon = station.findViewById(R.id.rbook);
        name = station.findViewById(R.id.content);
        dis = station.findViewById(R.id.dis);
        // type % 9 turns the last pass into type 0, and Math.min(9, 8) - 1 then selects index 7,
        // the endpoint icon also used for type 8; 12.6 m shows as 13米 each time.
        for (int type = 1; type <= 9; type++) {
            station.setRouteNode(new RouteNode(type % 9, 12.6f, "服务台" + type, "F1", "b", 20, 40));
            assertEquals(icons[Math.min(type, 8) - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("服务台" + type + " 13米", name.getText() + " " + dis.getText());
        }
        // 3.4 rounds down to 3.
        station.setDistance(3.4f);
        assertEquals("3米", dis.getText().toString());
    }

    @Test
    public void screenShotReachesRegisteredListener() {
        final List<Object> got = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RTMapScreenShotCallBack.setRTMapScreenShotCallBack(new OnScreenShotCallBack() {
            @Override
            public void onScreenShot(Bitmap bit) {
                got.add("replaced");
            }
        });
        // This second registration replaces the first, so only the bitmap must arrive, never the
        // "replaced" marker.
        RTMapScreenShotCallBack.setRTMapScreenShotCallBack(new OnScreenShotCallBack() {
            @Override
            public void onScreenShot(Bitmap bit) {
                got.add(bit);
            }
        });
        RTMapScreenShotCallBack.sendScreenShotMsg(bitmap);
        assertEquals(Arrays.asList(bitmap), got);
    }
}
