/*
 * Runs an indoor AR navigation screen: it reads a building, floor, optional tour list and
 * start/end POIs from the launching intent, then loads the indoor map and fills the AR overlay
 * with recommended and nearby POIs. Navigation starts from the AR "navi" action, a pending end POI
 * or the tour list, and route callbacks drive the title, time estimate, compass panel and AR route
 * arrow. Two loops run side by side: sensor events low-pass the accelerometer and magnetometer
 * into mTargetDirection, and a 20 ms Handler loop eases mDirection toward it and pushes it to the
 * AR layer and compass views. Location fixes are ignored until the map reports load-over, and init
 * must run, once the permission request resolves, before any view field is non-null.
 */
package com.solrotro.libnar;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.core.utils.Handlerlist;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.RouteLayer;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.jalbemex.frm.nmap.ifs.OnMapLoadCallBack;
import com.jalbemex.frm.nmap.ifs.OnMapStatusChangedCallBack;
import com.jalbemex.frm.nmap.ifs.OnNavigateChangeCallBack;
import com.jalbemex.frm.nmap.utils.AngleFilter;
import com.jalbemex.location.LocationApp;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMRecmdPoiUtil;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.libnar.entity.StcsArOpenEntity;
import com.solrotro.libnar.entity.TourPOI;
import com.solrotro.libnar.widget.RtmActionView;
import com.solrotro.libnar.widget.RtmArLayout;
import com.solrotro.libnar.widget.RtmHTouchBar;
import com.solrotro.libnar.widget.RtmRotateView;
import com.solrotro.libnar.widget.festival.ChildrenDay;
import com.solrotro.libnar.widget.festival.ChristamsDay;
import com.solrotro.libnar.widget.festival.MidAutumn;
import com.solrotro.libnar.widget.festival.NationalDay;
import com.solrotro.libnar.widget.festival.NewYear;
import com.solrotro.libnar.widget.festival.ValentineDay;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ArHomeActivity extends AppCompatActivity implements RMLocationListener {

    /**
     * Index codes passed as the "festival" intent extra; updateFestival maps each non-zero code to
     * one overlay view, and F_INDEX_NONE adds nothing.
     */
    private static final int F_INDEX_NONE = 0;
    private static final int F_INDEX_NEWYEAR = 1;
    private static final int F_INDEX_VALENTINE = 2;
    private static final int F_INDEX_CHILDREN = 3;
    private static final int F_INDEX_MOON = 4;
    private static final int F_INDEX_NATIONAL = 5;
    private static final int F_INDEX_CHRISTMAS = 6;

    /**
     * Building id used until getRemoteData copies the intent's buildId extra over it;
     * onReceiveLocation also rewrites it when a fix changes floor.
     */
    private String defBuildId = "860100010040500017";
    /**
     * Floor name from the intent, later overwritten by the map's actual floor in onMapLoadOver, so
     * getRecmdStore searches the floor that really loaded.
     */
    private String currentFloor;

    private RelativeLayout layFestival;
    private FrameLayout layoutCam;
    private RtmArLayout layoutAr;
    private MapView viewMapView;
    private RtmRotateView viewCompass, viewDirection;
    private RelativeLayout tourEndLay;
    private TextView vIknow;
    private View layoutLoading;
    private TextView viewLoading;
    private TextView viewFloor;
    private TextView viewTitle;
    private TextView viewTime;
    private ImageView vtrbtn;
    private ImageView varrbtn;
    private ImageView vbkbtn;
    private RtmHTouchBar viewDistanceBar;

    private RouteLayer layerRoute;

    private BuildingInfo buildInfo;
    private RMRecmdPoiUtil rmRecmdPoiUtil;

    private RMLocation rmLocation;

    private View layoutCompass, viewMapOverlap;

    /**
     * When true (the default), onRouteBookChanged shows the first floor-transfer node instead of
     * the next turn; varrbtn toggles it.
     */
    private boolean arrowTransfer = true;

    private String appKey;
    private AnimationDrawable animDirection;

    /**
     * from is the start of the current route, to its destination, and defTo an end POI from the
     * intent that waits for the first usable location fix before it is planned.
     */
    private POI from, to, defTo;
    /**
     * Replaced by the intent's value, defaulting to 0, whenever getRemoteData finds both buildId
     * and floor extras.
     */
    private int festival = 6;
    private boolean isToursMode;
    private int currTourPOIIndex = 0;
    /**
     * Time of the last nearby-POI search that returned results, or of the last distance-bar
     * change; onReceiveLocation waits 10 s past it before searching again.
     */
    private long findTime;
    /**
     * Static, so the tour list is shared by every instance of this activity; getRemoteData
     * replaces it only when the intent carries a non-empty list, and the tour's last arrival
     * clears it.
     */
    private static List<TourPOI> tourPoints = new ArrayList<>();

    private SensorManager mSensorManager;

    private Sensor mAccelerometer;
    private Sensor mMagnetic;

    /**
     * mDirection is the heading shown on screen and mTargetDirection the filtered sensor heading,
     * both in degrees in [0, 360).
     */
    private float mDirection;
    private float mTargetDirection;

    private Handler mHandler;
    private Context mContext;

    /**
     * Clears any earlier overlay before adding the new one, so calling this again swaps the
     * festival view instead of stacking it; an unknown code, including F_INDEX_NONE, just leaves
     * the layout empty.
     */
    private void updateFestival(int festival) {
        if (layFestival != null) {
            if (layFestival.getChildCount() > 0) {
                layFestival.removeAllViews();
            }
            switch (festival) {
                case F_INDEX_VALENTINE:
                    layFestival.addView(new ValentineDay(this));
                    break;
                case F_INDEX_NEWYEAR:
                    layFestival.addView(new NewYear(this));
                    break;
                case F_INDEX_CHRISTMAS:
                    layFestival.addView(new ChristamsDay(this));
                    break;
                case F_INDEX_CHILDREN:
                    layFestival.addView(new ChildrenDay(this));
                    break;
                case F_INDEX_MOON:
                    layFestival.addView(new MidAutumn(this));
                    break;
                case F_INDEX_NATIONAL:
                    layFestival.addView(new NationalDay(this));
                    break;
            }
        }
    }

    /**
     * Both sensors feed this one listener: each event updates only its own smoothed vector, but
     * every event recomputes the heading from the latest pair.
     */
    private final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
        float accelVals[] = new float[3];
        float magVals[] = new float[3];
        float oriVals[] = new float[3];
        float[] rotationMatrix = new float[16];

        AngleFilter filter = new AngleFilter();

        // Low-pass weight: each new reading contributes 3% and the running value 97%, which trades
        // a lag of many samples for a steady heading.
        float alpha = 0.97f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelVals[0] = alpha * accelVals[0] + (1 - alpha) * event.values[0];
                    accelVals[1] = alpha * accelVals[1] + (1 - alpha) * event.values[1];
                    accelVals[2] = alpha * accelVals[2] + (1 - alpha) * event.values[2];
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    magVals[0] = alpha * magVals[0] + (1 - alpha) * event.values[0];
                    magVals[1] = alpha * magVals[1] + (1 - alpha) * event.values[1];
                    magVals[2] = alpha * magVals[2] + (1 - alpha) * event.values[2];
                    break;
            }
            // Starting from all-zero vectors, the smoothed readings need several events to build
            // up, and getRotationMatrix can return false meanwhile; the heading is left unchanged
            // until it succeeds.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, accelVals, magVals);
            if (success) {
                SensorManager.getOrientation(rotationMatrix, oriVals);
                filter.add(oriVals[0]);
                // getOrientation gives azimuth in radians; after averaging it is converted to
                // degrees and negated so the view turns opposite to the device, then normalized,
                // e.g. an azimuth of 90° becomes -90 and then 270.
                mTargetDirection = normalizeDegree((float) Math.toDegrees(filter.average()) * -1.0f);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private final Handler mSensorHandler = new Handler();
    AccelerateInterpolator mInterpolator = new AccelerateInterpolator();
    /**
     * Moves the displayed heading toward mTargetDirection in small steps, then reposts itself
     * every 20 ms, until onDestroy removes it.
     */
    private Runnable mCompassViewUpdater = new Runnable() {
        @Override
        public void run() {
            // Unwraps the target across 0/360 so the view turns the short way: with mDirection 350
            // and target 10, the gap -340 is below -180, so to becomes 370 and the gap becomes 20.
            if (mDirection != mTargetDirection) {
                float to = mTargetDirection;
                if (to - mDirection > 180) {
                    to -= 360;
                } else if (to - mDirection < -180) {
                    to += 360;
                }

                float diff = to - mDirection;

                // Gaps of 1° or less are left alone, which stops jitter around the target.
                if (Math.abs(diff) > 1.0f) {
                    // Since diff is now exactly ±1, the ternary below always picks 0.4, and
                    // AccelerateInterpolator with its default factor squares it to 0.16, so each
                    // tick covers 16% of the gap: 350 toward 370 moves to 353.2.
                    diff = diff > 0.0f ? 1.0f : -1.0f;
                    mDirection = normalizeDegree(mDirection
                            + ((to - mDirection) * mInterpolator
                            .getInterpolation(Math.abs(diff) > 1.0f ? 0.5f
                                    : 0.4f)));
                    if (layoutAr != null) {
                        // The AR layer gets the negated heading, while the compass gets the
                        // heading itself and the direction arrow the map yaw set by initArLay's
                        // angle callback.
                        layoutAr.updateSensorDegree(-1 * mDirection);
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE && viewCompass != null) {
                        viewCompass.updateDirection(mDirection);
                    }
                    if (layoutCompass != null && layoutCompass.getVisibility() == View.VISIBLE && viewDirection != null) {
                        viewDirection.updateDirection(mMapYaw);
                    }
                }
            }
            // Reposts on every tick, even when nothing moved, so the loop runs at about 50 Hz
            // until onDestroy removes it.
            mSensorHandler.postDelayed(mCompassViewUpdater, 20);
        }
    };
    /**
     * Angle reported by the AR layer's term-angle callback, shown by viewDirection; clearPath
     * resets it to 0.
     */
    private float mMapYaw = 0;

    /**
     * True while the loading panel shows the position search, so the first good fix hides it only
     * once.
     */
    private boolean locing = true;
    /**
     * Outer radius of the nearby-POI search ring, set from the distance bar.
     */
    private int endRadius = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView so the screen opens
        // fullscreen and stays on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.a_ar_home_lay);
        // Sensors are set up and the compass loop started before permissions are granted; the
        // loop's view updates are null-checked until init finds the views.
        initSensor();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CAMERA
                },
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // The grant callback runs init only if all five permissions are held.
                        boolean hasPerm = PermissionsManager.hasAllPermissions(mContext, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.CAMERA
                        });
                        if (hasPerm) {
                            init();
                        }
                    }

                    @Override
                    public void onDenied(String permission) {
                        // The denial check leaves out CAMERA, so init still runs when only the
                        // camera permission was refused.
                        boolean hasPerm = PermissionsManager.hasAllPermissions(ArHomeActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                        });
                        if (hasPerm) {
                            init();
                        }
                    }
                });
        // The Bluetooth prompt is shown regardless of the permission outcome.
        if (!Utils.isBluetoothEnable()) {
            showBluetoothDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the fields are refreshed from the new intent; the map is not reloaded here.
        getRemoteData(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permissions helper only learns the outcome through this call, so its grant and
        // denial callbacks depend on it.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mHandler != null) {
            // Also drops the delayed clearPath posted by onArrived, so it cannot run after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        mSensorHandler.removeCallbacks(mCompassViewUpdater);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sensors are registered only while the activity is visible and unregistered in onStop.
        if (mSensorManager != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOrientationSensorEventListener, mMagnetic, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The location listener may be registered before init has run; onReceiveLocation returns
        // early while viewMapView is null.
        LocationApp.getInstance().registerLocationListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mAccelerometer);
            mSensorManager.unregisterListener(mOrientationSensorEventListener, mMagnetic);
        }
        LocationApp.getInstance().unRegisterLocationListener(this);
    }

    private void getRemoteData(Intent intent) {
        // Both buildId and floor are required; lacking either, the activity finishes with
        // RESULT_CANCELED.
        if (intent.hasExtra("buildId")) {
            defBuildId = intent.getStringExtra("buildId");
            if (intent.hasExtra("floor")) {
                currentFloor = intent.getStringExtra("floor");
                festival = intent.getIntExtra("festival", 0);
                if (intent.hasExtra("tourPois")) {
                    List<TourPOI> tourPOIs = intent.getParcelableArrayListExtra("tourPois");
                    // An empty or missing tour list leaves the earlier static list and isToursMode
                    // as they were.
                    if (tourPOIs != null && tourPOIs.size() > 0) {
                        tourPoints.clear();
                        tourPoints.addAll(tourPOIs);
                        isToursMode = true;
                    }
                }
                if (intent.hasExtra("start"))
                    from = (POI) intent.getSerializableExtra("start");
                if (intent.hasExtra("end"))
                    defTo = (POI) intent.getSerializableExtra("end");
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void init() {
        // Intent data is read first because the statistics call, the festival overlay and loadMap
        // below all use defBuildId, currentFloor and festival.
        getRemoteData(getIntent());
        appKey = RMConfig.getMetaData(mContext, "RTMAP_KEY");
        // Sends a usage record for this screen with the user id, key, building and floor.
        RMStatistics.statistics(new StcsArOpenEntity(XunluMap.getInstance().getUserId(), appKey, defBuildId, currentFloor, "-1", "-1"));
        rmRecmdPoiUtil = new RMRecmdPoiUtil(appKey);
        LocationApp.getInstance().init(mContext);
        // Location updates start here, but onReceiveLocation ignores them until the map has
        // finished loading.
        LocationApp.getInstance().start();
        viewDistanceBar = (RtmHTouchBar) findViewById(R.id.touchbar);
        viewDistanceBar.setOnPorgessChangedListener(new PorgessChangedListener());
        layFestival = (RelativeLayout) findViewById(R.id.lay_festival);
        layoutAr = (RtmArLayout) findViewById(R.id.lay_ar);
        layoutLoading = findViewById(R.id.lay_loading);
        viewLoading = (TextView) findViewById(R.id.v_loading);
        viewFloor = (TextView) findViewById(R.id.v_tltex);
        viewTitle = (TextView) findViewById(R.id.v_title);
        viewTime = (TextView) findViewById(R.id.v_time);
        vtrbtn = (ImageView) findViewById(R.id.v_trbtn);
        vbkbtn = (ImageView) findViewById(R.id.v_back);
        varrbtn = (ImageView) findViewById(R.id.v_arrbtn);
        // Toggles between showing floor transfers and next turns; the change takes effect at the
        // next route-book callback.
        varrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowTransfer = !arrowTransfer;
                if (arrowTransfer) {
                    varrbtn.setImageResource(R.drawable.rtm_ar_ic_tb_arrow);
                } else {
                    varrbtn.setImageResource(R.drawable.rtm_ar_ic_tb_end);
                }
            }
        });
        // Ends the current route; in tour mode it also leaves the screen with the result.
        vtrbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPath();
                if (isToursMode) {
                    exit();
                }
            }
        });
        vbkbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exit already finishes the activity, so the extra finish has no further effect.
                exit();
                finish();
            }
        });
        tourEndLay = (RelativeLayout) findViewById(R.id.lay_tourend);
        // tourEndLay is disabled here; it is shown when the last tour stop is reached and hidden
        // by vIknow.
        tourEndLay.setEnabled(false);
        vIknow = (TextView) findViewById(R.id.v_iknow);
        vIknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tourEndLay != null) {
                    tourEndLay.setVisibility(View.GONE);
                }
            }
        });
        layoutCompass = findViewById(R.id.lay_comps);
        viewDirection = (RtmRotateView) findViewById(R.id.v_footer);
        viewCompass = (RtmRotateView) findViewById(R.id.v_compass);
        viewMapView = (MapView) findViewById(R.id.v_map);
        viewMapOverlap = findViewById(R.id.v_map_over);
        // Swallow clicks so they do not reach the map underneath
        viewMapOverlap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The direction view's drawable must be an AnimationDrawable; setSinanVisibility starts
        // and stops it.
        animDirection = (AnimationDrawable) viewDirection.getDrawable();
        mMapYaw = 0;
        mDirection = mTargetDirection = 0.0f;

        // The handler is created before initMap registers it for map SDK messages.
        mHandler = new WRHandler(this);
        updateFestival(festival);
        // Callbacks are attached in initMap and initArLay before loadMap, so load and route events
        // are not missed.
        initMap();
        initArLay();
        viewMapView.loadMap(defBuildId, currentFloor);
        loadBuildingInfo();
    }

    /**
     * Returns the building, floor and clones of the route ends to the caller with RESULT_OK; a
     * failed clone is only logged, and the result is still sent without that POI.
     */
    private void exit() {
        Intent mIntent = new Intent();
        mIntent.putExtra("buildId", defBuildId);
        mIntent.putExtra("floor", currentFloor);
        try {
            if (from != null)
                mIntent.putExtra("start", from.clone());
            if (to != null) {
                mIntent.putExtra("end", to.clone());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A drawn route is cleared before leaving so navigation stops with the screen.
        if (layerRoute != null && layerRoute.hasData()) {
            clearPath();
        }
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void tourPlusPlus() {
        currTourPOIIndex++;
    }

    private TourPOI getCurrentTourPoi() {
        return tourPoints.get(currTourPOIIndex);
    }

    /**
     * True at the last stop: with three tour points it becomes true once the index reaches 2.
     */
    private boolean isTourEnd() {
        return currTourPOIIndex >= tourPoints.size() - 1;
    }

    /**
     * The bounds check makes this a no-op once the index passes the list or after the list was
     * cleared at the tour's end.
     */
    private void touring() {
        if (tourPoints.size() > currTourPOIIndex) {
            TourPOI tp = tourPoints.get(currTourPOIIndex);
            planPath(tp);
            to = tp;
        }
    }

    /**
     * Loads the building details asynchronously; the name is used as the title only while no route
     * is drawn, so it does not overwrite a navigation title, and clearPath restores it later.
     */
    private void loadBuildingInfo() {
        RMBuildDetailUtil.requestBuildDetail(defBuildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                if (rmBuildDetail.getError_code() == 0) {
                    BuildingInfo b = rmBuildDetail.getBuild();
                    if (b != null) {
                        buildInfo = b;
                        if ((layerRoute == null || !layerRoute.hasData()) && viewTitle != null) {
                            viewTitle.setText(b.getBuildName());
                        }
                    }
                }
            }
        });
    }

    private void initArLay() {
        layoutAr.setOnActionClickCallBack(new RtmArLayout.OnActionClickCallBack() {
            @Override
            public void onActionClick(POI poi, String action) {
                // Navigation needs a current location because planPath uses it as the start point;
                // without one only an error tip is shown.
                if (action.equals("navi")) {
                    if (rmLocation != null) {
                        if (poi != null) {
                            planPath(poi);
                            to = poi;
                        }
                    } else {
                        Toast.makeText(mContext, R.string.ar_string_location_err, Toast.LENGTH_SHORT).show();
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_location_err);
                    }
                } else {
                    try {
                        // Other actions start an activity for an implicit intent built from the
                        // app key, carrying the action name and the POI's text form; a missing
                        // receiver is only logged.
                        Intent mIntent = new Intent("com.solrotro.AR_ACTION_" + appKey);
                        mIntent.putExtra("action", action);
                        mIntent.putExtra("poi", poi.toString());
                        startActivity(mIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The two action buttons use the action names that onActionClick checks, "navi" and
        // "detl".
        RtmActionView nav = new RtmActionView(this, "navi");
        nav.setImageResource(R.drawable.rtm_ar_ic_action_nav);
        layoutAr.addActionView(nav);
        RtmActionView detl = new RtmActionView(this, "detl");
        detl.setImageResource(R.drawable.rtm_ar_ic_action_shop);
        layoutAr.addActionView(detl);
        layoutAr.setOnTermAngleChangedCallBack(new RtmArLayout.OnTermAngleChangedCallBack() {
            @Override
            public void onTermAngleChanged(float degree) {
                mMapYaw = degree;
            }
        });
    }

    private void initMap() {
        // Registers the WRHandler for map SDK progress messages, handled in
        // WRHandler.handleMessage.
        Handlerlist.getInstance().register(mHandler);
        XunluMap.getInstance().init(mContext);
        viewMapView.setShowLogo(false);
        viewMapView.setShowScale(false);
        viewMapView.setShowCompass(false);
        viewMapView.setShowLocMarker(false);
        // Sets scale level 9.5; onMapLoadOver restores it if a load leaves the map zoomed out
        // further.
        viewMapView.setScaleLevel(9.5f);
        viewMapView.setDiySkin("legend_solidcolorMode.json");
        viewMapView.setLocationMode(3);
        viewMapView.setOpaque(false);
        viewMapView.setOnMapStatusChangedCallBack(new OnMapStatusChangedCallBack() {
            float mroll = 0;

            @Override
            public void onMapStatusChanged(float scale, float yaw, float pitch) {
                if (Math.abs(yaw - mroll) > 5) {
                    mroll = yaw;
                }
            }
        });
        viewMapView.setOnMapLoadCallBack(new OnMapLoadCallBack() {
            @Override
            public void onMapLoadBegin() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null) {
                    viewLoading.setText("Loading... 0%");
                }
            }

            @Override
            public void onMapLoaded(float v) {
                // Shows the load progress rounded to a whole percent.
                viewLoading.setText("Loading... " + Math.round(v) + "%");
            }

            @Override
            public void onMapLoadOver() {
                if (viewMapView.getScaleLevel() < 9.5f) {
                    viewMapView.setScaleLevel(9.5f);
                }
                // Syncs currentFloor with the floor the map actually opened before the
                // recommended-POI search uses it.
                currentFloor = viewMapView.getCurrentFloor();
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (viewFloor != null) {
                    viewFloor.setText(viewMapView.getCurrentFloor());
                }
                if (viewDistanceBar != null) {
                    // The distance bar's range is the larger building dimension, rounded, so the
                    // search radius can cover the whole building.
                    viewDistanceBar.setMax(Math.round(viewMapView.getBuildLength() > viewMapView.getBuildWidth() ? viewMapView.getBuildLength() : viewMapView.getBuildWidth()));
                }
                getRecmdStore();
                // Passes the map's rotation to the AR layer.
                layoutAr.setMapAngle(viewMapView.getMapAngle());
            }

            @Override
            public void onMapLoadError(String s) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
            }
        });
        layerRoute = viewMapView.getRouterLayer();
        layerRoute.setLineWidth(8);
        layerRoute.setPathConstraint(true);
        layerRoute.setOnNavigateChangeCallBack(new OnNavigateChangeCallBack() {
            @Override
            public void onNavigationBegin() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null) {
                    viewLoading.setText(R.string.ar_string_path_planning);
                }
            }

            @Override
            public void onNavigationFailed(String errmsg) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                // A failed plan clears both route ends, so exit sends neither back.
                from = null;
                to = null;
                TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_error, R.string.ar_string_path_planning_err);
            }

            @Override
            public void onNavigationStarted(float dis, List<NavigatePoint> currPoints, boolean isArrived) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (vtrbtn != null)
                    vtrbtn.setVisibility(View.VISIBLE);
                if (varrbtn != null)
                    varrbtn.setVisibility(View.VISIBLE);
                if (viewTitle != null && to != null) {
                    // Title shows the destination's floor and name.
                    viewTitle.setText(getString(R.string.ar_string_navigate_to_level, to.getFloor(), to.getName()));
                }
                updateTime(dis);
                // Switches the bottom panel from the distance bar to the compass and puts the AR
                // layer in navigation mode.
                setSinanVisibility(true);
                layoutAr.enterNavi();
            }

            @Override
            public void onRouteBookChanged(List<RouteNode> routeNodes, RouteNode currNode) {
                if (!arrowTransfer) {
                    // When the current node is under 5 units away and its action code is below 4,
                    // the node after it is shown instead so the arrow points ahead; with only one
                    // node nothing changes.
                    if (currNode.getDistance() < 5 && currNode.getAction() < 4) {
                        if (routeNodes.size() > 1) {
                            layoutAr.setRouteNode(routeNodes.get(1));
                        }
                    } else {
                        layoutAr.setRouteNode(currNode);
                    }
                } else {
                    // Transfer mode keeps the last arrow if no transfer node exists on the current
                    // floor.
                    RouteNode rn = getTransferRouteNode(routeNodes);
                    if (rn != null) {
                        layoutAr.setRouteNode(rn);
                    }
                }
            }

            @Override
            public void onPathReplaned(float dis, List<NavigatePoint> currPoints) {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                updateTime(dis);
            }

            @Override
            public void onMyLocationObliqued() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.VISIBLE);
                if (viewLoading != null) {
                    viewLoading.setText(R.string.ar_string_deviate);
                }
            }

            @Override
            public void onArrived() {
                // Outside a tour, the route is cleared 3 s after arrival through mHandler, which
                // onDestroy empties.
                if (!isToursMode) {
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, R.string.ar_string_arrived);
                    if (viewTime != null) {
                        viewTime.setText(R.string.ar_string_arrived);
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clearPath();
                        }
                    }, 3000);
                } else {
                    // With three tour points, arrivals at index 0 and 1 announce that stop,
                    // advance the index and plan the next leg; arrival at index 2 shows the end
                    // panel and clears the shared list.
                    if (isTourEnd()) {
                        if (tourEndLay != null)
                            tourEndLay.setVisibility(View.VISIBLE);
                        tourPoints.clear();
                    } else {
                        TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_warning, getString(R.string.ar_string_approaching, getCurrentTourPoi().getName()));
                        tourPlusPlus();
                        touring();
                    }
                }
            }

            @Override
            public void onNavigationFinished() {
                if (layoutLoading != null)
                    layoutLoading.setVisibility(View.GONE);
                if (!isToursMode)
                    TipsToast.showTips(mContext, R.drawable.rtm_ar_ic_tips_success, R.string.ar_string_navigation_end);
            }
        });
    }

    /**
     * Returns the first node on the displayed floor whose action code is above 3, or null when
     * none exists.
     */
    private RouteNode getTransferRouteNode(List<RouteNode> rbook) {
        RouteNode result = null;
        for (RouteNode node : rbook) {
            if (node.getFloor().equals(viewMapView.getCurrentFloor()) && node.getAction() > 3) {
                result = node;
                break;
            }
        }
        return result;
    }

    /**
     * Uses the last fix as the start point with its y taken as an absolute value, as
     * onReceiveLocation also does for distances; rmLocation must be non-null, which every caller
     * ensures first.
     */
    private void planPath(POI to) {
        POI here = new POI(rmLocation.getBuildID(), rmLocation.getFloor(), getString(R.string.ar_string_my_location),
                rmLocation.getX(), Math.abs(rmLocation.getY()));
        from = here;
        layerRoute.planNavigation(to);
    }

    private void updateTime(double distance) {
        if (viewTime != null) {
            viewTime.setVisibility(View.VISIBLE);
            // Minutes at 1.2 distance units per second: 150 units gives 125 s, about 2.08 minutes.
            double time = distance / 1.2 / 60;
            NumberFormat nf = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
            // Rounds to one decimal through the formatter, with a '.' separator in any locale; the
            // trailing space in the pattern is trimmed by parseDouble.
            time = Double.parseDouble(nf.format(time));
            String timestr;
            // Values under one minute after rounding are shown in seconds, e.g. 36 units gives 0.5
            // min and shows 30 seconds; 0.96 rounds to 1.0 and shows as 1 minute.
            if (time < 1) {
                timestr = getString(R.string.ar_string_time_sceonds, (int) (time * 60));
            } else {
                timestr = getString(R.string.ar_string_time_minutes, (int) time);
            }
            // The distance is shown rounded to one decimal by the same formatter.
            viewTime.setText(getString(R.string.ar_string_time_and_distance_limit, "" + Double.parseDouble(nf.format(distance)), timestr));
        }
    }

    /**
     * Swaps the compass panel and the distance bar and runs the direction animation only while the
     * compass shows; animDirection must already be set by init.
     */
    private void setSinanVisibility(boolean visibility) {
        if (visibility) {
            if (layoutCompass != null)
                layoutCompass.setVisibility(View.VISIBLE);
            if (viewDistanceBar != null)
                viewDistanceBar.setVisibility(View.GONE);
            animDirection.start();
        } else {
            if (layoutCompass != null)
                layoutCompass.setVisibility(View.GONE);
            if (viewDistanceBar != null)
                viewDistanceBar.setVisibility(View.VISIBLE);
            animDirection.stop();
        }
    }

    /**
     * Stops navigation and restores the idle screen: buttons hidden, distance bar back, building
     * name as title, time hidden, yaw and both route ends reset.
     */
    private void clearPath() {
        if (layerRoute != null) {
            layerRoute.stopNavigation();
            layerRoute.clearLayer();
        }
        if (layoutAr != null) {
            layoutAr.exitNavi();
        }
        if (vtrbtn != null)
            vtrbtn.setVisibility(View.GONE);
        if (varrbtn != null)
            varrbtn.setVisibility(View.GONE);
        setSinanVisibility(false);
        if (animDirection != null)
            animDirection.stop();
        if (viewTitle != null && buildInfo != null) {
            viewTitle.setText(buildInfo.getBuildName());
        }
        if (viewTime != null) {
            viewTime.setVisibility(View.GONE);
        }
        mMapYaw = 0f;
        from = null;
        to = null;
    }

    /**
     * Uses defBuildId and currentFloor as they are when called, which after onMapLoadOver is the
     * loaded floor; results are ignored on an error code.
     */
    private void getRecmdStore() {
        rmRecmdPoiUtil.setBuildId(defBuildId).setFloor(currentFloor).setOnSearchPoiListener(new OnSearchPoiListener() {
            @Override
            public void onSearchPoi(RMPOIs pois) {
                if (pois.getError_code() == 0 && layoutAr != null) {
                    layoutAr.setRecmdPois(pois.getPoilist());
                }
            }
        }).searchPoi();
    }

    /**
     * Holds the activity only weakly so queued messages do not keep a destroyed activity alive;
     * once it is collected, messages are dropped.
     */
    static class WRHandler extends Handler {
        WeakReference<ArHomeActivity> mWeakReference;

        WRHandler(ArHomeActivity context) {
            mWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            ArHomeActivity context = mWeakReference.get();
            if (context == null) {
                return;
            }
            // Only what 100 is handled; arg1 carries an SDK progress code, and the listed codes
            // are only logged.
            switch (msg.what) {
                case 100:
                    int progress = msg.arg1;
                    Log.e("rtmap", "SDK进度码" + progress);
                    if (progress == 1) {
                        Log.e("rtmap", "开始加载");
                    } else if (progress == 903) {
                        String licences = (String) msg.obj;
                        Log.e("rtmap", "校验结果：" + licences);
                    } else if (progress == 904) {
                        Log.e("rtmap", "地图下载成功");
                    } else if (progress == 905) {
                        Log.e("rtmap", "地图下载失败");
                    } else if (progress == 906) {
                        Log.e("rtmap", "地图更新成功");
                    } else if (progress == 907) {
                        Log.e("rtmap", "地图更新失败");
                    } else if (progress == 301) {
                        String licences = (String) msg.obj;
                        Log.e("rtmap", "License 校验 " + licences);
                    } else if (progress == 2) {
                        Log.e("rtmap", "地图加载完成");
                    }
                    break;
            }
        }
    }

    /**
     * Maps any angle above -720 into [0, 360): -90 gives 630 % 360 = 270, and 400 gives 1120 % 360
     * = 40.
     */
    private float normalizeDegree(float degree) {
        return (degree + 720) % 360;
    }

    private void initSensor() {
        //获取传感器服务
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        assert mSensorManager != null;
        // Either sensor may be null on devices without it; registerListener in onStart is then
        // given a null sensor.
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetic = mSensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // First run of the compass loop, after 50 ms; from then on it reposts itself every 20 ms
        // until onDestroy.
        mSensorHandler.postDelayed(mCompassViewUpdater, 50);
    }

    @Override
    public void onReceiveLocation(RMLocation rmLocation) {
        // Fixes are ignored until the map has finished loading, which also covers the time before
        // init.
        if (viewMapView == null || !viewMapView.isLoadOver()) {
            return;
        }
        // A good fix hides the position-search panel once; an error code shows it again only while
        // the map is loaded.
        if (rmLocation.getError() == 0) {
            if (locing) {
                layoutLoading.setVisibility(View.GONE);
                locing = false;
            }
            // Accuracy is set to 0 before the fix reaches the map and AR layer.
            rmLocation.setAccuracy(0);
            // Fixes from another building are dropped entirely, including AR updates.
            if (rmLocation.getBuildID().equals(viewMapView.getCurrentBuildId())) {
                this.rmLocation = rmLocation;
                viewMapView.setLocationMode(3);
                viewMapView.setMyCurrentLocation(rmLocation);
                // When the user is on another floor, that floor is loaded, and onMapLoadOver
                // updates currentFloor.
                if (!viewMapView.getCurrentFloor().equals(rmLocation.getFloor())) {
                    defBuildId = rmLocation.getBuildID();
                    viewMapView.loadMap(rmLocation.getBuildID(), rmLocation.getFloor());
                }
                // The end POI from the intent is planned once, on the first fix in this building,
                // then dropped; a failed clone leaves it pending for the next fix.
                if (defTo != null && layerRoute != null) {
                    try {
                        to = defTo.clone();
                        planPath(to);
                        defTo = null;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                if (!isToursMode) {
                    // With no route drawn, nearby POIs are searched at most once per 10 s after a
                    // successful search or distance-bar change.
                    if (layerRoute != null && layerRoute.isEmpty() && System.currentTimeMillis() - findTime > 10000)
                        findNearbyPoi(rmLocation.getX(), rmLocation.getY());
                    // Remaining distance is the length of the remaining path plus the distance
                    // from the fix to its first point; an empty path only updates the AR layer and
                    // skips the time.
                    if (layerRoute != null && layerRoute.isNavigating()) {
                        List<NavigatePoint> path = layerRoute.getNavigateRoutePoints();
                        if (path == null || path.isEmpty()) {
                            layoutAr.updateLocation(rmLocation);
                            return;
                        }
                        float dis = 0f;
                        for (int i = 0; i < path.size() - 1; i++) {
                            NavigatePoint start = path.get(i), end = path.get(i + 1);
                            dis += RMathUtils.distance(start.getX(), start.getY(), end.getX(), end.getY());
                        }
                        updateTime(dis + RMathUtils.distance(rmLocation.getX(), Math.abs(rmLocation.getY()), path.get(0).getX(), path.get(0).getY()));
                    }
                } else {
                    // In tour mode each fix without active navigation plans the leg to the current
                    // tour stop, which also starts the tour on the first fix.
                    if (layerRoute != null && !layerRoute.isNavigating()) {
                        touring();
                    }
                }
                layoutAr.updateLocation(rmLocation);
            }
        } else if (viewMapView.isLoadOver()) {
            locing = true;
            layoutLoading.setVisibility(View.VISIBLE);
            viewLoading.setText(R.string.ar_string_detecting_position);
        }
    }

    /**
     * Searches a ring 30 units wide ending at endRadius: 30 gives 0 to 30 and 50 gives 20 to 50;
     * findTime moves only when results come back, so an empty search is retried on the next fix.
     */
    private void findNearbyPoi(final float x, final float y) {
        new RMAsyncTask(new RMCallBack() {
            @Override
            public List<POI> onCallBackStart(Object... params) {
                return viewMapView == null ? null : viewMapView.findPOIsInScope(endRadius - 30, endRadius, new Location((float) params[0], (float) params[1]));
            }

            @Override
            public void onCallBackFinish(Object o) {
                List<POI> pois = (List<POI>) o;
                if (pois != null && !pois.isEmpty()) {
                    layoutAr.setAroundPois(pois);
                    findTime = System.currentTimeMillis();
                }
            }
        }).run(x, y);
    }

    /**
     * Updates the search radius on the AR layer and resets findTime, so the next nearby search
     * waits another 10 s.
     */
    private class PorgessChangedListener implements RtmHTouchBar.OnPorgessChangedListener {
        @Override
        public void onProgressChanged(int progress) {
            endRadius = progress;
            if (layoutAr != null) {
                layoutAr.setEndRadius(endRadius);
            }
            findTime = System.currentTimeMillis();
        }
    }

    /**
     * Offers to open the Bluetooth settings; a failure to start them is only logged and the dialog
     * still closes.
     */
    public void showBluetoothDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        builder.setTitle(R.string.ar_string_tips);
        builder.setMessage(R.string.ar_string_message);
        builder.setPositiveButton(R.string.ar_string_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.ar_string_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Back goes through exit so the caller receives the route ends with RESULT_OK instead of a
     * plain cancel.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

}
