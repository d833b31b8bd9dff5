/*
 * Drives HomeActivity end to end under Robolectric against a local server that is started before
 * each test and stopped after it. Each scenario starts the activity through start, which waits
 * until the map is loaded and the search list shows at least nine rows. It then acts through
 * clicks, touches, pushes or activity results. waitMap or waitEvent waits for the asynchronous
 * outcome: the map's building and floor, or an event body the server recorded.
 */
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
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The second building id is used in the push, tours and AR result scenarios; HOT_ROWS is the
     * hot list in display order, each floor header followed by its entries.
     */
    private static final String DEFAULT_BUILDING = Contance.BUILD_ID_DEFAULT, SECOND_BUILDING = "860100010040500017";
    private static final List<String> HOT_ROWS = Arrays.asList("F1", "瑞幸咖啡", "西西弗书店", "F2", "儿童乐园", "必胜客", "B1", "美食街", "便利店");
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

    /**
     * The nine-row threshold equals the size of HOT_ROWS, so tests begin only once the whole hot
     * list has arrived.
     */
    private ActivityController<HomeActivity> start(Intent intent) throws Exception {
        final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map(controller.get()).isLoadOver() && rows(controller.get()).size() >= 9;
            }
        });
        return controller;
    }

    private Intent home() {
        return new Intent(app, HomeActivity.class);
    }

    private static MapView map(Activity activity) {
        return activity.findViewById(R.id.v_map);
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_message)).getText().toString();
    }

    private static List<TextView> rowNames(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_search);
        // A 4000 px tall exact layout gives the RecyclerView room to bind every row as a child, so
        // getChildCount covers the whole list rather than one screenful.
        list.measure(MeasureSpec.makeMeasureSpec(480, EXACTLY), MeasureSpec.makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<TextView> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Floor headers, hot-list names and search-result names are all read; a row lacking
            // one of these ids simply adds nothing for it.
            for (int id : new int[]{R.id.tv_ye_floor, R.id.stv_ye_name, R.id.stv_select_name}) {
                TextView name = list.getChildAt(i).findViewById(id);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView name : rowNames(activity)) {
            texts.add(name.getText().toString());
        }
        return texts;
    }

    private static View row(Activity activity, String text) {
        for (TextView name : rowNames(activity)) {
            if (name.getText().toString().equals(text)) {
                // The name's parent is taken as the row, so clicks reach the row and its sibling
                // views can be found; an absent text fails with that text as the message.
                return (View) name.getParent();
            }
        }
        throw new AssertionError(text);
    }

    private static void waitMap(final Activity activity, final String build, final String floor) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the exact building and floor, not just any finished load, because the
                // map may already be loaded on a previous floor.
                return map(activity).isLoadOver() && build.equals(map(activity).getCurrentBuildId())
                        && floor.equals(map(activity).getCurrentFloor());
            }
        });
    }

    private void waitEvent(final String event, final String part) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes when any single recorded body contains both the quoted event field and
                // the fragment.
                for (String body : server.events()) {
                    if (body.contains("\"event\":\"" + event + "\"") && body.contains(part)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private Intent push(String action, String text, String extra) {
        // Opened notifications carry their text under the ALERT key, received messages under
        // MESSAGE; the JSON extra may be null or malformed.
        Intent intent = new Intent("cn.jpush.android.intent." + action).putExtra("cn.jpush.android.EXTRA", extra)
                .putExtra(action.endsWith("OPENED") ? "cn.jpush.android.ALERT" : "cn.jpush.android.MESSAGE", text);
        new JpushReceiver().onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is called directly and the main looper idled so that any activity it starts
        // is recorded; the result is null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openShowsDefaultBuildingAndSendsOpenMap() throws Exception {
        HomeActivity activity = start(home()).get();
        waitMap(activity, DEFAULT_BUILDING, Contance.FLOOR_DEFAULT);
        waitEvent("open_map", "\"build_id\":\"" + DEFAULT_BUILDING + "\",\"floor\":\"F1\"");
    }

    @Test
    public void pushOpensShowsAndForwardsOnlyWhileInFront() throws Exception {
        // 7 500 000 ms is 125 minutes, which the message shows as 2个小时前.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 7500000);
        Intent opened = push("NOTIFICATION_OPENED", "大促",
                "{\"title\":\"通知\",\"buildId\":\"" + SECOND_BUILDING + "\",\"effectiveTime\":\"" + time + "\"}");
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<HomeActivity> controller = start(opened);
        HomeActivity activity = controller.get();
        waitMap(activity, SECOND_BUILDING, "F1");
        assertTrue(HomeActivity.isForeground);
        assertEquals("通知\n大促\n2个小时前", message(activity));
        // While in front, a received message starts no activity and replaces the shown message
        // with its title and text.
        assertNull(push("MESSAGE_RECEIVED", "新消息", "{\"title\":\"标题\"}"));
        assertEquals("标题\n新消息", message(activity));
        controller.pause();
        assertFalse(HomeActivity.isForeground);
        final List<Intent> sent = new ArrayList<>();
        // The receiver is registered after pause, so it checks that a message arriving while not
        // in front is not forwarded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(Contance.MY_BROADCAST));
        push("MESSAGE_RECEIVED", "丢弃", null);
        assertTrue(sent.isEmpty());
        controller.stop().destroy();

        // Malformed JSON in the extra still opens the home screen on the default building and
        // shows just the alert text.
        HomeActivity reopened = start(push("NOTIFICATION_OPENED", "坏的", "{oops")).get();
        waitMap(reopened, DEFAULT_BUILDING, "F1");
        assertEquals("坏的", message(reopened));
    }

    /**
     * Opens the floor picker, waits for the wheel list to be inflated into lay_wheel, and returns
     * that container so callers can check that it empties.
     */
    private static ViewGroup wheel(Activity activity) throws Exception {
        activity.findViewById(R.id.v_floor).performClick();
        final ViewGroup layout = activity.findViewById(R.id.lay_wheel);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return layout.findViewById(R.id.lv_wheel) != null;
            }
        });
        return layout;
    }

    /**
     * A drag from one y to another 50 ms later scrolls the wheel; the cancel tap then closes the
     * picker, which must leave the container empty.
     */
    private static void pick(ViewGroup layout, float from, float to) {
        View wheel = layout.findViewById(R.id.lv_wheel);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, to, 0));
        layout.findViewById(R.id.tv_wheel_cancle).performClick();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void floorWheelLoadsChosenFloorAndClosesOutside() throws Exception {
        HomeActivity activity = start(home()).get();
        // Dragging down from 0 to 1000 picks B1 and dragging back up picks F2; each time the map
        // loads the chosen floor even though the picker was closed with cancel.
        pick(wheel(activity), 0, 1000);
        waitMap(activity, DEFAULT_BUILDING, "B1");
        pick(wheel(activity), 1000, 0);
        waitMap(activity, DEFAULT_BUILDING, "F2");
        ViewGroup layout = wheel(activity);
        // Tapping outside the dialog closes it and leaves the map loaded.
        layout.findViewById(R.id.rl_dialog_bottom).performClick();
        assertEquals(0, layout.getChildCount());
        assertTrue(map(activity).isLoadOver());
    }

    @Test
    public void searchHotListTypingClearAndChoosing() throws Exception {
        HomeActivity activity = start(home()).get();
        assertEquals(HOT_ROWS, rows(activity));
        ((EditText) activity.findViewById(R.id.et_clear)).setText("店");
        // Typing one character filters the hot list down to the two names that contain it.
        List<String> found = rows(activity);
        assertTrue(found.size() == 2 && found.contains("西西弗书店") && found.contains("便利店"));
        Spanned name = (Spanned) ((TextView) row(activity, "便利店").findViewById(R.id.stv_select_name)).getText();
        // The matched 店 is highlighted: in 便利店 the first colour span starts at index 2.
        assertEquals(2, name.getSpanStart(name.getSpans(0, 3, ForegroundColorSpan.class)[0]));

        // The row's set button starts the AR screen with the building, the floor and the chosen
        // POI as end, and a search_input event follows.
        row(activity, "便利店").findViewById(R.id.tv_select_set).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ArHomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DEFAULT_BUILDING + " F1 便利店", intent.getStringExtra(Contance.BUILD_ID) + " "
                + intent.getStringExtra(Contance.FLOOR) + " " + ((POI) intent.getSerializableExtra("end")).getName());
        waitEvent("search_input", "便利店");
        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals(HOT_ROWS, rows(activity));
        // Clearing restores the hot list, and tapping the hot row 便利店, listed under B1, moves the
        // map to B1.
        row(activity, "便利店").performClick();
        waitMap(activity, DEFAULT_BUILDING, "B1");
    }

    /**
     * Clicks the tours button and waits until either an activity has started or a toast has
     * appeared; returns the started intent, or null after a toast.
     */
    private static Intent tours(final HomeActivity activity) throws Exception {
        activity.findViewById(R.id.v_tours).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toursStartArWithPointsFestivalOrShowError() throws Exception {
        Intent intent = tours(start(home()).get());
        assertEquals(ArHomeActivity.class.getName(), intent.getComponent().getClassName());
        // The default building carries festival 3 and three tour POIs in this order.
        assertEquals(DEFAULT_BUILDING + " F1 3", intent.getStringExtra(Contance.BUILD_ID) + " " + intent.getStringExtra(Contance.FLOOR)
                + " " + intent.getIntExtra("festival", 0));
        List<TourPOI> points = intent.getParcelableArrayListExtra("tourPois");
        assertEquals("美食街 西西弗书店 儿童乐园", points.get(0).getName() + " " + points.get(1).getName() + " " + points.get(2).getName());
        intent = tours(start(home().putExtra("buildingId", SECOND_BUILDING)).get());
        assertFalse(intent.hasExtra("festival"));
        assertEquals(3, intent.getParcelableArrayListExtra("tourPois").size());
        // The unknown id is set up directly rather than through start, since its map and list
        // never fill; no activity starts and the error toast names the id.
        assertNull(tours(Robolectric.buildActivity(HomeActivity.class, home().putExtra("buildingId", "42")).setup().get()));
        assertEquals("unknown building 42", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arButtonStartsForResultAndLoadsReturnedFloor() throws Exception {
        HomeActivity activity = start(home().putExtra("floor", "F2")).get();
        waitMap(activity, DEFAULT_BUILDING, "F2");
        activity.findViewById(R.id.v_ar).performClick();
        // The AR button uses request code 1 and passes the current building and floor.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        assertEquals(ArHomeActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(DEFAULT_BUILDING + " F2", request.intent.getStringExtra(Contance.BUILD_ID) + " "
                + request.intent.getStringExtra(Contance.FLOOR));
        // A cancelled result carrying a buildId leaves the map loaded; the OK result with buildId
        // and floor then moves it to that building's B1.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent().putExtra("buildId", SECOND_BUILDING));
        assertTrue(map(activity).isLoadOver());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("buildId", SECOND_BUILDING).putExtra("floor", "B1"));
        waitMap(activity, SECOND_BUILDING, "B1");
    }
}
