package com.solrotro.libnar.widget;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.view.View;
import android.widget.*;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.*;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.core.callback.RTMapScreenShotCallBack;
import com.solrotro.libnar.R;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ArWidgetsTest {
    private Activity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void lay(View v, int w, int h) {
        v.measure(EXACTLY + w, EXACTLY + h);
        v.layout(0, 0, w, h);
    }

    private static String drawn(View v) {
        Canvas c = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        v.draw(c);
        ShadowCanvas sc = shadowOf(c);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sc.getPathPaintHistoryCount(); i++) {
            for (ShadowPath.Point p : shadowOf(sc.getDrawnPath(i)).getPoints()) {
                sb.append(Math.round(p.getX())).append(',').append(Math.round(p.getY())).append(' ');
            }
            sb.append("; ");
        }
        for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent e = sc.getDrawnCircle(i);
            sb.append(Math.round(e.centerX)).append(',').append(Math.round(e.centerY)).append('/').append(Math.round(e.radius)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void cmViewDrawsCurrentFloorRouteFromAnchor() throws Exception {
        StandInServer server = TestSupport.startServer();
        try {
            MapView map = new MapView(act, null);
            map.loadMap("860100010040500017", "F1");
            TestSupport.waitFor(map::isLoadOver);
            CMView cm = new CMView(act);
            lay(cm, 400, 800);
            cm.setMapView(map);
            cm.setCenter(new Location(60, 40));
            cm.setPitch(45);
            cm.updateAngle(90);
            NavigatePoint a = new NavigatePoint(60, 40, "F1"), b = new NavigatePoint(61, 40, "F2");
            NavigatePoint c = new NavigatePoint(70, 40, "F1"), d = new NavigatePoint(60, 46, "F1");
            cm.setPoints(Arrays.asList(a, b, c, d));
            assertEquals("200,718 200,800 ; 200,800 200,967 100,800 ; 100,800/20 200,718/40", drawn(cm));
            cm.setPoints(Arrays.asList(a, c, b));
            assertEquals("200,718 200,800 ; 200,800 200,967 ; 200,718/40", drawn(cm));
            cm.clear();
            assertEquals("", drawn(cm));
        } finally {
            server.stop();
        }
    }

    @Test
    public void rotateViewTurnsImageAroundCentre() {
        RtmRotateView v = new RtmRotateView(act);
        v.setImageResource(R.drawable.rtm_ar_compass);
        lay(v, 100, 100);
        v.updatePitch(80);
        v.updateDirection(90);
        Matrix seen = new Matrix();
        v.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void concat(Matrix m) {
                seen.set(m);
            }
        });
        float[] p = {100, 50};
        seen.mapPoints(p);
        assertEquals("50,100 " + new Rect(0, 0, 100, 100), Math.round(p[0]) + "," + Math.round(p[1]) + " " + v.getDrawable().getBounds());
    }

    @Test
    public void terminusAndStationShowNameDistanceIcon() {
        POI poi = new POI("b", "F2", 302, "万达影城", 100, 55);
        RtmTerminusView t = new RtmTerminusView(act, poi, 12.6f, new Point(1, 2));
        TextView name = t.findViewById(R.id.content), dis = t.findViewById(R.id.dis);
        assertEquals("万达影城 13米", name.getText() + " " + dis.getText());
        t.updateDistance(2.5f);
        t.setPoi(null);
        assertEquals("万达影城 3米", name.getText() + " " + dis.getText());
        t.setPoi(new POI("b", "F1", 202, "星巴克", 40, 15));
        assertEquals("星巴克", name.getText().toString());

        int[] icons = {R.drawable.rtm_ar_ic_rb_go_alone, R.drawable.rtm_ar_ic_rb_trun_right, R.drawable.rtm_ar_ic_rb_trun_left,
                R.drawable.rtm_ar_ic_rb_elevator_up, R.drawable.rtm_ar_ic_rb_elevator_down, R.drawable.rtm_ar_ic_rb_escalator_up,
                R.drawable.rtm_ar_ic_rb_escalator_down, R.drawable.rtm_ar_ic_rb_endpoint};
        RtmStationView s = new RtmStationView(act, new RouteNode(1, 7.4f, "电梯", "F1", "b", 60, 40), new Point(0, 0));
        ImageView icon = s.findViewById(R.id.rbook);
        name = s.findViewById(R.id.content);
        dis = s.findViewById(R.id.dis);
        for (int a = 1; a <= 9; a++) {
            s.setRouteNode(new RouteNode(a % 9, 12.6f, "服务台" + a, "F1", "b", 20, 40));
            assertEquals(icons[Math.min(a, 8) - 1], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("服务台" + a + " 13米", name.getText() + " " + dis.getText());
        }
        s.setDistance(3.4f);
        assertEquals("3米", dis.getText().toString());
    }

    @Test
    public void screenShotReachesRegisteredListener() {
        List<Object> got = new ArrayList<>();
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        RTMapScreenShotCallBack.setRTMapScreenShotCallBack(b -> got.add("replaced"));
        RTMapScreenShotCallBack.setRTMapScreenShotCallBack(got::add);
        RTMapScreenShotCallBack.sendScreenShotMsg(bmp);
        assertEquals(Arrays.asList(bmp), got);
    }
}
