package com.jalbemex.frm.nmap;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.AngleFilter;
import com.solrotro.core.surface.RTMapRenderer;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapEngineTest {
    private static final String B = "860100010040500017";
    private StandInServer server;
    private MapView map;
    private RouteLayer route;
    private final List<String> ev = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> codes.add(m.arg1));
    private List<RouteNode> book;
    private RouteNode cur;
    private float dis;

    private void add(String e) {
        ev.add(Looper.getMainLooper().isCurrentThread() ? e : "off-main " + e);
    }

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        XunluMap.getInstance().init(RuntimeEnvironment.getApplication());
        Handlerlist.getInstance().register(handler);
        map = new MapView(RuntimeEnvironment.getApplication(), null);
        map.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            public void onMapLoadBegin() { add("begin"); }
            public void onMapLoaded(float p) { add("loaded " + p); }
            public void onMapLoadOver() { add("over"); }
            public void onMapLoadError(String m) { add("error " + m); }
        });
        route = map.getRouterLayer();
        route.setPathConstraint(true);
        route.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            public void onNavigationBegin() { add("navbegin"); }
            public void onNavigationFailed(String m) { add("failed " + m); }
            public void onNavigationStarted(float d, List<NavigatePoint> p, boolean a) { dis = d; add("started"); }
            public void onRouteBookChanged(List<RouteNode> n, RouteNode c) { book = n; cur = c; add("book"); }
            public void onPathReplaned(float d, List<NavigatePoint> p) { dis = d; add("replaned"); }
            public void onMyLocationObliqued() { add("obliqued"); }
            public void onArrived() { add("arrived"); }
            public void onNavigationFinished() { add("finished"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void load(String floor) throws Exception {
        map.loadMap(B, floor);
        TestSupport.waitFor(() -> map.isLoadOver());
        ev.clear();
    }

    private void fix(float x, float y, String floor) {
        RMLocation l = new RMLocation();
        l.setX(x);
        l.setY(y);
        l.setFloor(floor);
        l.setBuildID(B);
        map.setMyCurrentLocation(l);
    }

    private void plan(POI to) throws Exception {
        ev.clear();
        route.planNavigation(to);
        TestSupport.waitFor(() -> ev.contains("started") || ev.toString().contains("failed"));
    }

    private List<Integer> actions() {
        List<Integer> a = new ArrayList<>();
        for (RouteNode n : book) {
            a.add(n.getAction());
        }
        return a;
    }

    private static List<String> names(List<POI> pois) {
        List<String> n = new ArrayList<>();
        for (POI p : pois) {
            n.add(p.getName());
        }
        return n;
    }

    @Test
    public void floorLoadsFromDataUnknownFloorFailsAndPoisInBand() throws Exception {
        map.loadMap(B, "F1");
        assertFalse(map.isLoadOver());
        TestSupport.waitFor(() -> map.isLoadOver() && codes.contains(2));
        assertEquals(Arrays.asList("begin", "loaded 100.0", "over"), ev);
        assertEquals(Arrays.asList(1, 2), codes);
        assertEquals(B, map.getCurrentBuildId());
        assertEquals("F1", map.getCurrentFloor());
        assertEquals(120, map.getBuildLength(), 1e-3);
        assertEquals(80, map.getBuildWidth(), 1e-3);
        assertEquals(120, map.getBuildingMaxX(), 1e-3);
        assertEquals(80, map.getBuildingMaxY(), 1e-3);
        assertEquals(30.5, map.getMapAngle(), 1e-3);
        assertEquals(Arrays.asList("服务台"), names(map.findPOIsInScope(0, 30, new Location(20, 40))));
        assertEquals(Arrays.asList("星巴克", "电梯"), names(map.findPOIsInScope(30, 45, new Location(20, 40))));

        ev.clear();
        map.loadMap(B, "F9");
        TestSupport.waitFor(() -> codes.contains(905));
        assertEquals(Arrays.asList("begin", "error unknown floor F9"), ev);
        assertEquals(Arrays.asList(1, 2, 1, 905), codes);
        assertTrue(map.isLoadOver());
        assertEquals("F1", map.getCurrentFloor());
    }

    @Test
    public void routesSameFloorCrossFloorAndFailures() throws Exception {
        route.planNavigation(new POI(B, "F1", 202, "星巴克", 40, 15));
        assertEquals(Arrays.asList("navbegin", "failed no location"), ev);
        assertFalse(route.isNavigating());
        load("F1");
        fix(20, 40, "F1");

        plan(new POI(B, "F1", 202, "星巴克", 40, 15));
        assertEquals(Arrays.asList("navbegin", "started", "book"), ev);
        assertEquals(Arrays.asList(0, 8), actions());
        assertEquals("服务台", cur.getNearPoiName());
        assertEquals("星巴克", book.get(1).getNearPoiName());
        assertEquals(32.016f, dis, 1e-2);
        assertEquals(32.016f, cur.getDistance(), 1e-2);
        assertTrue(route.isNavigating() && route.hasData() && !route.isEmpty());

        plan(new POI(B, "F2", 302, "万达影城", 100, 55));
        assertEquals(Arrays.asList(0, 4, 1, 8), actions());
        RouteNode up = book.get(1), off = book.get(2);
        assertEquals(Arrays.asList("F1", 60f, 40f, "电梯", B), Arrays.asList(up.getFloor(), up.getX(), up.getY(), up.getNearPoiName(), up.getBuildingId()));
        assertEquals(Arrays.asList("F2", 60f, 40f, "电梯"), Arrays.asList(off.getFloor(), off.getX(), off.getY(), off.getNearPoiName()));
        assertEquals("F2", book.get(3).getFloor());
        assertEquals(40 + 42.720f, dis, 1e-2);
        List<NavigatePoint> ahead = route.getNavigateRoutePoints();
        assertEquals(1, ahead.size());
        assertEquals(60f, ahead.get(0).getX(), 1e-3);

        plan(new POI(B, "B1", 101, "华润万家超市", 30, 20));
        assertEquals(Arrays.asList(0, 5, 1, 8), actions());

        plan(new POI("860100010020300001", "F1", 202, "瑞幸咖啡", 35, 10));
        assertEquals("navbegin", ev.get(0));
        assertTrue(ev.get(1).startsWith("failed "));
        assertFalse(route.isNavigating());
    }

    @Test
    public void progressDeviationReplanAndArrival() throws Exception {
        load("F1");
        fix(20, 40, "F1");
        plan(new POI(B, "F1", 203, "优衣库", 95, 30));
        ev.clear();
        fix(50, 36, "F1");
        assertEquals(Arrays.asList("book"), ev);
        assertEquals(45.398f, cur.getDistance(), 1e-2);

        ev.clear();
        fix(50, 60, "F1");
        TestSupport.waitFor(() -> ev.contains("book"));
        assertEquals(Arrays.asList("obliqued", "replaned", "book"), ev);
        assertEquals(54.083f, dis, 1e-2);
        assertEquals(Arrays.asList(50f, 60f), Arrays.asList(book.get(0).getX(), book.get(0).getY()));

        ev.clear();
        fix(94, 31, "F1");
        assertEquals(Arrays.asList("arrived", "finished"), ev);
        assertFalse(route.isNavigating());
        fix(20, 40, "F1");
        assertEquals(2, ev.size());
    }

    @Test
    public void rendererGetsSurfaceSizeAndDrawsAndHeadingMeanWraps() throws Exception {
        RTMapRenderer r = map.getRenderer();
        map.layout(0, 0, 400, 300);
        assertEquals(0, r.getEngineHandle());
        load("F1");
        assertTrue(r.getEngineHandle() != 0 && r.getDataPath() != null && r.getCallbackInstance() != 0);
        assertEquals(r.getEngineHandle(), r.getMapInstance());
        assertEquals(Arrays.asList(400, 300), Arrays.asList(r.getViewWidth(), r.getViewHeight()));
        map.layout(0, 0, 200, 100);
        assertEquals(Arrays.asList(200, 100), Arrays.asList(r.getViewWidth(), r.getViewHeight()));
        map.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        map.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(2, r.getFramesDrawn());

        AngleFilter f = new AngleFilter();
        f.add(3.1f);
        f.add(-3.1f);
        assertEquals(Math.PI, Math.abs(f.average()), 1e-3);
        for (int i = 0; i < 10; i++) {
            f.add(1f);
        }
        assertEquals(1f, f.average(), 1e-4);
    }
}
