// Stand-in for the app's three servers, on a free port of this machine: the last-orders server
// (JSON orders per device id), the purchase-check server (a billing service: it answers unpaid
// unless a test's own call sets verified) and the store's listing page (the current version of
// each package it is given).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one HTTP server on a free loopback port, and url carries the port picked at start. Its
 * three paths answer from public fields a test fills. /orders returns the JSON orders stored for
 * the posted deviceID. /purchase records each URL-encoded form and answers verified only while
 * verified is set. /store returns a listing page ending with the version for the id query, or 404.
 */
public class StandInServer {

    // device id -> its orders, each {status, postURL}
    public final Map<String, List<String[]>> orders = new ConcurrentHashMap<>();
    // package -> the version its listing page shows
    public final Map<String, String> storeVersions = new ConcurrentHashMap<>();
    // each purchase check received: its form fields
    public final List<Map<String, String>> purchaseChecks = new CopyOnWriteArrayList<>();
    public volatile boolean verified;
    public final String url;
    private final HttpServer http;

    public StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/orders", this::orders);
        http.createContext("/purchase", this::purchase);
        http.createContext("/store", this::store);
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void orders(HttpExchange ex) throws IOException {
        try {
            String device = new JSONObject(body(ex)).optString("deviceID");
            JSONArray list = new JSONArray();
            for (String[] order : orders.getOrDefault(device, List.of()))
                list.put(new JSONObject().put("status", order[0]).put("postURL", order[1]));
            answer(ex, 200, "application/json", new JSONObject().put("orders", list).toString());
        } catch (Exception e) {
            answer(ex, 400, "text/plain", "bad request");
        }
    }

    private void purchase(HttpExchange ex) throws IOException {
        Map<String, String> form = new ConcurrentHashMap<>();
        for (String pair : body(ex).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        purchaseChecks.add(form);
        answer(ex, 200, "text/html", "<html><body><p class=\"response\">"
                + (verified ? "Purchase verified" : "Purchase not paid") + "</p></body></html>");
    }

    private void store(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceAll(".*(^|&)id=([^&]*).*", "$2");
        String version = storeVersions.get(id);
        if (version == null) {
            answer(ex, 404, "text/html", "<html><body>Not found</body></html>");
            return;
        }
        String[] values = {"Updated", "Size", "Installs", "Current Version", "Requires Android", "Content Rating", "Offered By", version};
        StringBuilder page = new StringBuilder("<html><body><div class=\"IQ1z0d\">");
        for (String value : values)
            page.append("<span class=\"htlgb\">").append(value).append("</span>");
        answer(ex, 200, "text/html", page.append("</div></body></html>").toString());
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
