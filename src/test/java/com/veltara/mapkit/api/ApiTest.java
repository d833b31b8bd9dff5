package com.veltara.mapkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalbemex.core.model.Location;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private StandInServer server;
    private final ToursData[] got = new ToursData[1];
    private final ToursCallBack cb = new ToursCallBack() {
        @Override
        public void onFetched(ToursData data) {
            got[0] = data;
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchToursGivesTourPointsInOrderAndHoliday() {
        Api.fetchTours("860100010020300001", "F1", new Location(5, 6), cb);
        assertEquals(0, got[0].getError_code());
        assertEquals("3", got[0].getHoliday());
        String s = "";
        for (TourPOI p : got[0].getPointlist()) {
            s += p.getPoiNO() + " " + p.getBuildId() + " " + p.getFloor() + " " + p.getName() + " "
                    + p.getX() + " " + p.getY() + " " + p.getOrder() + ";";
        }
        assertEquals("101 860100010020300001 B1 美食街 25.0 15.0 1;"
                + "203 860100010020300001 F1 西西弗书店 80.0 45.0 2;"
                + "301 860100010020300001 F2 儿童乐园 20.0 45.0 3;", s);
    }

    @Test
    public void fetchToursUnknownBuildingAndNoServer() throws Exception {
        Api.fetchTours("123", null, null, cb);
        assertEquals(404, got[0].getError_code());
        assertEquals("unknown building 123", got[0].getError_msg());
        assertNull(got[0].getPointlist());

        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("sdk.server", "http://127.0.0.1:" + free.getLocalPort());
        Api.fetchTours("860100010020300001", null, null, cb);
        assertEquals("error", got[0].getError_msg());
        assertNull(got[0].getPointlist());
    }
}
