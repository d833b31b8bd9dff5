package com.veltara.mapkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.View.MeasureSpec.EXACTLY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.nmap.MapView;
import com.solrotro.libnar.ArHomeActivity;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;
import com.veltara.mapkit.receiver.JpushReceiver;
import com.veltara.mapkit.utils.Contance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final String DEF = Contance.BUILD_ID_DEFAULT, B2 = "860100010040500017";
    private static final List<String> HOT = Arrays.asList("F1", "瑞幸咖啡", "西西弗书店", "F2", "儿童乐园", "必胜客", "B1", "美食街", "便利店");
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<HomeActivity> start(Intent i) throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, i).setup();
        TestSupport.waitFor(() -> map(c.get()).isLoadOver() && rows(c.get()).size() >= 9);
        return c;
    }

    private Intent home() {
        return new Intent(app, HomeActivity.class);
    }

    private static MapView map(Activity a) {
        return a.findViewById(R.id.v_map);
    }

    private static String msg(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_message)).getText().toString();
    }

    private static List<TextView> rowNames(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_search);
        rv.measure(MeasureSpec.makeMeasureSpec(480, EXACTLY), MeasureSpec.makeMeasureSpec(4000, EXACTLY));
        rv.layout(0, 0, 480, 4000);
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (int id : new int[]{R.id.tv_ye_floor, R.id.stv_ye_name, R.id.stv_select_name}) {
                TextView t = rv.getChildAt(i).findViewById(id);
                if (t != null) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    private static List<String> rows(Activity a) {
        return rowNames(a).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    private static View row(Activity a, String name) {
        for (TextView t : rowNames(a)) {
            if (t.getText().toString().equals(name)) {
                return (View) t.getParent();
            }
        }
        throw new AssertionError(name);
    }

    private static void waitMap(Activity a, String build, String floor) throws Exception {
        TestSupport.waitFor(() -> map(a).isLoadOver() && build.equals(map(a).getCurrentBuildId())
                && floor.equals(map(a).getCurrentFloor()));
    }

    private void waitEvent(String event, String part) throws Exception {
        TestSupport.waitFor(() -> server.events().stream()
                .anyMatch(e -> e.contains("\"event\":\"" + event + "\"") && e.contains(part)));
    }

    private Intent push(String action, String text, String extra) {
        Intent i = new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.EXTRA", extra)
                .putExtra(action.endsWith("OPENED") ? "cn.jpush.android.ALERT" : "cn.jpush.android.MESSAGE", text);
        new JpushReceiver().onReceive(app, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openShowsDefaultBuildingAndSendsOpenMap() throws Exception {
        HomeActivity a = start(home()).get();
        waitMap(a, DEF, Contance.FLOOR_DEFAULT);
        waitEvent("open_map", "\"build_id\":\"" + DEF + "\",\"floor\":\"F1\"");
    }

    @Test
    public void pushOpensShowsAndForwardsOnlyWhileInFront() throws Exception {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 7500000);
        Intent opened = push("NOTIFICATION_OPENED", "大促",
                "{\"title\":\"通知\",\"buildId\":\"" + B2 + "\",\"effectiveTime\":\"" + time + "\"}");
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<HomeActivity> c = start(opened);
        HomeActivity a = c.get();
        waitMap(a, B2, "F1");
        assertTrue(HomeActivity.isForeground);
        assertEquals("通知\n大促\n2个小时前", msg(a));
        assertNull(push("MESSAGE_RECEIVED", "新消息", "{\"title\":\"标题\"}"));
        assertEquals("标题\n新消息", msg(a));
        c.pause();
        assertFalse(HomeActivity.isForeground);
        List<Intent> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(Contance.MY_BROADCAST));
        push("MESSAGE_RECEIVED", "丢弃", null);
        assertTrue(sent.isEmpty());
        c.stop().destroy();

        HomeActivity b = start(push("NOTIFICATION_OPENED", "坏的", "{oops")).get();
        waitMap(b, DEF, "F1");
        assertEquals("坏的", msg(b));
    }

    private static ViewGroup wheel(Activity a) throws Exception {
        a.findViewById(R.id.v_floor).performClick();
        ViewGroup lay = a.findViewById(R.id.lay_wheel);
        TestSupport.waitFor(() -> lay.findViewById(R.id.lv_wheel) != null);
        return lay;
    }

    private static void pick(ViewGroup lay, float from, float to) {
        View v = lay.findViewById(R.id.lv_wheel);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, to, 0));
        lay.findViewById(R.id.tv_wheel_cancle).performClick();
        assertEquals(0, lay.getChildCount());
    }

    @Test
    public void floorWheelLoadsChosenFloorAndClosesOutside() throws Exception {
        HomeActivity a = start(home()).get();
        pick(wheel(a), 0, 1000);
        waitMap(a, DEF, "B1");
        pick(wheel(a), 1000, 0);
        waitMap(a, DEF, "F2");
        ViewGroup lay = wheel(a);
        lay.findViewById(R.id.rl_dialog_bottom).performClick();
        assertEquals(0, lay.getChildCount());
        assertTrue(map(a).isLoadOver());
    }

    @Test
    public void searchHotListTypingClearAndChoosing() throws Exception {
        HomeActivity a = start(home()).get();
        assertEquals(HOT, rows(a));
        ((EditText) a.findViewById(R.id.et_clear)).setText("店");
        List<String> found = rows(a);
        assertTrue(found.size() == 2 && found.contains("西西弗书店") && found.contains("便利店"));
        Spanned s = (Spanned) ((TextView) row(a, "便利店").findViewById(R.id.stv_select_name)).getText();
        assertEquals(2, s.getSpanStart(s.getSpans(0, 3, ForegroundColorSpan.class)[0]));

        row(a, "便利店").findViewById(R.id.tv_select_set).performClick();
        Intent ar = shadowOf(app).getNextStartedActivity();
        assertEquals(ArHomeActivity.class.getName(), ar.getComponent().getClassName());
        assertEquals(DEF + " F1 便利店", ar.getStringExtra(Contance.BUILD_ID) + " " + ar.getStringExtra(Contance.FLOOR)
                + " " + ((POI) ar.getSerializableExtra("end")).getName());
        waitEvent("search_input", "便利店");
        a.findViewById(R.id.tv_clear).performClick();
        assertEquals(HOT, rows(a));
        row(a, "便利店").performClick();
        waitMap(a, DEF, "B1");
    }

    private static Intent tours(HomeActivity a) throws Exception {
        a.findViewById(R.id.v_tours).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void toursStartArWithPointsFestivalOrShowError() throws Exception {
        Intent t = tours(start(home()).get());
        assertEquals(ArHomeActivity.class.getName(), t.getComponent().getClassName());
        assertEquals(DEF + " F1 3", t.getStringExtra("buildId") + " " + t.getStringExtra("floor") + " " + t.getIntExtra("festival", 0));
        List<TourPOI> pts = t.getParcelableArrayListExtra("tourPois");
        assertEquals("美食街 西西弗书店 儿童乐园", pts.get(0).getName() + " " + pts.get(1).getName() + " " + pts.get(2).getName());
        t = tours(start(home().putExtra("buildingId", B2)).get());
        assertFalse(t.hasExtra("festival"));
        assertEquals(3, t.getParcelableArrayListExtra("tourPois").size());
        assertNull(tours(Robolectric.buildActivity(HomeActivity.class, home().putExtra("buildingId", "42")).setup().get()));
        assertEquals("unknown building 42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arButtonStartsForResultAndLoadsReturnedFloor() throws Exception {
        HomeActivity a = start(home().putExtra("floor", "F2")).get();
        waitMap(a, DEF, "F2");
        a.findViewById(R.id.v_ar).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        assertEquals(ArHomeActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(DEF + " F2", r.intent.getStringExtra(Contance.BUILD_ID) + " " + r.intent.getStringExtra(Contance.FLOOR));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent().putExtra("buildId", B2));
        assertTrue(map(a).isLoadOver());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("buildId", B2).putExtra("floor", "B1"));
        waitMap(a, B2, "B1");
    }
}
