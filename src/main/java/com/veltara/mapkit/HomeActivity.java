/*
 * Wires the map, the search list, the floor wheel and three ways into the AR screen around two
 * fields, buildId and floor, which only loadMap sets. Every move of the map goes through loadMap:
 * the start intent, a search row, the wheel and a successful AR return. Only a change of building
 * refetches the building's POIs. Replies to building and POI requests arrive later and are dropped
 * when the building id captured at request time no longer matches buildId. Push messages come in
 * through a local broadcast receiver that is registered only while the activity is resumed.
 */
package com.veltara.mapkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbemex.common.model.Floor;
import com.jalbemex.common.model.POI;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBuildDetail;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.net.RMBuildDetailUtil;
import com.jalbemex.net.RMRecmdPoiUtil;
import com.jalbemex.net.ifs.OnSearchPoiListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.solrotro.libnar.ArHomeActivity;
import com.veltara.mapkit.adapter.SearchAdapter;
import com.veltara.mapkit.api.Api;
import com.veltara.mapkit.api.ToursCallBack;
import com.veltara.mapkit.api.ToursData;
import com.veltara.mapkit.model.MessageBean;
import com.veltara.mapkit.model.PoiBean;
import com.veltara.mapkit.model.RQOpenMapEntity;
import com.veltara.mapkit.model.RQSearchPoiEntity;
import com.veltara.mapkit.utils.Contance;
import com.veltara.mapkit.utils.FloorUtil;
import com.veltara.mapkit.utils.JsonParseUtil;
import com.veltara.mapkit.utils.TimeUtil;
import com.veltara.mapkit.view.BottomWheelFragment;
import com.veltara.mapkit.view.ClearEditText;
import com.veltara.mapkit.view.OnClearTextListener;
import com.veltara.mapkit.view.OnSelPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;
import com.veltara.mapkit.view.loopview.OnBottomDialogClickListner;

import java.util.ArrayList;
import java.util.List;

