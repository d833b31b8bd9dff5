/*
 * Robolectric tests that drive LocationApp against a test server started once for the class.
 * Before each test, setUp resets the singleton, adds shadow sensors, registers a listener that
 * collects fixes, then inits and starts the client. cycle() advances the main looper by a second
 * and waits for exactly one new fix. The tests feed wifi scans, BLE scan results and sensor
 * events. They check the fix position, error fixes for unknown transmitters or an unreachable
 * server, that an unregistered listener gets nothing, and what the sensor buffers hold.
 */
package com.jalbemex.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.entity.AccelerometerEntity;
import com.jalbemex.location.entity.BeaconEntity;
import com.jalbemex.location.entity.GyroscopeFieldEntity;
import com.jalbemex.location.entity.MagneticFieldEntity;
import com.jalbemex.location.entity.OrientationEntity;
import com.jalbemex.location.entity.PressureEntity;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.utils.RMLocationListener;
import com.solrotro.standin.StandInServer;
import com.solrotro.tunnel.TestSupport;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocationAppTest {
    /**
     * Added to the shadow sensor manager in setUp before the client is initialized. The sensor
     * test sends one event per type.
     */
    private static final int[] TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE,
            Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_PRESSURE, Sensor.TYPE_ORIENTATION};
    /**
     * Shared by every test: started before the class and stopped after it.
     */
    private static StandInServer server;
    /**
     * Fixes in arrival order. cycle() compares its size before and after advancing time.
     */
    private final List<RMLocation> fixes = new ArrayList<>();
    private final RMLocationListener listener = new RMLocationListener() {
        @Override
        public void onReceiveLocation(RMLocation location) {
            fixes.add(location);
        }
    };
    private LocationApp app;
    private SensorManager sensors;
    private WifiManager wifi;

    @BeforeClass
    public static void startServer() {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh application and main looper: start a fresh client on them.
        Field field = LocationApp.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The field is static, so null is passed as the target.
        field.set(null, null);
        WifiEntity.getInstance().get();
        BeaconEntity.getInstance().get();
        Application context = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        for (int type : TYPES) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        app = LocationApp.getInstance();
        // The listener is registered before init and start, so no fix can arrive before it.
        app.registerLocationListener(listener);
        app.init(context);
        app.start();
    }

    /**
     * Advances the main looper's clock by one second, then waits until the listener holds one more
     * fix. Exactly one new fix must have come, and that fix is returned.
     */
    private RMLocation cycle() throws Exception {
        final int count = fixes.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fixes.size() > count;
            }
        });
        // Two new fixes would mean one second produced more than one fix.
        assertEquals(count + 1, fixes.size());
        return fixes.get(count);
    }

    /**
     * Frequency 2412 MHz is channel 1 of the 2.4 GHz band.
     */
    private static android.net.wifi.ScanResult ap(String bssid, int level) {
        android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
        result.BSSID = bssid;
        result.level = level;
        result.frequency = 2412;
        return result;
    }

    /**
     * Every expected fix lies in the same building. x and y must match to within 0.01.
     */
    private static void assertFix(RMLocation fix, String floor, double x, double y) {
        assertEquals(0, fix.getError());
        assertEquals("860100010040500017", fix.getBuildID());
        assertEquals(floor, fix.getFloor());
        assertEquals(x, fix.getX(), 0.01);
        assertEquals(y, fix.getY(), 0.01);
    }

    @Test
    public void wifiScansOfKnownTransmittersGiveTheirWeightedCentre() throws Exception {
        // F1 (20,20) weight 60 and (100,60) weight 20 beat B1's weight 10.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("17:00:f1:00:00:01", -40),
                ap("17:00:f1:00:00:04", -80), ap("17:00:b1:00:00:01", -90)));
        // The first fix is taken and not checked. Assertions start with the second.
        cycle();
        // Each weight is 100 plus the level, so x = (20·60 + 100·20)/80 = 40 and y = (20·60 +
        // 60·20)/80 = 30.
        assertFix(cycle(), "F1", 40, 30);
        assertFix(cycle(), "F1", 40, 30);
    }

    @Test
    public void unknownTransmittersOrNoServerGiveErrorFixesAndUnregisteredListenerGetsNothing() throws Exception {
        // Added after setUp. It keeps receiving after the first listener is removed.
        final List<RMLocation> other = new ArrayList<>();
        app.registerLocationListener(new RMLocationListener() {
            @Override
            public void onReceiveLocation(RMLocation location) {
                other.add(location);
            }
        });
        shadowOf(wifi).setScanResults(Arrays.asList(ap("AA:BB:CC:DD:EE:FF", -40)));
        cycle();
        // An unknown transmitter gives error 1, and both cycles also reached the second listener.
        assertEquals(1, cycle().getError());
        assertEquals(2, other.size());
        app.unRegisterLocationListener(listener);
        String address = System.getProperty("sdk.server");
        // Port 1 on the loopback address is set so the request fails. The finally block restores
        // the address so later tests reach the server again.
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        try {
            // cycle() can't be used here: the first listener is gone and fixes won't grow, so the
            // wait is on the second listener's third fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return other.size() == 3;
                }
            });
        } finally {
            System.setProperty("sdk.server", address);
        }
        assertTrue(other.get(2).getError() != 0);
        // The removed listener still holds only its two earlier fixes.
        assertEquals(2, fixes.size());
    }

    @Test
    public void beaconsAreAveragedPerMacBeforeTheyAreSent() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The client's BLE scan callback is taken from the shadow scanner so results can be fed to
        // it directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        String[] macs = {"17:00:F2:00:00:01", "17:00:F2:00:00:03", "17:00:F2:00:00:01"};
        int[] rssi = {-40, -70, -80};
        // Transmitter 01 is reported at -40 and -80, and 03 at -70. With weights 40 and 30, x =
        // (20·40 + 60·30)/70 ≈ 37.14 and y = (20·40 + 70·30)/70 ≈ 41.43.
        for (int i = 0; i < 3; i++) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(adapter.getRemoteDevice(macs[i]), null, rssi[i], 0));
        }
        // (20,20) at the mean -60 weighs 40, (60,70) at -70 weighs 30.
        assertFix(cycle(), "F2", 37.14, 41.43);
    }

    @Test
    public void sensorEventsReachTheirBuffers() {
        // Each event's first value is its own type number, so each buffer shows which sensor fed
        // it.
        for (int type : TYPES) {
            Sensor sensor = sensors.getDefaultSensor(type);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor,
                    new float[]{type, 2.5f, 3.123f}).build(), sensor);
        }
        // Accelerometer (type 1), gyroscope (4) and magnetic field (2) are each written as
        // #type$value$value, with the last value to two decimals: 3.123 becomes 3.12.
        assertEquals("#1$2.5$3.12", AccelerometerEntity.getInstance().get());
        assertEquals("#4$2.5$3.12", GyroscopeFieldEntity.getInstance().get());
        assertEquals("#2$2.5$3.12", MagneticFieldEntity.getInstance().get());
        // Pressure keeps only the first value, type 6. Orientation keeps whole arrays, and the
        // first one starts with 3.
        assertEquals(Arrays.asList(6f), PressureEntity.getInstance().get());
        assertEquals(3f, OrientationEntity.getInstance().get().get(0)[0], 0);
    }
}
