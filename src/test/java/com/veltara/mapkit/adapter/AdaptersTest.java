package com.veltara.mapkit.adapter;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.*;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.jalbemex.common.model.POI;
import com.solrotro.tunnel.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.veltara.mapkit.R;
import com.veltara.mapkit.model.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Context ctx = RuntimeEnvironment.getApplication();
    private RecyclerView rv;
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
    }

    private <H> H row(RecyclerView.Adapter<?> adapter, int pos) {
        if (rv.getAdapter() != adapter) {
            rv.setAdapter(adapter);
        }
        rv.measure(EXACTLY + 480, EXACTLY + 5000);
        rv.layout(0, 0, 480, 5000);
        return (H) rv.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void routeBookShowsEachActionAndSimulationRow() {
        String p = "[F1] 13米后 ";
        String[] texts = {"从我的位置出发", "[F1] 直行 13米", p + "右转 到达 星巴克", p + "左转 到达 星巴克", p + "乘坐电梯上行",
                p + "乘坐电梯下行", p + "乘坐扶梯上行", p + "乘坐扶梯下行", p + "到达终点"};
        int[] icons = {R.drawable.mapkit_ic_start, R.drawable.mapkit_ic_rb_zhixing, R.drawable.mapkit_ic_rb_youzhuan,
                R.drawable.mapkit_ic_rb_zuozhuan, R.drawable.mapkit_ic_rb_diantishang, R.drawable.mapkit_ic_rb_diantixia,
                R.drawable.mapkit_ic_rb_futishang, R.drawable.mapkit_ic_rb_futixia, R.drawable.mapkit_ic_end};
        List<BaseRouteNode> nodes = new ArrayList<>();
        nodes.add(new DiyRouteGuide(null));
        for (int a = 0; a < 9; a++) {
            nodes.add(new DiyRouteNode(a, 12.1f, "星巴克", "F1"));
        }
        RouterBookAdapter adapter = new RouterBookAdapter(ctx);
        adapter.update(nodes);
        adapter.update(null);
        adapter.setOnItemClickCallBack(clicked::add);
        RouteBookVIewHolder guide = row(adapter, 0);
        assertEquals("8 模拟导航 0", guide.item.getVisibility() + " " + guide.simulation.getText() + " " + guide.simulation.getVisibility());
        for (int a = 0; a < 9; a++) {
            RouteBookVIewHolder h = row(adapter, a + 1);
            assertEquals("0 8", h.item.getVisibility() + " " + h.simulation.getVisibility());
            assertEquals(texts[a] + icons[a], h.routeDesc.getText() + "" + shadowOf(h.routeIcon.getDrawable()).getCreatedFromResId());
        }
        ((RouteBookVIewHolder) row(adapter, 3)).itemView.performClick();
        guide.itemView.performClick();
        assertEquals(Arrays.asList(nodes.get(3), nodes.get(0)), clicked);
    }

    @Test
    public void selectPoiSetsStartOrEndHighlightsName() {
        SelectPoiAdapter adapter = new SelectPoiAdapter(ctx);
        POI poi = new POI("b", "F1", 202, "Starbucks 星巴克", 40, 15);
        adapter.setData("STAR", 300, Arrays.asList(poi, new POI("b", "F2", 302, "万达影城", 100, 55)));
        adapter.setPoiSelect(clicked::add);
        YeaLLViewHolder h = row(adapter, 0);
        assertEquals("F1 设为起点", h.tvSelectFloor.getText() + " " + h.tvSelectSet.getText());
        Spanned name = (Spanned) h.stvSelectName.getText();
        ForegroundColorSpan span = name.getSpans(0, 14, ForegroundColorSpan.class)[0];
        assertEquals("Starbucks 星巴克 0-4 ffff5151", name + " " + name.getSpanStart(span) + "-" + name.getSpanEnd(span)
                + " " + Integer.toHexString(span.getForegroundColor()));
        assertEquals("万达影城", ((YeaLLViewHolder) row(adapter, 1)).stvSelectName.getText().toString());
        h.tvSelectSet.performClick();
        assertEquals(Arrays.asList(poi), clicked);
        adapter.setData("x", 301, Arrays.asList(poi));
        h = row(adapter, 0);
        assertEquals("设为终点", h.tvSelectSet.getText().toString());
    }

    @Test
    public void searchPoiShowsCategoryLoadsIconByAddressReportsClick() throws Exception {
        List<String> asked = new ArrayList<>();
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/mapkit_ic_start.png"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        server.start();
        try {
            IconBean food = new IconBean("美食", "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/food.png");
            SearchPoiAdapter adapter = new SearchPoiAdapter(ctx);
            adapter.setData(Arrays.asList(food));
            adapter.setData(null);
            adapter.setPoiSearch(clicked::add);
            SearchPoiViewHolder h = row(adapter, 0);
            assertEquals("美食", h.tvSearch.getText().toString());
            h.itemView.performClick();
            assertEquals(Arrays.asList(food), clicked);
            TestSupport.waitFor(() -> h.ivSearch.getDrawable() instanceof BitmapDrawable);
            assertEquals(Arrays.asList("/icons/food.png"), asked);
        } finally {
            server.stop(0);
        }
    }
}
