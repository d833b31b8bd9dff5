/*
 * Points sdk.server at a port nothing listens on and checks that fetchTours gives its callback
 * error_msg "error" and no point list. The result is read right after the call, so the callback
 * must already have run.
 */
package com.veltara.mapkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private final ToursData[] fetched = new ToursData[1];

    @Test
    public void fetchToursWithNoServerGivesError() throws Exception {
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("sdk.server", "http://127.0.0.1:" + free.getLocalPort());
        Api.fetchTours("860100010020300001", null, null, new ToursCallBack() {
            @Override
            public void onFetched(ToursData data) {
                fetched[0] = data;
            }
        });
        assertEquals("error", fetched[0].getError_msg());
        assertNull(fetched[0].getPointlist());
    }
}
