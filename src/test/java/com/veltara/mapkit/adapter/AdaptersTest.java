/*
 * Binds the route-step, POI-choice and search-category adapters into a real RecyclerView under
 * Robolectric and checks each row's text, icon, visibility and click callback. Every test reads
 * rows through row(), which attaches the adapter once, lays the list out and returns the holder at
 * a position. Listeners append to the clicked list, so each test checks both what was reported and
 * in what order. The search test runs a local HTTP server to watch the icon download.
 */
package com.veltara.mapkit.adapter;

import static android.view.View.MeasureSpec.EXACTLY;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.jalbemex.common.model.POI;
import com.solrotro.tunnel.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veltara.mapkit.R;
import com.veltara.mapkit.model.BaseRouteNode;
import com.veltara.mapkit.model.DiyRouteGuide;
import com.veltara.mapkit.model.DiyRouteNode;
import com.veltara.mapkit.model.IconBean;
import com.veltara.mapkit.view.OnSearchPoiListener;
import com.veltara.mapkit.view.OnSelectPoiListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private Context context = RuntimeEnvironment.getApplication();
    private RecyclerView recyclerView;
    private final List<Object> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        recyclerView = new RecyclerView(context);
        // Without a layout manager the RecyclerView lays out no children, so every holder lookup
        // would come back null.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private <H> H row(RecyclerView.Adapter<?> adapter, int pos) {
        // Attaching the same adapter again would recycle every row, so holders fetched earlier,
        // such as guide before its click, would no longer be the bound rows.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        // Adding EXACTLY to a size forms an exact MeasureSpec; the 5000 px height leaves room for
        // all ten route rows, so none lacks a holder.
        recyclerView.measure(EXACTLY + 480, EXACTLY + 5000);
        recyclerView.layout(0, 0, 480, 5000);
        return (H) recyclerView.findViewHolderForAdapterPosition(pos);
    }

    @Test
    public void routeBookShowsEachActionAndSimulationRow() {
        String prefix = "[F1] 13米后 ";
        // texts[i] and icons[i] are the expected label and icon for the node made with first
        // argument i; texts[0] and texts[1] lack the shared prefix.
        String[] texts = {"从我的位置出发", "[F1] 直行 13米", prefix + "右转 到达 星巴克", prefix + "左转 到达 星巴克", prefix + "乘坐电梯上行",
                prefix + "乘坐电梯下行", prefix + "乘坐扶梯上行", prefix + "乘坐扶梯下行", prefix + "到达终点"};
        int[] icons = {R.drawable.mapkit_ic_start, R.drawable.mapkit_ic_rb_zhixing, R.drawable.mapkit_ic_rb_youzhuan,
                R.drawable.mapkit_ic_rb_zuozhuan, R.drawable.mapkit_ic_rb_diantishang, R.drawable.mapkit_ic_rb_diantixia,
                R.drawable.mapkit_ic_rb_futishang, R.drawable.mapkit_ic_rb_futixia, R.drawable.mapkit_ic_end};
        List<BaseRouteNode> nodes = new ArrayList<>();
        // With the guide at list index 0, list index equals adapter position, so nodes.get(3) is
        // the row clicked at position 3.
        nodes.add(new DiyRouteGuide(null));
        for (int i = 0; i < 9; i++) {
            nodes.add(new DiyRouteNode(i, 12.1f, "星巴克", "F1"));
        }
        RouterBookAdapter adapter = new RouterBookAdapter(context);
        adapter.update(nodes);
        // The rows read below still come from the first list, so update(null) must leave the data
        // in place rather than clear it.
        adapter.update(null);
        adapter.setOnItemClickCallBack(new RouterBookAdapter.OnItemClickCallBack() {
            @Override
            public void onItemClick(BaseRouteNode bean) {
                clicked.add(bean);
            }
        });
        RouteBookVIewHolder guide = row(adapter, 0);
        // Visibilities are joined as numbers, 8 being View.GONE and 0 View.VISIBLE: the guide row
        // hides the step layout and shows the simulation button, and step rows do the reverse.
        assertEquals("8 模拟导航 0", guide.item.getVisibility() + " " + guide.simulation.getText() + " " + guide.simulation.getVisibility());
        for (int i = 0; i < 9; i++) {
            RouteBookVIewHolder holder = row(adapter, i + 1);
            assertEquals("0 8", holder.item.getVisibility() + " " + holder.simulation.getVisibility());
            // The icon is identified by the resource id its shadow drawable was created from; text
            // and id share one string, so a mismatch shows both.
            assertEquals(texts[i] + icons[i], holder.routeDesc.getText() + "" + shadowOf(holder.routeIcon.getDrawable()).getCreatedFromResId());
        }
        ((RouteBookVIewHolder) row(adapter, 3)).itemView.performClick();
        guide.itemView.performClick();
        assertEquals(Arrays.asList(nodes.get(3), nodes.get(0)), clicked);
    }

    @Test
    public void selectPoiSetsStartOrEndHighlightsName() {
        SelectPoiAdapter adapter = new SelectPoiAdapter(context);
        POI poi = new POI("b", "F1", 202, "Starbucks 星巴克", 40, 15);
        // The second argument picks the button text: 300 here expects 设为起点 (set as start), and 301
        // later expects 设为终点 (set as end).
        adapter.setData("STAR", 300, Arrays.asList(poi, new POI("b", "F2", 302, "万达影城", 100, 55)));
        adapter.setPoiSelect(new OnSelectPoiListener() {
            @Override
            public void onclick(POI selected) {
                clicked.add(selected);
            }
        });
        YeaLLViewHolder holder = row(adapter, 0);
        assertEquals("F1 设为起点", holder.tvSelectFloor.getText() + " " + holder.tvSelectSet.getText());
        Spanned name = (Spanned) holder.stvSelectName.getText();
        ForegroundColorSpan span = name.getSpans(0, 14, ForegroundColorSpan.class)[0];
        // The query STAR is upper case while the name begins with Star, so the span 0-4 shows the
        // match ignores case; the colour must be the opaque 0xFF5151.
        assertEquals("Starbucks 星巴克 0-4 ffff5151", name + " " + name.getSpanStart(span) + "-" + name.getSpanEnd(span)
                + " " + Integer.toHexString(span.getForegroundColor()));
        assertEquals("万达影城", ((YeaLLViewHolder) row(adapter, 1)).stvSelectName.getText().toString());
        holder.tvSelectSet.performClick();
        assertEquals(Arrays.asList(poi), clicked);
        adapter.setData("x", 301, Arrays.asList(poi));
        holder = row(adapter, 0);
        assertEquals("设为终点", holder.tvSelectSet.getText().toString());
    }

    @Test
    public void searchPoiShowsCategoryLoadsIconByAddressReportsClick() throws Exception {
        List<String> asked = new ArrayList<>();
        // A real PNG is served so it can decode into a BitmapDrawable; the relative path resolves
        // against the working directory, which must be the module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable-xhdpi/mapkit_ic_start.png"));
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // icon URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                asked.add(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        server.start();
        try {
            IconBean food = new IconBean("美食", "http://127.0.0.1:" + server.getAddress().getPort() + "/icons/food.png");
            SearchPoiAdapter adapter = new SearchPoiAdapter(context);
            adapter.setData(Arrays.asList(food));
            // As with the route adapter, setData(null) must keep the earlier list, since row 0
            // still shows 美食.
            adapter.setData(null);
            adapter.setPoiSearch(new OnSearchPoiListener() {
                @Override
                public void onclick(IconBean bean) {
                    clicked.add(bean);
                }
            });
            SearchPoiViewHolder holder = row(adapter, 0);
            assertEquals("美食", holder.tvSearch.getText().toString());
            holder.itemView.performClick();
            assertEquals(Arrays.asList(food), clicked);
            // The icon arrives after the click has been checked, so the test polls until the image
            // view holds a decoded bitmap; asked then must hold exactly the icon's path.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return holder.ivSearch.getDrawable() instanceof BitmapDrawable;
                }
            });
            assertEquals(Arrays.asList("/icons/food.png"), asked);
        } finally {
            server.stop(0);
        }
    }
}
