package com.solrotro.libnar;

import static org.junit.Assert.*;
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
import com.solrotro.libnar.widget.*;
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

@RunWith(RobolectricTestRunner.class)
public class ArRulesTest {
    static final String B = "860100010040500017";
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void angleFromHeadingMapAndBearing() {
        float[][] c = {{0, 0, 0, 10, 10, 0, -44.98f}, {0, 0, 0, -10, 10, 0, -44.98f}, {0, 0, 0, 0, 10, 10, -135.02f},
                {0, 0, 10, 0, 0, 10, -224.98f}, {0, 0, 10, 10, 0, 0, 44.98f}, {20, 30.5f, 5, 5, 5, 0, 50.5f},
                {-300, 0, 0, 10, 10, 0, 15.02f}, {340, 0, 5, 5, 5, 0, -20}, {0, 0, 5, 5, 5, 5, 0}};
        for (float[] k : c) {
            assertEquals(k[6], RtmArLayout.getLocAndPoiIncludedAngle(k[0], k[1], k[2], k[3], k[4], k[5]), .01f);
        }
    }

    String labels(RtmArLayout g) {
        String s = "";
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof RtmArItemView) {
                RtmArItemView v = (RtmArItemView) g.getChildAt(i);
                s += v.getPoi().getName() + ((TextView) v.findViewById(R.id.dis)).getText() + "@" + v.getPosition().x + ","
                        + v.getPosition().y + (shadowOf(((ImageView) v.findViewById(R.id.cls)).getDrawable())
                        .getCreatedFromResId() == R.drawable.rtm_ar_ic_poi_recmd ? "*;" : ";");
            }
        }
        return s;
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
        List<POI> p = Arrays.asList(new POI(B, "F1", 1, "A", 55, 30), new POI(B, "F1", 2, "B", 50, 25),
                new POI(B, "F1", 3, "C", 70, 45), new POI(B, "F1", 4, "D", 50, 10), new POI(B, "F1", 5, "E", 50, 45), new POI(B, "F1", 6, "F", 30, 52));
        lay.setRecmdPois(Arrays.asList(new POI(B, "F1", 2, "b", 0, 0)));
        lay.setAroundPois(p);
        // 320 x 470 px: 5 px a degree, 15 px a metre of the band
        assertEquals("A20米@219,155;B25米@150,80*;E5米@150,380;", labels(lay));
        lay.setEndRadius(45);
        lay.setAroundPois(p);
        assertEquals("A20米@219,380;B25米@150,305*;D40米@150,80;", labels(lay));
        lay.updateSeneorDegree(-90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("F20米@121,380;", labels(lay));
    }

    @Test
    public void dragSetsProgressOnRelease() {
        RtmHTouchBar bar = new RtmHTouchBar(host);
        host.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> got = new ArrayList<>();
        bar.setOnPorgessChangedListener(got::add);
        int w = bar.getWidth();
        int[][] drags = {{w / 2, w / 2 + 15}, {0, w / 2}, {w / 2, w + 50}, {w / 2, -50}, {0, w / 2}};
        for (int[] d : drags) {
            if (got.size() == 4) bar.setMax(120);
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, d[0]}, {MotionEvent.ACTION_MOVE, d[1]}, {MotionEvent.ACTION_UP, d[1]}}) {
                bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 5, 0));
            }
        }
        assertEquals(Arrays.asList(30, 65, 100, 30, 75), got);
    }

    @Test
    public void fanOpensAwayFromTheScreenEdge() {
        String s = "";
        for (int n = 2; n <= 3; n++) {
            for (Rect r : new Rect[]{new Rect(200, 200, 260, 240), new Rect(20, 200, 80, 240)}) {
                RtmFansPad pad = new RtmFansPad(host, 42);
                for (int i = 0; i < n; i++) pad.addView(new RtmActionView(host, "a" + i));
                host.setContentView(pad);
                pad.setPosition(r);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                for (int i = 0; i < n; i++) {
                    View v = pad.getChildAt(i);
                    s += (v.getLeft() + 21) + "," + (v.getTop() + 21) + " ";
                }
                s += "| ";
            }
        }
        // the anchor's centre +/- 22 px, then 83 px out at 150/210 or -30/30 degrees, 135/180/225 or -45/0/45
        assertEquals("149,262 149,178 | 130,178 130,262 | 162,279 138,220 162,160 | 117,160 142,220 117,279 | ", s);
    }

    @Test
    public void timeTextOfTheRoute() throws Exception {
        StandInServer server = TestSupport.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA");
        ArHomeActivity a = Robolectric.buildActivity(ArHomeActivity.class,
                new Intent().putExtra("buildId", B).putExtra("floor", "F1")).setup().get();
        final MapView map = a.findViewById(R.id.v_map);
        TestSupport.waitFor(() -> map.isLoadOver());
        RMLocation loc = new RMLocation();
        loc.setBuildID(B);
        loc.setFloor("F1");
        loc.setX(10);
        loc.setY(-10);
        a.onReceiveLocation(loc);
        String s = "";
        for (float d : new float[]{50, 144, 71.9f, 10, 0.04f}) {
            map.getRouterLayer().planNavigation(new POI(B, "F1", 9, "X", 10, 10 + d));
            shadowOf(Looper.getMainLooper()).idle();
            s += ((TextView) a.findViewById(R.id.v_time)).getText() + ";";
        }
        // metres / 1.2 / 60 rounded to 0.1 minute, shown in whole seconds below one minute
        assertEquals("全程50.0米，约42秒;全程144.0米，约2分钟;全程71.9米，约1分钟;全程10.0米，约6秒;全程0.0米，约0秒;", s);
        map.getRouterLayer().planNavigation(new POI("860100010020300001", "F1", 9, "X", 10, 10));
        assertEquals("路线规划失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_text)).getText());
        server.stop();
    }
}
