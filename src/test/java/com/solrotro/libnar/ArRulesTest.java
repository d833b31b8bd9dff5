package com.solrotro.libnar;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.utils.AngleFilter;
import com.solrotro.libnar.widget.RtmActionView;
import com.solrotro.libnar.widget.RtmArItemView;
import com.solrotro.libnar.widget.RtmArLayout;
import com.solrotro.libnar.widget.RtmFansPad;
import com.solrotro.libnar.widget.RtmHTouchBar;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArRulesTest {
    private static final String BUILDING_ID = "860100010040500017";
    private Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void angleFromHeadingMapAndBearing() {
        // Each row holds six inputs and then the expected angle. Rows 6 and 7 share the last four
        // inputs: 20 plus 30.5 gives 50.5, and 340 gives -20, one full turn less. Row 4 expects
        // -224.98, so results are not folded into a single half-turn.
        float[][] cases = {{0, 0, 0, 10, 10, 0, -44.98f}, {0, 0, 0, -10, 10, 0, -44.98f}, {0, 0, 0, 0, 10, 10, -135.02f},
                {0, 0, 10, 0, 0, 10, -224.98f}, {0, 0, 10, 10, 0, 0, 44.98f}, {20, 30.5f, 5, 5, 5, 0, 50.5f},
                {340, 0, 5, 5, 5, 0, -20}};
        for (float[] row : cases) {
            assertEquals(row[6], RtmArLayout.getLocAndPoiIncludedAngle(row[0], row[1], row[2], row[3], row[4], row[5]), .01f);
        }
    }

    @Test
    public void headingMeanWrapsAcrossThePiSeam() {
        AngleFilter filter = new AngleFilter();
        // 3.1 and -3.1 rad lie on either side of the pi seam. A plain mean would be 0, but the
        // circular mean must be pi in magnitude.
        filter.add(3.1f);
        filter.add(-3.1f);
        assertEquals(Math.PI, Math.abs(filter.average()), 1e-3);
        for (int i = 0; i < 10; i++) {
            filter.add(1f);
        }
        // After ten readings of 1 the mean is 1 within 1e-4, so the two earlier readings no longer
        // count.
        assertEquals(1f, filter.average(), 1e-4);
    }

    private String labels(RtmArLayout layout) {
        String labels = "";
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RtmArItemView) {
                RtmArItemView item = (RtmArItemView) layout.getChildAt(i);
                // Each entry is the name, the distance text, @x,y of the label's position, and *
                // when the label carries the recommended icon.
                labels += item.getPoi().getName() + ((TextView) item.findViewById(R.id.dis)).getText() + "@" + item.getPosition().x + ","
                        + item.getPosition().y + (shadowOf(((ImageView) item.findViewById(R.id.cls)).getDrawable())
                        .getCreatedFromResId() == R.drawable.rtm_ar_ic_poi_recmd ? "*;" : ";");
            }
        }
        return labels;
    }

    @Test
    public void labelsWithinThirtyDegreesAndTheBand() {
        RtmArLayout lay = new RtmArLayout(host);
        host.setContentView(lay);
        shadowOf(Looper.getMainLooper()).idle();
        RMLocation loc = new RMLocation();
        loc.setX(50);
        loc.setY(50);
        lay.updateLocation(loc);
        List<POI> pois = Arrays.asList(new POI(BUILDING_ID, "F1", 1, "A", 55, 30), new POI(BUILDING_ID, "F1", 2, "B", 50, 25),
                new POI(BUILDING_ID, "F1", 3, "C", 70, 45), new POI(BUILDING_ID, "F1", 4, "D", 50, 10),
                new POI(BUILDING_ID, "F1", 5, "E", 50, 45), new POI(BUILDING_ID, "F1", 6, "F", 30, 52));
        // The recommended entry matches B only in building, floor and number 2, not in name or
        // coordinates, yet B is starred.
        lay.setRecmdPois(Arrays.asList(new POI(BUILDING_ID, "F1", 2, "b", 0, 0)));
        lay.setAroundPois(pois);
        // 320 x 470 px: 5 px a degree, 15 px a metre of the band
        assertEquals("A20米@219,155;B25米@150,80*;E5米@150,380;", labels(lay));
        lay.setEndRadius(45);
        lay.setAroundPois(pois);
        // With end radius 45 the band moves outward: A at 20 m now sits at 380, B at 305 and D at
        // 40 m at 80, while E drops out.
        assertEquals("A20米@219,380;B25米@150,305*;D40米@150,80;", labels(lay));
        lay.updateSensorDegree(-90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Facing -90 leaves only F, at offset (-20, 2). That is about 5.7 degrees to the left, so
        // x = 150 - 29 = 121.
        assertEquals("F20米@121,380;", labels(lay));
    }

    @Test
    public void dragSetsProgressOnRelease() {
        RtmHTouchBar bar = new RtmHTouchBar(host);
        host.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        final List<Integer> got = new ArrayList<>();
        bar.setOnPorgessChangedListener(new RtmHTouchBar.OnPorgessChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                got.add(progress);
            }
        });
        int width = bar.getWidth();
        int[][] drags = {{width / 2, width / 2 + 15}, {0, width / 2}, {width / 2, width + 50}, {width / 2, -50}, {0, width / 2}};
        for (int[] drag : drags) {
            if (got.size() == 4) bar.setMax(120);
            for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, drag[0]}, {MotionEvent.ACTION_MOVE, drag[1]}, {MotionEvent.ACTION_UP, drag[1]}}) {
                bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 5, 0));
            }
        }
        // Each gesture reports one value. From progress 30, a half-width drag lands at the
        // midpoint: 65 of 30..100, and after setMax(120), 75 of 30..120. Drags past either edge
        // clamp at 100 and 30.
        assertEquals(Arrays.asList(30, 65, 100, 30, 75), got);
    }

    @Test
    public void fanOpensAwayFromTheScreenEdge() {
        String centres = "";
        // For counts 2 and 3, one anchor is centred near x 230 and one near x 50. The fan opens to
        // the left of the first anchor and to the right of the second.
        for (int count = 2; count <= 3; count++) {
            for (Rect anchor : new Rect[]{new Rect(200, 200, 260, 240), new Rect(20, 200, 80, 240)}) {
                RtmFansPad pad = new RtmFansPad(host, 42);
                for (int i = 0; i < count; i++) pad.addView(new RtmActionView(host, "a" + i));
                host.setContentView(pad);
                pad.setPosition(anchor);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                for (int i = 0; i < count; i++) {
                    View child = pad.getChildAt(i);
                    centres += (child.getLeft() + 21) + "," + (child.getTop() + 21) + " ";
                }
                centres += "| ";
            }
        }
        // the anchor's centre +/- 22 px, then 83 px out at 150/210 or -30/30 degrees, 135/180/225 or -45/0/45
        assertEquals("149,262 149,178 | 130,178 130,262 | 162,279 138,220 162,160 | 117,160 142,220 117,279 | ", centres);
    }

    @Test
    public void timeTextOfTheRoute() throws Exception {
        StandInServer server = TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA);
        ArHomeActivity activity = Robolectric.buildActivity(ArHomeActivity.class,
                new Intent().putExtra("buildId", BUILDING_ID).putExtra("floor", "F1")).setup().get();
        final MapView map = activity.findViewById(R.id.v_map);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.isLoadOver();
            }
        });
        RMLocation loc = new RMLocation();
        loc.setBuildID(BUILDING_ID);
        loc.setFloor("F1");
        loc.setX(10);
        loc.setY(-10);
        // Gives the activity a current position on F1 without going through positioning.
        activity.onReceiveLocation(loc);
        String text = "";
        for (float distance : new float[]{50, 144, 71.9f}) {
            map.getRouterLayer().planNavigation(new POI(BUILDING_ID, "F1", 9, "X", 10, 10 + distance));
            shadowOf(Looper.getMainLooper()).idle();
            text += ((TextView) activity.findViewById(R.id.v_time)).getText() + ";";
        }
        // metres / 1.2 / 60 rounded to 0.1 minute, shown in whole seconds below one minute
        assertEquals("全程50.0米，约42秒;全程144.0米，约2分钟;全程71.9米，约1分钟;", text);
        // A destination in another building cannot be planned and raises the failure toast.
        map.getRouterLayer().planNavigation(new POI("860100010020300001", "F1", 9, "X", 10, 10));
        assertEquals("路线规划失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_text)).getText());
        server.stop();
    }
}
