package com.obnelio.stub.routes;

import com.google.gson.Gson;
import com.obnelio.stub.StubRoute;
import com.obnelio.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the hotspot map service (MapDataHelper, MapBizHandler):
 * GET /wifi/nearby?lat&lng&radius (metres) answers {"list":[hotspot...]} with the hotspots of
 * data/map_hotspots.tsv within the radius; GET /wifi/place?lat&lng answers {"results":[{"address"}]}
 * with the nearest place of data/map_places.tsv within 1 km, or an empty list.
 */
public class WifiMapRoute implements StubRoute {

    private static final double PLACE_RANGE_M = 1000;

    @Override
    public String host() {
        return "wifimap.obnelio.com";
    }

    @Override
    public String path() {
        return "/wifi/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
        } catch (RuntimeException e) {
            StubServer.reply(exchange, 400, "text/plain", "lat and lng needed");
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/wifi/nearby")) {
            double radius = q.containsKey("radius") ? Double.parseDouble(q.get("radius")) : 5000;
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] f : rows("map_hotspots.tsv")) {
                double pLat = Double.parseDouble(f[6]);
                double pLng = Double.parseDouble(f[7]);
                if (metres(lat, lng, pLat, pLng) <= radius) {
                    Map<String, Object> ap = new LinkedHashMap<>();
                    ap.put("ssid", f[0]);
                    ap.put("bssid", f[1]);
                    ap.put("name", f[2]);
                    ap.put("type", Integer.parseInt(f[3]));
                    ap.put("addressName", f[4]);
                    ap.put("address", f[5]);
                    ap.put("lat", pLat);
                    ap.put("lng", pLng);
                    list.add(ap);
                }
            }
            answer.put("list", list);
        } else if (path.equals("/wifi/place")) {
            List<Map<String, Object>> results = new ArrayList<>();
            String best = null;
            double bestM = PLACE_RANGE_M;
            for (String[] f : rows("map_places.tsv")) {
                double m = metres(lat, lng, Double.parseDouble(f[0]), Double.parseDouble(f[1]));
                if (m <= bestM) {
                    bestM = m;
                    best = f[2];
                }
            }
            if (best != null) {
                Map<String, Object> place = new LinkedHashMap<>();
                place.put("address", best);
                results.add(place);
            }
            answer.put("results", results);
        } else {
            StubServer.reply(exchange, 404, "text/plain", "no such service " + path);
            return;
        }
        StubServer.reply(exchange, 200, "application/json", new Gson().toJson(answer));
    }

    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : StubServer.data(file).split("\n")) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }
}
