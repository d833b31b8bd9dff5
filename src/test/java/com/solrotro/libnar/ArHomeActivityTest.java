package com.solrotro.libnar;

import static android.Manifest.permission.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Size;
import android.view.*;
import android.widget.*;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.utils.RMLocationListener;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.*;
import com.solrotro.libnar.widget.festival.ChildrenDay;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArHomeActivityTest implements RMLocationListener {
    static final String B = "860100010040500017", T1 = "1700F1000001", T2 = "1700F1000002", T3 = "1700F1000003";
    static final String[] ALL = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA};
    static final POI DESK = new POI(B, "F1", 201, "服务台", 20, 40);
    StandInServer server;
    Application app;
    ArHomeActivity a;
    volatile RMLocation last;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // positioning is a process-wide singleton: a fresh one for this test's application
        Field f = LocationApp.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        WifiEntity.getInstance().clearAp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void onReceiveLocation(RMLocation l) {
        last = l;
    }

    Intent in(String floor) {
        return new Intent(app, ArHomeActivity.class).putExtra("buildId", B).putExtra("floor", floor);
    }

    ArHomeActivity build(Intent i) {
        return a = Robolectric.buildActivity(ArHomeActivity.class, i).setup().get();
    }

    void start(Intent i) throws Exception {
        shadowOf(app).grantPermissions(ALL);
        final MapView map = build(i).findViewById(R.id.v_map);
        TestSupport.waitFor(() -> map.isLoadOver() && text(R.id.v_title).length() > 0);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Wifi readings (mac, rss pairs) until positioning delivers the fix x,y (x < 0: an error fix). */
    void at(float x, float y, Object... tx) throws Exception {
        List<ScanResult> l = new ArrayList<>();
        for (int i = 0; i < tx.length; i += 2) {
            ScanResult r = new ScanResult();
            r.BSSID = (String) tx[i];
            r.level = (Integer) tx[i + 1];
            l.add(r);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(l);
        LocationApp.getInstance().registerLocationListener(this);
        last = null;
        long end = System.currentTimeMillis() + 20000;
        while (last == null || (x < 0 ? last.getError() == 0 : last.getError() != 0 || Math.abs(last.getX() - x) + Math.abs(last.getY() - y) > .01f)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** The phone lying flat turns to azimuth psi (degrees). */
    void heading(double psi) {
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        double r = Math.toRadians(psi);
        float[][] v = {{0, 0, 9.81f}, {(float) (-30 * Math.sin(r)), (float) (30 * Math.cos(r)), -30}};
        for (int k = 0; k < 300; k++) {
            Sensor s = sm.getDefaultSensor(k % 2 == 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD);
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s).setValues(v[k % 2]).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** "name distance;" of each AR label. */
    String labels() {
        ViewGroup ar = a.findViewById(R.id.lay_ar);
        String s = "";
        for (int i = 0; i < ar.getChildCount(); i++) {
            View v = ar.getChildAt(i);
            if (v instanceof RtmArItemView) {
                s += ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.dis)).getText() + ";";
            }
        }
        return s;
    }

    <T extends View> T child(Class<T> c) {
        ViewGroup ar = a.findViewById(R.id.lay_ar);
        for (int i = 0; i < ar.getChildCount(); i++) {
            if (c.isInstance(ar.getChildAt(i))) return c.cast(ar.getChildAt(i));
        }
        return null;
    }

    String station() {
        return ((TextView) child(RtmStationView.class).findViewById(R.id.content)).getText().toString();
    }

    String toasts() {
        String s = "";
        for (Toast t : shadowOf(app).getShownToasts()) {
            s += ((TextView) t.getView().findViewById(R.id.tips_text)).getText() + ";";
        }
        return s;
    }

    int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensAfterPermissions() throws Exception {
        start(in("F1"));
        assertEquals("F1 星河广场", text(R.id.v_tltex) + " " + text(R.id.v_title));
        assertEquals(120, ((RtmHTouchBar) a.findViewById(R.id.touchbar)).getMax());
        TestSupport.waitFor(() -> server.events().toString().contains("\"event\":\"app_browse_ar\",\"build_id\":\"" + B + "\",\"floor\":\"F1\""));
        build(new Intent(app, ArHomeActivity.class).putExtra("buildId", B));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        shadowOf(app).denyPermissions(CAMERA);
        build(in("F1")).onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        assertEquals("Loading... 0%", text(R.id.v_loading));
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        build(in("F1")).onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, CAMERA}, new int[]{-1, 0});
        assertEquals("", text(R.id.v_loading));
    }

    @Test
    public void headingTurnsArLayerAndCompass() throws Exception {
        start(in("F1").putExtra("end", DESK));
        at(35, 20, T1, -35, T2, -85);
        heading(-170);
        assertEquals(130, child(RtmStationView.class).getPosition().x, 8);
        ShadowView compass = shadowOf((View) a.findViewById(R.id.v_compass));
        compass.clearWasInvalidated();
        heading(-150);
        assertEquals(30, child(RtmStationView.class).getPosition().x, 8);
        assertTrue(compass.wasInvalidated());
    }

    @Test
    public void nearbyPoisInAngleAndBand() throws Exception {
        start(in("F1"));
        at(35, 20, T1, -35, T2, -85);
        heading(-4);
        assertEquals("星巴克 7米;", labels());
        RtmArItemView item = child(RtmArItemView.class);
        assertEquals(R.drawable.rtm_ar_ic_poi_recmd, res((ImageView) item.findViewById(R.id.cls)));
        assertEquals(R.drawable.rtm_ar_item_orange_selector, shadowOf(item.getBackground()).getCreatedFromResId());
        at(15, 15, "0100F1000001", -40);
        heading(-14);
        assertEquals("星巴克 7米;", labels());
        View bar = a.findViewById(R.id.touchbar);
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 320}, {MotionEvent.ACTION_UP, 320}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 10, 0));
        }
        heading(-4);
        assertEquals("", labels());
        at(-1, 0, "AABBCCDDEEFF", -40);
        assertEquals(VISIBLE, vis(R.id.lay_loading));
        assertEquals("正在检测位置…", text(R.id.v_loading));
    }

    @Test
    public void navigatesToATappedLabel() throws Exception {
        start(in("F1"));
        at(35, 20, T1, -35, T2, -85);
        heading(-170);
        assertEquals("服务台 25米;", labels());
        RtmArItemView item = child(RtmArItemView.class);
        item.performClick();
        ViewGroup pad = child(RtmFansPad.class);
        assertEquals(2, pad.getChildCount());
        pad.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.solrotro.AR_ACTION_ detl " + item.getPoi(), i.getAction() + " " + i.getStringExtra("action") + " " + i.getStringExtra("poi"));
        shadowOf(app).checkActivities(true);
        item.performClick();
        pad.getChildAt(1).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        item.performClick();
        pad.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("到 F1 服务台 全程25.0米，约18秒", text(R.id.v_title) + " " + text(R.id.v_time));
        assertEquals(VISIBLE, vis(R.id.lay_comps));
        heading(-160);
        assertEquals("服务台", station());
        at(20, 30, T1, -25, T3, -75);
        assertEquals("全程10.0米，约6秒", text(R.id.v_time));
        at(100, 20, T2, -40);
        assertEquals("您已偏离路线，正在重新规划 全程82.5米，约1分钟", text(R.id.v_loading) + " " + text(R.id.v_time));
        at(20, 40, T1, -50, T3, -50);
        assertEquals("已到达目的地", text(R.id.v_time));
        assertTrue(toasts().contains("已到达目的地"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("星河广场", text(R.id.v_title));
        assertEquals(GONE, vis(R.id.lay_comps));
    }

    @Test
    public void plansToTheEndExtraOnTheFirstFix() throws Exception {
        start(in("F1").putExtra("end", DESK));
        at(35, 20, T1, -35, T2, -85);
        assertEquals("到 F1 服务台", text(R.id.v_title));
        a.findViewById(R.id.v_trbtn).performClick();
        assertEquals("星河广场", text(R.id.v_title));
        assertEquals(GONE, vis(R.id.v_trbtn));
        assertFalse(a.isFinishing());
    }

    @Test
    public void toursStopAfterStop() throws Exception {
        start(in("F1").putParcelableArrayListExtra("tourPois", new ArrayList<>(Arrays.asList(
                new TourPOI(B, "F1", 201, "服务台", 20, 40, "1"), new TourPOI(B, "F1", 205, "电梯", 60, 40, "2")))));
        at(35, 20, T1, -35, T2, -85);
        assertEquals("到 F1 服务台", text(R.id.v_title));
        at(20, 40, T1, -50, T3, -50);
        assertTrue(toasts().contains("即将到达服务台"));
        assertEquals("到 F1 电梯", text(R.id.v_title));
        at(60, 40, T1, -50, T2, -50, T3, -50, "1700F1000004", -50);
        assertEquals(VISIBLE, vis(R.id.lay_tourend));
        a.findViewById(R.id.v_iknow).performClick();
        assertEquals(GONE, vis(R.id.lay_tourend));
        a.findViewById(R.id.v_trbtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavesWithTheRouteAndSwitchesTheArrow() throws Exception {
        start(in("F1").putExtra("end", DESK));
        at(35, 20, T1, -35, T2, -85);
        heading(-170);
        assertEquals("服务台", station());
        ImageView arrow = a.findViewById(R.id.v_arrbtn);
        arrow.performClick();
        assertEquals(R.drawable.rtm_ar_ic_tb_end, res(arrow));
        at(35, 20, T1, -35, T2, -85);
        heading(-160);
        assertEquals("星巴克", station());
        a.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(B + " F1 我的位置 服务台", r.getStringExtra("buildId") + " " + r.getStringExtra("floor") + " "
                + ((POI) r.getSerializableExtra("start")).getName() + " " + ((POI) r.getSerializableExtra("end")).getName());
    }

    @Test
    public void bluetoothOffAsksToOpenIt() {
        shadowOf(app).grantPermissions(ALL);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        build(in("F1"));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        assertFalse(d.isShowing());
    }

    @Test
    public void festivalDecoration() {
        shadowOf(app).grantPermissions(ALL);
        ViewGroup f = build(in("F1").putExtra("festival", 3)).findViewById(R.id.lay_festival);
        assertEquals(1, f.getChildCount());
        assertTrue(f.getChildAt(0) instanceof ChildrenDay);
        assertEquals(0, ((ViewGroup) build(in("F1")).findViewById(R.id.lay_festival)).getChildCount());
    }

    @Test
    public void cameraPreviewOpensTheBackCamera() throws Exception {
        CameraManager cm = app.getSystemService(CameraManager.class);
        for (int f = 0; f < 2; f++) { // front 640x480, back 1280x720
            CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(CameraCharacteristics.LENS_FACING, f);
            shadowOf(c).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640 + f * 640, 480 + f * 240)).build());
            shadowOf(cm).addCamera("" + f, c);
        }
        shadowOf(app).grantPermissions(ALL);
        TextureView tv = (TextureView) ((ViewGroup) build(in("F1")).findViewById(R.id.v_camera)).getChildAt(0);
        final List<String> buffer = new ArrayList<>();
        SurfaceTexture st = new SurfaceTexture(0) {
            @Override
            public void setDefaultBufferSize(int w, int h) {
                buffer.add(w + "x" + h);
            }
        };
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 320, 470);
        TestSupport.waitFor(() -> buffer.contains("1280x720"));
    }

    @Test
    public void sdkProgressReachesTheHandler() throws Exception {
        start(in("F1"));
        build(in("F9"));
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("rtmap").toString().contains("地图下载失败"));
        String log = ShadowLog.getLogsForTag("rtmap").toString();
        assertTrue(log.contains("SDK进度码1") && log.contains("地图加载完成") && log.contains("SDK进度码905"));
    }
}
