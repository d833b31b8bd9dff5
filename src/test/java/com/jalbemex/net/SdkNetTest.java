package com.jalbemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.libnar.entity.StcsArOpenEntity;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;
import com.veltara.mapkit.model.RQSearchPoiEntity;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkNetTest {
    private StandInServer server;
    private RMBuildDetail detail;
    private RMPOIs pois;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Listener results are kept only when they arrive on the main thread. */
    private void ask(String build, String floor) throws Exception {
        // Cleared first, so a value left by an earlier call cannot satisfy the wait below.
        detail = null;
        pois = null;
        RMBuildDetailUtil.requestBuildDetail(build, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail buildDetail) {
                // A result delivered on any other thread is stored as null, so the wait for
                // non-null values keeps polling and the test cannot pass.
                detail = Looper.myLooper() == Looper.getMainLooper() ? buildDetail : null;
            }
        });
        new RMRecmdPoiUtil("k").setBuildId(build).setFloor(floor).setOnSearchPoiListener(new OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs result) {
                pois = Looper.myLooper() == Looper.getMainLooper() ? result : null;
            }
        }).searchPoi();
        // Both fields are still null right after the calls return, so neither listener ran
        // synchronously inside the request methods.
        assertNull(detail);
        assertNull(pois);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail != null && pois != null;
            }
        });
    }

    @Test
    public void buildDetailAndRecommendedPoisReachListenersOnMainThread() throws Exception {
        ask("860100010040500017", "F1");
        assertEquals(0, detail.getError_code());
        assertEquals("星河广场", detail.getBuild().getBuildName());
        String text = "";
        for (Floor floor : detail.getBuild().getFloors()) {
            text += floor.getFloor() + ":" + floor.getDescription() + ";";
        }
        assertEquals("B1:地下一层 超市 停车场;F1:一层 服务台 咖啡;F2:二层 餐饮 影院;", text);
        assertEquals(0, pois.getError_code());
        text = "";
        for (POI poi : pois.getPoilist()) {
            text += poi.getPoiNO() + poi.getName() + poi.getFloor() + poi.getX() + "," + poi.getY() + ";";
        }
        assertEquals("202星巴克F140.0,15.0;203优衣库F195.0,30.0;", text);
    }

    @Test
    public void errorsArriveAsNonZeroCodes() throws Exception {
        ask("123", "F1");
        assertEquals(404, detail.getError_code());
        assertEquals(404, pois.getError_code());
        // A known building with an unknown floor still returns its detail, but the POI search
        // fails with 404 and no list.
        ask("860100010040500017", "F9");
        assertEquals(0, detail.getError_code());
        assertEquals(404, pois.getError_code());
        assertNull(pois.getPoilist());

        // Binding to port 0 takes a free port from the system, and closing it at once leaves an
        // address where most likely nothing listens. Pointing the sdk.server property there makes
        // both requests fail to connect.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("sdk.server", "http://127.0.0.1:" + free.getLocalPort());
        ask("860100010040500017", "F1");
        // A connection failure is reported as -1, with no building attached.
        assertEquals(-1, detail.getError_code());
        assertNull(detail.getBuild());
        assertEquals(-1, pois.getError_code());
    }

    @Test
    public void statisticsEventsCarrySubclassFields() throws Exception {
        RMStatistics.statistics(new StcsArOpenEntity("u1", "k", "b1", "F2", "3.5", "4.5"));
        RMStatistics.statistics(new RQSearchPoiEntity("u1", "k", "b1", "F1", "星巴克", "40.0", "15.0", 202));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.events().size() == 2;
            }
        });
        String text = "";
        // The two events may arrive in either order, so each is recognised by its event name and
        // the check below uses contains.
        for (String event : server.events()) {
            JSONObject json = new JSONObject(event);
            text += json.getString("event").equals("app_browse_ar")
                    ? "ar " + json.getString("userid") + json.getString("build_id") + json.getString("floor") + json.getString("x") + json.getString("y")
                    : "search " + json.getString("name") + json.getInt("poiNo") + json.getString("x");
            text += ";";
        }
        // The AR entity gives user u1, building b1, floor F2, x 3.5 and y 4.5. The search entity
        // gives its name, POI number 202 and x 40.0.
        assertTrue(text, text.contains("ar u1b1F23.54.5;") && text.contains("search 星巴克20240.0;"));
    }
}
