/*
 * Checks the floor ordering of FloorUtil.getHotList, how far JsonParseUtil.parsePushInfo gets
 * through a message, and the relative-time buckets of TimeUtil.getTimeFormatText.
 */
package com.veltara.mapkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalbemex.common.model.POI;
import com.veltara.mapkit.model.MessageBean;
import com.veltara.mapkit.model.PoiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapkitUtilsTest {

    @Test
    public void hotListPutsFFloorsNumericallyThenBFloorsEachHeaderThenItsPois() {
        List<PoiBean> pois = new ArrayList<>();
        // The expected output drops the POI with a null floor (p4), files lower-case f1 (p6) under
        // F1, puts F10 after F2 by number and lists B floors after all F floors. POIs keep their
        // input order within a floor.
        String[] floors = {"F2", "B2", "F10", "F1", null, "B1", "f1", "F2"};
        for (int i = 0; i < floors.length; i++) {
            pois.add(new PoiBean(new POI("b", floors[i], "p" + i, 0, 0), Contance.TYPE_BODY));
        }
        StringBuilder out = new StringBuilder();
        for (PoiBean bean : FloorUtil.getHotList(pois)) {
            out.append(bean.getType() == Contance.TYPE_HEAD ? bean.getFloor() : bean.getPOI().getName()).append(' ');
        }
        assertEquals("F1 p3 p6 F2 p0 p7 F10 p2 B1 p5 B2 p1 ", out.toString());
    }

    @Test
    public void pushInfoKeepsFieldsBeforeTheFirstBadOne() {
        MessageBean message = JsonParseUtil.parsePushInfo(
                "{\"title\":\"t\",\"buildId\":\"b\",\"effectiveTime\":\"e\",\"poiNo\":\"7\",\"x\":1.5,\"y\":2}");
        assertEquals("t b e", message.getTitle() + " " + message.getBuildId() + " " + message.getTime());
        // buildId is missing here, and time comes back null although effectiveTime is present, so
        // parsing stops at the first missing field and keeps only what came before it.
        message = JsonParseUtil.parsePushInfo("{\"title\":\"t\",\"effectiveTime\":\"e\"}");
        assertEquals("t", message.getTitle());
        assertNull(message.getTime());
        message = JsonParseUtil.parsePushInfo("{oops");
        assertTrue(message.getTitle() == null && message.getBuildId() == null && message.getTime() == null);
    }

    private static String ago(long ms) {
        // The extra 2000 ms in the cases below keeps each value clear of its bucket edge, since
        // the formatted time drops milliseconds.
        return TimeUtil.getTimeFormatText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - ms));
    }

    @Test
    public void timeTextBuckets() {
        long min = 60000L, hour = 60 * min, day = 24 * hour;
        assertNull(TimeUtil.getTimeFormatText(null));
        assertEquals("刚刚", ago(30000));
        assertEquals("5分钟前", ago(5 * min + 2000));
        assertEquals("3个小时前", ago(3 * hour + 2000));
        assertEquals("2天前", ago(2 * day + 2000));
        // By these cases, the switch from months to years lies between 370 and 373 days.
        assertEquals("11个月前", ago(370 * day));
        assertEquals("1年前", ago(373 * day));
        assertTrue(TimeUtil.getTimeFormatText("yesterday").matches("\\d{2}年前"));
    }
}
