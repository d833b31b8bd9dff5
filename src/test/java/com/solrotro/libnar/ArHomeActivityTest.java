package com.solrotro.libnar;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.utils.RMLocationListener;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.CameraCompatPreview;
import com.solrotro.libnar.widget.RtmArItemView;
import com.solrotro.libnar.widget.RtmFansPad;
import com.solrotro.libnar.widget.RtmHTouchBar;
import com.solrotro.libnar.widget.RtmStationView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArHomeActivityTest implements RMLocationListener {
    /**
     * The transmitter ids are BSSIDs fed to the Wi-Fi scan in at; the combinations used below
     * produce fixed positions such as (35, 20).
     */
    private static final String BUILDING_ID = "860100010040500017", TRANSMITTER_1 = "1700F1000001", TRANSMITTER_2 = "1700F1000002", TRANSMITTER_3 = "1700F1000003";
    private static final String[] ALL_PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA};
    /**
     * Destination passed as the end extra: the desk on F1 at (20, 40). It is 25 m from the fix
     * (35, 20), since the offsets are 15 and 20.
     */
    private static final POI DESK = new POI(BUILDING_ID, "F1", 201, "服务台", 20, 40);
    private StandInServer server;
    private Application app;
    private ArHomeActivity activity;
    private ActivityController<ArHomeActivity> controller;
    /**
     * volatile because the positioning callback may write it from another thread while at polls
     * it.
     */
    private volatile RMLocation lastLocation;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // heading finds both sensors through getDefaultSensor, so both must be registered here.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // positioning is a process-wide singleton: a fresh one for this test's application
        Field instance = LocationApp.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiEntity.getInstance().clearAp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Override
    public void onReceiveLocation(RMLocation location) {
        lastLocation = location;
    }

    private Intent intent(String floor) {
        return new Intent(app, ArHomeActivity.class).putExtra("buildId", BUILDING_ID).putExtra("floor", floor);
    }

    private ArHomeActivity build(Intent intent) {
        // setup drives create, start, resume and visible. The controller is kept so a test can run
        // pause, stop and destroy later.
        controller = Robolectric.buildActivity(ArHomeActivity.class, intent).setup();
        return activity = controller.get();
    }

    private void start(Intent intent) throws Exception {
        // Granted before the activity is built, so it is created with every permission already
        // held.
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        final MapView map = build(intent).findViewById(R.id.v_map);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready means the map has loaded and the title is non-empty; once ready, the title
                // holds the building name.
                return map.isLoadOver() && text(R.id.v_title).length() > 0;
            }
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Wifi readings (mac, rss pairs) until positioning delivers the fix x,y (x < 0: an error fix). */
    private void at(float x, float y, Object... readings) throws Exception {
        List<ScanResult> scans = new ArrayList<>();
        // Readings alternate BSSID and signal level. For example, TRANSMITTER_1, -35,
        // TRANSMITTER_2, -85 makes two scan results.
        for (int i = 0; i < readings.length; i += 2) {
            ScanResult scan = new ScanResult();
            scan.BSSID = (String) readings[i];
            scan.level = (Integer) readings[i + 1];
            scans.add(scan);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scans);
        LocationApp.getInstance().registerLocationListener(this);
        // Cleared after the scan is installed, so only a fix delivered from here on can end the
        // loop.
        lastLocation = null;
        long end = System.currentTimeMillis() + 20000;
        // With x < 0 the loop waits for any fix with a non-zero error. Otherwise it waits for an
        // error-free fix whose summed x and y distance from (x, y) is at most 0.01, so earlier or
        // intermediate fixes are skipped.
        while (lastLocation == null || (x < 0 ? lastLocation.getError() == 0
                : lastLocation.getError() != 0 || Math.abs(lastLocation.getX() - x) + Math.abs(lastLocation.getY() - y) > .01f)) {
            // Fails the test if no matching fix arrives within 20 s of wall time.
            assertTrue(System.currentTimeMillis() < end);
            // Each pass advances the main looper by 200 ms so scheduled positioning work runs,
            // then sleeps 20 ms of real time for work on other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /** The phone lying flat turns to azimuth psi (degrees). */
    private void heading(double psi) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        double radians = Math.toRadians(psi);
        // Index 0 is gravity straight along z, with the phone flat. Index 1 is a field of 30
        // pointing down whose horizontal part is rotated by psi. psi 0 gives (0, 30, -30); psi -90
        // gives (30, 0, -30).
        float[][] values = {{0, 0, 9.81f}, {(float) (-30 * Math.sin(radians)), (float) (30 * Math.cos(radians)), -30}};
        // The 300 events alternate the two sensors, 150 readings each, so every accelerometer
        // value is followed by a magnetic one.
        for (int k = 0; k < 300; k++) {
            Sensor sensor = sensorManager.getDefaultSensor(k % 2 == 0 ? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_MAGNETIC_FIELD);
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values[k % 2]).build());
        }
        // 900 ms of looper time lets work posted from the sensor callbacks run before the caller
        // reads views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }

    /** "name distance;" of each AR label. */
    private String labels() {
        ViewGroup arLayer = activity.findViewById(R.id.lay_ar);
        String labels = "";
        // Only RtmArItemView children count; the station view and fan pad that also live in lay_ar
        // are skipped.
        for (int i = 0; i < arLayer.getChildCount(); i++) {
            View label = arLayer.getChildAt(i);
            if (label instanceof RtmArItemView) {
                labels += ((TextView) label.findViewById(R.id.name)).getText() + " " + ((TextView) label.findViewById(R.id.dis)).getText() + ";";
            }
        }
        return labels;
    }

    private <T extends View> T child(Class<T> type) {
        ViewGroup arLayer = activity.findViewById(R.id.lay_ar);
        for (int i = 0; i < arLayer.getChildCount(); i++) {
            if (type.isInstance(arLayer.getChildAt(i))) return type.cast(arLayer.getChildAt(i));
        }
        return null;
    }

    private String station() {
        return ((TextView) child(RtmStationView.class).findViewById(R.id.content)).getText().toString();
    }

    private String toasts() {
        String texts = "";
        for (Toast toast : shadowOf(app).getShownToasts()) {
            // Toasts carry a custom view, so their text is read from its tips_text view.
            texts += ((TextView) toast.getView().findViewById(R.id.tips_text)).getText() + ";";
        }
        return texts;
    }

    private int drawableRes(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by type itself, so callers name the declaring
        // class, such as CameraCompatPreview for mCameraDevice.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void opensAfterPermissions() throws Exception {
        start(intent("F1"));
        assertEquals("F1 星河广场", text(R.id.v_tltex) + " " + text(R.id.v_title));
        assertEquals(120, ((RtmHTouchBar) activity.findViewById(R.id.touchbar)).getMax());
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening the screen posts an app_browse_ar event. The match needs event, build_id
                // and floor serialised next to each other in that order.
                return server.events().toString().contains("\"event\":\"app_browse_ar\",\"build_id\":\"" + BUILDING_ID + "\",\"floor\":\"F1\"");
            }
        });
        // Without a floor extra the activity finishes at once with RESULT_CANCELED.
        build(new Intent(app, ArHomeActivity.class).putExtra("buildId", BUILDING_ID));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        shadowOf(app).denyPermissions(CAMERA);
        // The permission result is delivered by hand. With only the camera denied, the loading
        // text stays "Loading... 0%". With fine location denied and the camera granted, it is
        // empty.
        build(intent("F1")).onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{PERMISSION_DENIED});
        assertEquals("Loading... 0%", text(R.id.v_loading));
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        build(intent("F1")).onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION, CAMERA}, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("", text(R.id.v_loading));
    }

    @Test
    public void headingTurnsArLayerAndCompass() throws Exception {
        start(intent("F1").putExtra("end", DESK));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        // From (35, 20), facing -170 puts the station marker near x 130. Turning 20 degrees to
        // -150 moves it to about 30, which is 5 px a degree, within 8 px.
        heading(-170);
        assertEquals(130, child(RtmStationView.class).getPosition().x, 8);
        ShadowView compass = shadowOf((View) activity.findViewById(R.id.v_compass));
        compass.clearWasInvalidated();
        heading(-150);
        assertEquals(30, child(RtmStationView.class).getPosition().x, 8);
        assertTrue(compass.wasInvalidated());
        Handler sensorHandler = (Handler) field(ArHomeActivity.class, activity, "mSensorHandler");
        Runnable compassUpdater = (Runnable) field(ArHomeActivity.class, activity, "mCompassViewUpdater");
        // After the full teardown the compass updater must no longer be queued on the sensor
        // handler. Both are read by reflection because they are non-public fields.
        controller.pause().stop().destroy();
        assertFalse(sensorHandler.hasCallbacks(compassUpdater));
    }

    @Test
    public void nearbyPoisInAngleAndBand() throws Exception {
        start(intent("F1"));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        heading(-4);
        // Facing -4 from (35, 20), only 星巴克 at (40, 15) is in view. Offsets of 5 and 5 give 7.07
        // m, shown as 7米.
        assertEquals("星巴克 7米;", labels());
        RtmArItemView item = child(RtmArItemView.class);
        // It is drawn with the recommended-POI icon and the orange background selector.
        assertEquals(R.drawable.rtm_ar_ic_poi_recmd, drawableRes((ImageView) item.findViewById(R.id.cls)));
        assertEquals(R.drawable.rtm_ar_item_orange_selector, shadowOf(item.getBackground()).getCreatedFromResId());
        // A fix at (15, 15) from another transmitter id leaves the single 7米 label unchanged after
        // turning to -14.
        at(15, 15, "0100F1000001", -40);
        heading(-14);
        assertEquals("星巴克 7米;", labels());
        View bar = activity.findViewById(R.id.touchbar);
        // A drag on the touch bar from x 100 to 320 sets a new progress on release. Afterwards the
        // same heading -4 shows no label.
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 320}, {MotionEvent.ACTION_UP, 320}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], event[1], 10, 0));
        }
        heading(-4);
        assertEquals("", labels());
        // An unknown BSSID yields an error fix, which brings back the loading overlay and its
        // message.
        at(-1, 0, "AABBCCDDEEFF", -40);
        assertEquals(VISIBLE, visibility(R.id.lay_loading));
        assertEquals("正在检测位置…", text(R.id.v_loading));
    }

    @Test
    public void navigatesToATappedLabel() throws Exception {
        start(intent("F1"));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        heading(-170);
        assertEquals("服务台 25米;", labels());
        RtmArItemView item = child(RtmArItemView.class);
        item.performClick();
        ViewGroup pad = child(RtmFansPad.class);
        // Tapping the label opens a fan pad with two actions: index 1 starts a detail intent, and
        // index 0 starts navigation.
        assertEquals(2, pad.getChildCount());
        pad.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The detail intent carries action com.solrotro.AR_ACTION_, an action extra detl, and the
        // POI's string form.
        assertEquals("com.solrotro.AR_ACTION_ detl " + item.getPoi(), started.getAction() + " " + started.getStringExtra("action") + " " + started.getStringExtra("poi"));
        // Robolectric now refuses intents that no activity resolves. The second detail tap must
        // start nothing, and no exception may escape performClick.
        shadowOf(app).checkActivities(true);
        item.performClick();
        pad.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        item.performClick();
        pad.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 25 m at 1.2 m/s is 0.347 min, rounded to 0.3 min and shown as 18 seconds.
        assertEquals("到 F1 服务台 全程25.0米，约18秒", text(R.id.v_title) + " " + text(R.id.v_time));
        assertEquals(VISIBLE, visibility(R.id.lay_comps));
        heading(-160);
        assertEquals("服务台", station());
        at(20, 30, TRANSMITTER_1, -25, TRANSMITTER_3, -75);
        // Halfway along, 10 m remain: 10 / 1.2 / 60 = 0.139, which rounds to 0.1 min, or 6
        // seconds.
        assertEquals("全程10.0米，约6秒", text(R.id.v_time));
        at(100, 20, TRANSMITTER_2, -40);
        // A fix at (100, 20) is off the route, so the overlay shows the rerouting message and the
        // new plan is 82.5 m.
        assertEquals("您已偏离路线，正在重新规划 全程82.5米，约1分钟", text(R.id.v_loading) + " " + text(R.id.v_time));
        at(20, 40, TRANSMITTER_1, -50, TRANSMITTER_3, -50);
        // Reaching the desk's own coordinates (20, 40) ends navigation with an arrival text and a
        // toast.
        assertEquals("已到达目的地", text(R.id.v_time));
        assertTrue(toasts().contains("已到达目的地"));
        // Three seconds later the screen returns to the building title, with the compass layout
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("星河广场", text(R.id.v_title));
        assertEquals(GONE, visibility(R.id.lay_comps));
    }

    @Test
    public void plansToTheEndExtraOnTheFirstFix() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma decimal separator
        try {
            start(intent("F1").putExtra("end", DESK));
            at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        } finally {
            Locale.setDefault(locale);
        }
        // This text was formatted while the German locale was active, yet it must show 25.0 with a
        // dot.
        assertEquals("到 F1 服务台 全程25.0米，约18秒", text(R.id.v_title) + " " + text(R.id.v_time));
        // The stop button ends navigation but keeps the activity, unlike after a finished tour in
        // toursStopAfterStop.
        activity.findViewById(R.id.v_trbtn).performClick();
        assertEquals("星河广场", text(R.id.v_title));
        assertEquals(GONE, visibility(R.id.v_trbtn));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void toursStopAfterStop() throws Exception {
        start(intent("F1").putParcelableArrayListExtra("tourPois", new ArrayList<>(Arrays.asList(
                new TourPOI(BUILDING_ID, "F1", 201, "服务台", 20, 40, "1"), new TourPOI(BUILDING_ID, "F1", 205, "电梯", 60, 40, "2")))));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        assertEquals("到 F1 服务台", text(R.id.v_title));
        // Arriving at the first stop toasts the coming arrival and retargets the title to the
        // second stop, 电梯 at (60, 40).
        at(20, 40, TRANSMITTER_1, -50, TRANSMITTER_3, -50);
        assertTrue(toasts().contains("即将到达服务台"));
        assertEquals("到 F1 电梯", text(R.id.v_title));
        // Reaching the last stop shows the tour-end layout. Confirming hides it, and the stop
        // button then finishes the activity.
        at(60, 40, TRANSMITTER_1, -50, TRANSMITTER_2, -50, TRANSMITTER_3, -50, "1700F1000004", -50);
        assertEquals(VISIBLE, visibility(R.id.lay_tourend));
        activity.findViewById(R.id.v_iknow).performClick();
        assertEquals(GONE, visibility(R.id.lay_tourend));
        activity.findViewById(R.id.v_trbtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavesWithTheRouteAndSwitchesTheArrow() throws Exception {
        start(intent("F1").putExtra("end", DESK));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        heading(-170);
        assertEquals("服务台", station());
        ImageView arrow = activity.findViewById(R.id.v_arrbtn);
        // The arrow's icon switches to rtm_ar_ic_tb_end. After a fresh fix and heading -160, the
        // station marker names 星巴克 instead of the desk.
        arrow.performClick();
        assertEquals(R.drawable.rtm_ar_ic_tb_end, drawableRes(arrow));
        at(35, 20, TRANSMITTER_1, -35, TRANSMITTER_2, -85);
        heading(-160);
        assertEquals("星巴克", station());
        activity.onBackPressed();
        // Back returns RESULT_OK with the building, the floor, a start named 我的位置 and the planned
        // end.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(BUILDING_ID + " F1 我的位置 服务台", result.getStringExtra("buildId") + " " + result.getStringExtra("floor") + " "
                + ((POI) result.getSerializableExtra("start")).getName() + " " + ((POI) result.getSerializableExtra("end")).getName());
    }

    @Test
    public void bluetoothOffAsksToOpenIt() {
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // With Bluetooth off, the activity shows an AlertDialog on creation. Its positive button
        // opens the Bluetooth settings screen and dismisses the dialog.
        build(intent("F1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void festivalDecoration() {
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        // festival 3 adds a single ChildrenDay view; without the extra, lay_festival stays empty.
        ViewGroup festival = build(intent("F1").putExtra("festival", 3)).findViewById(R.id.lay_festival);
        assertEquals(1, festival.getChildCount());
        assertTrue(festival.getChildAt(0) instanceof ChildrenDay);
        assertEquals(0, ((ViewGroup) build(intent("F1")).findViewById(R.id.lay_festival)).getChildCount());
    }

    @Test
    public void cameraPreviewOpensTheBackCamera() throws Exception {
        CameraManager cameraManager = app.getSystemService(CameraManager.class);
        shadowOf(app).grantPermissions(ALL_PERMISSIONS);
        TextureView textureView = (TextureView) ((ViewGroup) build(intent("F1")).findViewById(R.id.v_camera)).getChildAt(0);
        final List<String> bufferSizes = new ArrayList<>();
        // The overridden setDefaultBufferSize records each buffer size the preview chooses.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0) {
            @Override
            public void setDefaultBufferSize(int width, int height) {
                bufferSizes.add(width + "x" + height);
            }
        };
        textureView.setSurfaceTexture(surfaceTexture);
        for (int facing = 0; facing < 2; facing++) { // front 640x480 alone, then a back 1280x720 too
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            // In the platform constants, facing 0 is LENS_FACING_FRONT and facing 1 is
            // LENS_FACING_BACK.
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(640 + facing * 640, 480 + facing * 240)).build());
            shadowOf(cameraManager).addCamera("" + facing, characteristics);
            // Each camera addition is followed by a surface-available callback at 320 x 470. The
            // preview therefore tries once with only the front camera and once with the back
            // camera present.
            textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 320, 470);
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bufferSizes.contains("1280x720");
            }
        });
        // Exactly one size was set, the back camera's: the front-only attempt configured nothing.
        assertEquals(Arrays.asList("1280x720"), bufferSizes);
        CameraDevice camera = (CameraDevice) field(CameraCompatPreview.class, textureView.getParent(), "mCameraDevice");
        // A closed CameraDevice rejects createCaptureRequest with IllegalStateException, which is
        // how the close is observed.
        textureView.getSurfaceTextureListener().onSurfaceTextureDestroyed(surfaceTexture);
        try {
            camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            fail("the camera is still open");
        } catch (IllegalStateException closed) {
            // closed with the surface
        }
    }

    @Test
    public void sdkProgressReachesTheHandler() throws Exception {
        start(intent("F1"));
        // A second activity for F9, a floor the server does not serve, must log a map download
        // failure under tag rtmap.
        build(intent("F9"));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("rtmap").toString().contains("地图下载失败");
            }
        });
        String log = ShadowLog.getLogsForTag("rtmap").toString();
        assertTrue(log.contains("SDK进度码1") && log.contains("地图加载完成") && log.contains("SDK进度码905"));
    }
}
