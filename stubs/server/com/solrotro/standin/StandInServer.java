/*
 * Stand-in for the SDK's and the app's servers (building detail, recommended POIs, statistics,
 * guided tours, map data, positioning), which cannot be had here. A small HTTP server on
 * 127.0.0.1 that computes every reply from the data file stubs/server/data.json.
 */
package com.solrotro.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class StandInServer {

    private static final String LBS = "/lbs_api/v1/";
    private static final String LOCATE = "/locate/v1/locate";
    private static final List<String> NAMES = Arrays.asList(
            "build_detail", "recmd_poi", "statistics", "guided_tours", "map_data", "locate");

    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private final List<Object> buildings;
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private StandInServer(int port, String dataPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        buildings = (List<Object>) gson.fromJson(text, Map.class).get("buildings");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static StandInServer start(int port, String dataPath) {
        try {
            return new StandInServer(port, dataPath);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The statistics bodies received, in arrival order. */
    public List<String> events() {
        return new ArrayList<String>(events);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer s = start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("stand-in server on http://127.0.0.1:" + s.port());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.startsWith(LBS) ? path.substring(LBS.length()) : path.equals(LOCATE) ? "locate" : "";
        if (!NAMES.contains(name)) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
            exchange.close();
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> reply;
        try {
            reply = reply(name, gson.fromJson(body, Map.class), body);
        } catch (RuntimeException e) {
            reply = result(400, "bad request body");
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Map<String, Object> reply(String name, Map<String, Object> req, String body) {
        if (req == null) {
            throw new IllegalArgumentException("not an object");
        }
        if (name.equals("statistics")) {
            events.add(body);
            return result(0, "ok");
        }
        if (name.equals("locate")) {
            return locate(req);
        }
        Map<String, Object> b = null;
        for (Object o : buildings) {
            if (((Map<String, Object>) o).get("build_id").equals(req.get("buildid"))) {
                b = (Map<String, Object>) o;
            }
        }
        if (b == null) {
            return result(404, "unknown building " + req.get("buildid"));
        }
        Map<String, Object> reply = result(0, "ok");
        List<Object> floors = (List<Object>) b.get("floors");
        if (name.equals("build_detail")) {
            Map<String, Object> build = new LinkedHashMap<String, Object>();
            build.put("build_id", b.get("build_id"));
            build.put("build_name", b.get("build_name"));
            putSize(build, b);
            List<Object> list = new ArrayList<Object>();
            for (Object o : floors) {
                Map<String, Object> f = new LinkedHashMap<String, Object>();
                f.put("floor", ((Map<String, Object>) o).get("floor"));
                f.put("description", ((Map<String, Object>) o).get("description"));
                list.add(f);
            }
            build.put("floors", list);
            reply.put("build", build);
            return reply;
        }
        Map<String, Object> floor = null;
        for (Object o : floors) {
            if (((Map<String, Object>) o).get("floor").equals(req.get("floor"))) {
                floor = (Map<String, Object>) o;
            }
        }
        // guided_tours may leave the floor out (Api.java does when it has none)
        if (floor == null && (req.get("floor") != null || !name.equals("guided_tours"))) {
            return result(404, "unknown floor " + req.get("floor"));
        }
        if (name.equals("guided_tours")) {
            return tours(b, reply);
        }
        List<Object> pois = new ArrayList<Object>();
        for (Object o : (List<Object>) floor.get("pois")) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (name.equals("map_data") || Boolean.TRUE.equals(p.get("recommended"))) {
                pois.add(poi(b, floor, p));
            }
        }
        if (name.equals("recmd_poi")) {
            reply.put("poilist", pois);
            return reply;
        }
        reply.put("build_id", b.get("build_id"));
        reply.put("floor", floor.get("floor"));
        putSize(reply, b);
        List<Object> names = new ArrayList<Object>();
        for (Object o : floors) {
            names.add(((Map<String, Object>) o).get("floor"));
        }
        reply.put("floors", names);
        reply.put("pois", pois);
        reply.put("elevator", floor.get("elevator"));
        return reply;
    }

    /** The building's first tour, its points in order, each completed from the building's POI. */
    private Map<String, Object> tours(Map<String, Object> b, Map<String, Object> reply) {
        List<Object> tours = (List<Object>) b.get("tours");
        List<Object> points = new ArrayList<Object>();
        if (tours != null && !tours.isEmpty()) {
            Map<String, Object> tour = (Map<String, Object>) tours.get(0);
            List<Object> sorted = new ArrayList<Object>((List<Object>) tour.get("points"));
            sorted.sort(new Comparator<Object>() {
                @Override
                public int compare(Object p, Object q) {
                    return Double.compare(Double.parseDouble((String) ((Map<String, Object>) p).get("order")),
                            Double.parseDouble((String) ((Map<String, Object>) q).get("order")));
                }
            });
            for (Object o : sorted) {
                Map<String, Object> point = (Map<String, Object>) o;
                for (Object f : (List<Object>) b.get("floors")) {
                    for (Object p : (List<Object>) ((Map<String, Object>) f).get("pois")) {
                        Map<String, Object> poi = (Map<String, Object>) p;
                        if (poi.get("poi_no").equals(point.get("poi_no"))
                                && ((Map<String, Object>) f).get("floor").equals(point.get("floor"))) {
                            Map<String, Object> item = new LinkedHashMap<String, Object>();
                            item.put("poi_no", poi.get("poi_no"));
                            item.put("build_id", b.get("build_id"));
                            item.put("floor", ((Map<String, Object>) f).get("floor"));
                            item.put("poi_name", poi.get("poi_name"));
                            item.put("x", String.valueOf(poi.get("x")));
                            item.put("y", String.valueOf(poi.get("y")));
                            item.put("order", point.get("order"));
                            points.add(item);
                        }
                    }
                }
            }
            reply.put("holiday", tour.get("holiday"));
        }
        reply.put("pointlist", points);
        return reply;
    }

    /** Weighted centre of the matched transmitters of the floor with the largest total weight. */
    private Map<String, Object> locate(Map<String, Object> req) {
        List<Object> readings = new ArrayList<Object>();
        for (String key : new String[]{"wifi", "beacons"}) {
            if (req.get(key) != null) {
                readings.addAll((List<Object>) req.get(key));
            }
        }
        double[] best = null;
        Map<String, Object> bestBuilding = null;
        Map<String, Object> bestFloor = null;
        for (Object b : buildings) {
            for (Object f : (List<Object>) ((Map<String, Object>) b).get("floors")) {
                double[] sum = new double[3];
                for (Object o : readings) {
                    Map<String, Object> r = (Map<String, Object>) o;
                    String mac = ((String) r.get("mac")).replace(":", "").replace("-", "").toUpperCase();
                    Object signal = r.containsKey("rss") ? r.get("rss") : r.get("rssi");
                    double w = Math.max(1, 100 + ((Number) signal).doubleValue());
                    for (Object t : (List<Object>) ((Map<String, Object>) f).get("transmitters")) {
                        Map<String, Object> tm = (Map<String, Object>) t;
                        if (mac.equals(tm.get("mac"))) {
                            sum[0] += w;
                            sum[1] += w * ((Number) tm.get("x")).doubleValue();
                            sum[2] += w * ((Number) tm.get("y")).doubleValue();
                        }
                    }
                }
                if (sum[0] > 0 && (best == null || sum[0] > best[0])) {
                    best = sum;
                    bestBuilding = (Map<String, Object>) b;
                    bestFloor = (Map<String, Object>) f;
                }
            }
        }
        if (best == null) {
            return result(1, "no known transmitter");
        }
        Map<String, Object> reply = result(0, "ok");
        reply.put("build_id", bestBuilding.get("build_id"));
        reply.put("floor", bestFloor.get("floor"));
        reply.put("x", Math.round(best[1] / best[0] * 100) / 100.0);
        reply.put("y", Math.round(best[2] / best[0] * 100) / 100.0);
        return reply;
    }

    private static Map<String, Object> poi(Map<String, Object> b, Map<String, Object> floor, Map<String, Object> p) {
        Map<String, Object> poi = new LinkedHashMap<String, Object>();
        poi.put("poi_no", p.get("poi_no"));
        poi.put("build_id", b.get("build_id"));
        poi.put("floor", floor.get("floor"));
        poi.put("poi_name", p.get("poi_name"));
        poi.put("x", p.get("x"));
        poi.put("y", p.get("y"));
        poi.put("category", p.get("category"));
        return poi;
    }

    private static void putSize(Map<String, Object> to, Map<String, Object> b) {
        to.put("length", b.get("length"));
        to.put("width", b.get("width"));
        to.put("angle", b.get("angle"));
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("error_code", String.valueOf(code));
        result.put("error_msg", msg);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("result", result);
        return reply;
    }
}
