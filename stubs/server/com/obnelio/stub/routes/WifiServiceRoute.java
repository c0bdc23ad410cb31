package com.obnelio.stub.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnelio.stub.StubRoute;
import com.obnelio.stub.StubServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's Wi-Fi service (api.wifi-app.example), from the data file
 * wifi_networks.txt (ssid, bssid or *, type, password, portal) plus the passwords shared since
 * the start:
 * - GET /wifi/generate_204?ssid=&bssid= : the internet probe; 204, or a login page (200) for a
 *   network marked portal.
 * - POST /wifi/query {"aps":[{ssid,bssid,security}]} : {"code":0,"data":[{ssid,bssid,type,password}]}
 *   for each asked network the service knows (by BSSID, or by SSID for a * line).
 * - POST /wifi/share {ssid,bssid,password} : keeps the password; later queries return it.
 */
public class WifiServiceRoute implements StubRoute {
    private static final List<String[]> SHARED = new ArrayList<>();

    @Override
    public String host() {
        return "api.wifi-app.example";
    }

    @Override
    public String path() {
        return "/wifi/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/wifi/generate_204")) {
            Map<String, String> query = StubServer.query(exchange);
            String[] network = find(query.get("ssid"), query.get("bssid"));
            if (network != null && "1".equals(network[4])) {
                StubServer.reply(exchange, 200, "text/html", "<html><body><form>Log in to use the Wi-Fi</form></body></html>");
            } else {
                StubServer.reply(exchange, 204, "text/plain", "");
            }
            return;
        }
        JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.equals("/wifi/share")) {
            synchronized (SHARED) {
                SHARED.add(new String[]{request.get("ssid").getAsString(), request.get("bssid").getAsString(),
                        "PASSWORD", request.get("password").getAsString(), "0"});
            }
            StubServer.reply(exchange, 200, "application/json", "{\"code\":0}");
        } else if (path.equals("/wifi/query")) {
            JsonArray data = new JsonArray();
            for (JsonElement element : request.getAsJsonArray("aps")) {
                JsonObject ap = element.getAsJsonObject();
                String ssid = ap.get("ssid").getAsString();
                String bssid = ap.get("bssid").getAsString();
                String[] network = find(ssid, bssid);
                if (network != null) {
                    JsonObject known = new JsonObject();
                    known.addProperty("ssid", ssid);
                    known.addProperty("bssid", bssid);
                    known.addProperty("type", network[2]);
                    known.addProperty("password", network[3]);
                    data.add(known);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.add("data", data);
            StubServer.reply(exchange, 200, "application/json", answer.toString());
        } else {
            StubServer.reply(exchange, 404, "text/plain", "unknown service " + path);
        }
    }

    /** The latest shared line, else the data file's line, for this network; null if unknown. */
    private static String[] find(String ssid, String bssid) throws IOException {
        List<String[]> networks = new ArrayList<>();
        for (String line : StubServer.data("wifi_networks.txt").split("\n")) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                networks.add(line.split("\t", -1));
            }
        }
        synchronized (SHARED) {
            networks.addAll(SHARED);
        }
        String[] found = null;
        for (String[] network : networks) {
            if (network[0].equals(ssid) && (network[1].equals("*") || network[1].equalsIgnoreCase(bssid))) {
                found = network;
            }
        }
        return found;
    }
}