/**
 * Map home, the app's start: the map of a building's floor, the floor wheel, the search list of
 * the building's recommended POIs, guided tours, the AR view and the push messages.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Request code of the AR screen opened by the AR button. Only that screen's result is turned
     * back into a map load.
     */
    private static final int REQUEST_AR = 1;

    /**
     * True between onResume and onPause; JpushReceiver forwards custom messages only then.
     */
    public static boolean isForeground = false;

    private MapView mapView;
    private TextView tvMessage;
    private ClearEditText etSearch;
    private SearchAdapter searchAdapter;
    /**
     * Building and floor now on the map. Each launch of the AR screen and each statistics event
     * reads them.
     */
    private String buildId;
    private String floor;
    /**
     * The SDK's API key, read once after init and passed to every recommended-POI request and
     * statistics event.
     */
    private String appKey;
    // The building's recommended POIs of every floor; the hot list and the search work on them.
    private List<PoiBean> recmdPois = new ArrayList<>();

    /**
     * Takes the content and extra of a local broadcast and shows them as a push message. It is
     * registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(intent.getStringExtra("content"), intent.getStringExtra("extra"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before the API key is read from the same instance.
        XunluMap.getInstance().init(this);
        appKey = XunluMap.getInstance().getApiKey();
        setContentView(R.layout.mapkit_a_home_lay);
        mapView = (MapView) findViewById(R.id.v_map);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        RecyclerView rvSearch = (RecyclerView) findViewById(R.id.rv_search);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchAdapter(this);
        rvSearch.setAdapter(searchAdapter);
        // The first listener opens AR with the tapped POI as its end point. The second moves the
        // map to the POI's floor in the current building. Both send a search event first.
        searchAdapter.setListener(new OnSelectPoiListener() {
            @Override
            public void onclick(POI poi) {
                sendSearchEvent(poi);
                Intent intent = new Intent(HomeActivity.this, ArHomeActivity.class);
                intent.putExtra(Contance.BUILD_ID, buildId);
                intent.putExtra(Contance.FLOOR, floor);
                intent.putExtra("end", poi);
                startActivity(intent);
            }
        }, new OnSelPoiListener() {
            @Override
            public void onItemSelected(POI poi) {
                sendSearchEvent(poi);
                loadMap(buildId, poi.getFloor());
            }
        });
        etSearch.setEtListener(new OnClearTextListener() {
            @Override
            public void before(String text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(String text, int start, int count) {
                // Every text change refilters the POIs already loaded locally and makes no
                // request.
                showSearch(text);
            }

            @Override
            public void after(Editable s) {
            }
        });
        findViewById(R.id.v_floor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFloors();
            }
        });
        findViewById(R.id.v_tours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchTours();
            }
        });
        findViewById(R.id.v_ar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ArHomeActivity.class);
                intent.putExtra(Contance.BUILD_ID, buildId);
                intent.putExtra(Contance.FLOOR, floor);
                startActivityForResult(intent, REQUEST_AR);
            }
        });

        Intent intent = getIntent();
        String id = intent.getStringExtra("buildingId");
        String f = intent.getStringExtra(Contance.FLOOR);
        // A missing or empty building id or floor falls back to the defaults. The map is loaded
        // before the statistics call below because that call reads the buildId and floor fields
        // that loadMap sets.
        loadMap(TextUtils.isEmpty(id) ? Contance.BUILD_ID_DEFAULT : id, TextUtils.isEmpty(f) ? Contance.FLOOR_DEFAULT : f);
        RMStatistics.statistics(new RQOpenMapEntity(XunluMap.getInstance().getUserId(), appKey, buildId, floor));
        // Shows the push message the launching intent may carry.
        showMessage(intent.getStringExtra("content"), intent.getStringExtra("extra"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // Messages broadcast while the screen is paused are not delivered to this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(Contance.MY_BROADCAST));
    }

    @Override
    protected void onPause() {
        isForeground = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data moves the map. A different building id in it also
        // reloads that building's POIs.
        if (requestCode == REQUEST_AR && resultCode == RESULT_OK && data != null) {
            loadMap(data.getStringExtra(Contance.BUILD_ID), data.getStringExtra(Contance.FLOOR));
        }
    }

    /**
     * Loads the floor on the map; a new building also brings its floors and recommended POIs.
     */
    private void loadMap(String buildId, String floor) {
        // Compared before the field is overwritten. On the first call this.buildId is still null,
        // so equals returns false and the building loads.
        boolean newBuilding = !buildId.equals(this.buildId);
        this.buildId = buildId;
        this.floor = floor;
        mapView.loadMap(buildId, floor);
        if (newBuilding) {
            // loadBuilding reads the fields set just above, so they must be assigned first.
            loadBuilding();
        }
    }

    /**
     * Building detail gives the floors; the recommended POIs are asked for floor by floor.
     */
    private void loadBuilding() {
        // Cleared and redrawn at once, so the previous building's POIs vanish before any reply for
        // the new one arrives.
        recmdPois.clear();
        showSearch(etSearch.getText());
        // Captured so that replies arriving after the map switched building fail the equals checks
        // and are dropped, instead of mixing POIs from two buildings.
        final String id = buildId;
        RMBuildDetailUtil.requestBuildDetail(id, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                // A failed detail reply leaves the list empty, and no POI request is made.
                if (!id.equals(buildId) || rmBuildDetail.getError_code() != 0) {
                    return;
                }
                for (Floor f : rmBuildDetail.getBuild().getFloors()) {
                    // One request per floor. Each good reply appends its POIs and redraws, so the
                    // list grows floor by floor in the order replies arrive, and a floor whose
                    // reply fails is simply missing.
                    new RMRecmdPoiUtil(appKey).setBuildId(id).setFloor(f.getFloor()).setOnSearchPoiListener(new OnSearchPoiListener() {
                        @Override
                        public void onSearchPoi(RMPOIs pois) {
                            if (!id.equals(buildId) || pois.getError_code() != 0) {
                                return;
                            }
                            for (POI poi : pois.getPoilist()) {
                                recmdPois.add(new PoiBean(poi, Contance.TYPE_BODY));
                            }
                            // Redrawn with the current text, so an active query also sees the POIs
                            // that just arrived.
                            showSearch(etSearch.getText());
                        }
                    }).searchPoi();
                }
            }
        });
    }

    /**
     * An empty text shows the hot list (floor headers with their POIs); otherwise the POIs whose
     * names contain the text.
     */
    private void showSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            // The adapter gets no query text for the hot list.
            searchAdapter.update(null, FloorUtil.getHotList(recmdPois));
            return;
        }
        List<PoiBean> result = new ArrayList<>();
        for (PoiBean bean : recmdPois) {
            // Case-insensitive substring match: "caf" finds "Cafe" on any floor. Matches are
            // wrapped again as TYPE_ALL, while recmdPois holds them as TYPE_BODY.
            if (bean.getPOI().getName().toLowerCase().contains(text.toLowerCase())) {
                result.add(new PoiBean(bean.getPOI(), Contance.TYPE_ALL));
            }
        }
        searchAdapter.update(text, result);
    }

    private void sendSearchEvent(POI poi) {
        // The floor sent is the POI's own, which may differ from the floor on the map. The
        // coordinates go as strings.
        RMStatistics.statistics(new RQSearchPoiEntity(XunluMap.getInstance().getUserId(), appKey, buildId,
                poi.getFloor(), poi.getName(), String.valueOf(poi.getX()), String.valueOf(poi.getY()), poi.getPoiNO()));
    }

    private void showFloors() {
        // Building detail is requested again on each tap to fill the wheel. A failed reply opens
        // nothing.
        RMBuildDetailUtil.requestBuildDetail(buildId, new RMBuildDetailUtil.OnGetBuildDetailListener() {
            @Override
            public void onFinished(RMBuildDetail rmBuildDetail) {
                if (rmBuildDetail.getError_code() != 0) {
                    return;
                }
                final BottomWheelFragment wheel = new BottomWheelFragment();
                // commitNow runs the transaction at once, so the fragment is attached before it is
                // configured below.
                getSupportFragmentManager().beginTransaction().replace(R.id.lay_wheel, wheel).commitNow();
                wheel.setActivity(HomeActivity.this, new OnBottomDialogClickListner() {
                    @Override
                    public void clickOk(String content) {
                        closeWheel(wheel);
                        // The chosen floor keeps the current building, so loadMap only moves the
                        // map and fetches no POIs.
                        loadMap(buildId, content);
                    }

                    @Override
                    public void clickMiss() {
                        closeWheel(wheel);
                    }
                });
                wheel.setData(rmBuildDetail.getBuild().getFloors(), null);
                // The wheel opens on the floor now shown.
                wheel.scrollToPosition(floor);
            }
        });
    }

    private void closeWheel(BottomWheelFragment wheel) {
        getSupportFragmentManager().beginTransaction().remove(wheel).commitNow();
    }

    private void fetchTours() {
        // Building and floor are captured before the thread starts, so the tour and the AR screen
        // it opens use what was shown at the tap, even if the map moves meanwhile.
        final String id = buildId;
        final String f = floor;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Api.fetchTours(id, f, null, new ToursCallBack() {
                    @Override
                    public void onFetched(final ToursData data) {
                        // showTours touches views and starts an activity, so it is posted to the
                        // UI thread, whichever thread the callback comes on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTours(id, f, data);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private void showTours(String id, String f, ToursData data) {
        // A null or empty point list means there is no tour, and the reply's message is toasted
        // instead.
        if (data.getPointlist() == null || data.getPointlist().isEmpty()) {
            Toast.makeText(this, data.getError_msg(), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ArHomeActivity.class);
        intent.putExtra(Contance.BUILD_ID, id);
        intent.putExtra(Contance.FLOOR, f);
        intent.putParcelableArrayListExtra("tourPois", data.getPointlist());
        try {
            // The festival extra is put only when holiday parses as an integer.
            intent.putExtra("festival", Integer.parseInt(data.getHoliday()));
        } catch (NumberFormatException e) {
            // no holiday, or not a number: the tour shows no festival
        }
        startActivity(intent);
    }

    /**
     * Shows a push message: its title (from the extra), its content and how long ago it took
     * effect. Nothing to show hides the view.
     */
    private void showMessage(String content, String extra) {
        MessageBean bean = JsonParseUtil.parsePushInfo(extra);
        List<String> lines = new ArrayList<>();
        // Parts that are null or empty are skipped, so the text has no blank lines. For example, a
        // title plus a time gives two lines.
        for (String s : new String[]{bean.getTitle(), content, TimeUtil.getTimeFormatText(bean.getTime())}) {
            if (!TextUtils.isEmpty(s)) {
                lines.add(s);
            }
        }
        tvMessage.setText(TextUtils.join("\n", lines));
        // With no part left, the view is hidden rather than shown empty.
        tvMessage.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
