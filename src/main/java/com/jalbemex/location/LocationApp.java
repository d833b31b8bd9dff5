/*
 * A singleton that needs init before start, because start registers with the stored context and
 * the cycle uses the wifi manager. Scan and sensor callbacks only hand readings to the entity
 * buffers. The cycle runs on the main looper, builds the JSON there, sends it from a fresh worker
 * thread, and posts the parsed result back to the main looper for dispatch.
 */
package com.jalbemex.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.location.entity.AccelerometerEntity;
import com.jalbemex.location.entity.BeaconEntity;
import com.jalbemex.location.entity.BeaconInfo;
import com.jalbemex.location.entity.GyroscopeFieldEntity;
import com.jalbemex.location.entity.MacRssEntity;
import com.jalbemex.location.entity.MagneticFieldEntity;
import com.jalbemex.location.entity.OrientationEntity;
import com.jalbemex.location.entity.PressureEntity;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.utils.RMLocationListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's positioning client. start() feeds wifi scans, Bluetooth LE scans and sensor readings
 * into the location.entity buffers; once a second the buffers are drained into one request to the
 * positioning server, and its answer (or a non-zero error) goes to every registered listener on
 * the main thread.
 */
public class LocationApp {
    /**
     * Each cycle posts here through RMHttpUtil.postConnection, so that method's server override
     * applies to this address too.
     */
    private final static String AHOST = "https://locateapi.example/locate/v1/locate";
    /**
     * Both the delay before the first cycle and the gap between cycles.
     */
    private final static long CYCLE_MS = 1000;
    private static LocationApp instance;

    /**
     * Bound to the main looper, so the cycle and listener dispatch run on the main thread
     * whichever thread called start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RMLocationListener> listeners = new ArrayList<>();
    private Context context;
    private WifiManager wifiManager;
    /**
     * Keeps start from registering the receiver, scan and sensors twice; nothing in this class
     * clears it, so once started the cycle keeps rescheduling itself.
     */
    private boolean started;

    private LocationApp() {
    }

    public static synchronized LocationApp getInstance() {
        if (instance == null) {
            instance = new LocationApp();
        }
        return instance;
    }

    /**
     * Storing the application context rather than the caller's keeps this singleton from holding
     * on to an activity.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Registers for the readings and starts the cycle; later calls do nothing.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        // Each scan-results broadcast passes the full scan list to WifiEntity; the scans
        // themselves are requested by the cycle.
        context.registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or Bluetooth off (getBluetoothLeScanner then returns null), beacon
        // readings are skipped and everything else still starts.
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_PRESSURE, Sensor.TYPE_ORIENTATION};
        // Sensors the device lacks are skipped, so their buffers receive no readings.
        for (int type : types) {
            Sensor sensor = sm.getDefaultSensor(type);
            if (sensor != null) {
                sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // The first cycle runs one period after start, so the callbacks have that long to collect
        // readings.
        handler.postDelayed(cycle, CYCLE_MS);
    }

    public void registerLocationListener(RMLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(RMLocationListener listener) {
        listeners.remove(listener);
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            WifiEntity.getInstance().put(wifiManager.getScanResults());
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Removing colons and upper-casing gives the mac form BeaconInfo documents. Each
            // advertisement becomes its own reading with count 1.
            String mac = result.getDevice().getAddress().replace(":", "").toUpperCase(Locale.getDefault());
            BeaconEntity.getInstance().put(new BeaconInfo(mac, result.getRssi()));
        }
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    AccelerometerEntity.getInstance().put(event.values);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    GyroscopeFieldEntity.getInstance().put(event.values);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    MagneticFieldEntity.getInstance().put(event.values);
                    break;
                case Sensor.TYPE_PRESSURE:
                    // Only values[0] is kept, which for this sensor is the pressure in hPa.
                    PressureEntity.getInstance().put(event.values[0]);
                    break;
                case Sensor.TYPE_ORIENTATION:
                    // The framework reuses the values array, and the buffer keeps what it is given.
                    OrientationEntity.getInstance().put(event.values.clone());
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // The results of this scan arrive later through wifiReceiver, so they go into a later
            // request, not the one built next.
            wifiManager.startScan();
            // Built on the main thread before the worker starts, so the worker only sends a
            // finished string.
            final String body = buildRequest();
            // A new thread each cycle keeps the blocking POST, with its 5 s timeouts, off the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final RMLocation location = parse(RMHttpUtil.postConnection(AHOST, body));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Iterating over a copy lets a listener unregister itself inside
                            // onReceiveLocation without a ConcurrentModificationException.
                            for (RMLocationListener l : new ArrayList<>(listeners)) {
                                l.onReceiveLocation(location);
                            }
                        }
                    });
                }
            }).start();
            // Rescheduled right after the worker starts rather than when it finishes, so cycles
            // stay one period apart whatever the network takes.
            handler.postDelayed(this, CYCLE_MS);
        }
    };

    private String buildRequest() {
        JSONObject value = new JSONObject();
        try {
            // Read from the manifest meta-data every cycle; it is the same entry
            // XunluMap.getApiKey reads.
            value.put("key", RMConfig.getMetaData(context, "RTMAP_KEY"));
            value.put("acc", AccelerometerEntity.getInstance().get());
            value.put("gyro", GyroscopeFieldEntity.getInstance().get());
            value.put("mag", MagneticFieldEntity.getInstance().get());
            JSONArray ori = new JSONArray();
            // Each orientation reading becomes a nested array, giving a list of arrays in the
            // request.
            for (float[] angle : OrientationEntity.getInstance().get()) {
                ori.put(new JSONArray(angle));
            }
            value.put("ori", ori);
            value.put("pressure", new JSONArray(PressureEntity.getInstance().get()));
            JSONArray wifi = new JSONArray();
            for (MacRssEntity ap : WifiEntity.getInstance().get()) {
                // Wifi entries send their signal as "rss", while beacons below use "rssi".
                wifi.put(new JSONObject().put("mac", ap.mac).put("rss", ap.rss));
            }
            value.put("wifi", wifi);
            JSONArray beacons = new JSONArray();
            for (BeaconInfo b : BeaconEntity.getInstance().get()) {
                beacons.put(new JSONObject().put("mac", b.mac).put("rssi", b.rssi));
            }
            value.put("beacons", beacons);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value.toString();
    }

    private static RMLocation parse(String result) {
        RMLocation location = new RMLocation();
        try {
            // a failed request ("net_error") ends in the catch too
            JSONObject resultobj = new JSONObject(result);
            // The code is nested under "result" as a string and then parsed; a non-numeric value
            // throws and yields -1.
            int code = Integer.parseInt(resultobj.getJSONObject("result").getString("error_code"));
            // Position fields are read only for 0, so a non-zero code gives a result that holds
            // just the error.
            if (code == 0) {
                location.setBuildID(resultobj.getString("build_id"));
                location.setFloor(resultobj.getString("floor"));
                location.setX((float) resultobj.getDouble("x"));
                location.setY((float) resultobj.getDouble("y"));
            }
            // Set after the fields, so a missing field with code 0 lands in the catch and yields
            // -1 instead of 0 with partial data.
            location.setError(code);
        } catch (Exception e) {
            // Covers "net_error", malformed JSON and missing keys alike, so listeners cannot tell
            // these cases apart.
            location.setError(-1);
        }
        return location;
    }
}
