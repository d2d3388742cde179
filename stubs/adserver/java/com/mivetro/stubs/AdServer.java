/*
 * Stand-in for the ad server, an ad service that can't be had here. It listens on 127.0.0.1 at a
 * port chosen at its start, answers the JSON actions that the SDK POSTs (the action is the single
 * key) from its data file, ads.json, and serves the files in files/ by GET. Each request is
 * printed as one line, action and body. Data names that don't start with "http" are files here.
 */
package com.mivetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AdServer {
    public final JSONObject data;
    private final File directory;
    private final HttpServer server;
    private final List<JSONObject> requests = new ArrayList<>();

    public AdServer(File directory) throws Exception {
        this.directory = directory;
        data = new JSONObject(new String(Files.readAllBytes(new File(directory, "ads.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL that the SDK POSTs its requests to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
    }

    /** The bodies of the requests received for an action, in order. */
    public synchronized List<JSONObject> received(String action) {
        List<JSONObject> bodies = new ArrayList<>();
        for (JSONObject request : requests)
            if (request.has(action))
                bodies.add(request.optJSONObject(action));
        return bodies;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        try {
            if (exchange.getRequestMethod().equals("GET")) {
                File file = new File(directory, "files/" + new File(exchange.getRequestURI().getPath()).getName());
                if (file.isFile())
                    reply(exchange, 200, Files.readAllBytes(file.toPath()));
                else
                    reply(exchange, 404, new byte[0]);
                return;
            }

            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = request.keys().next();
            System.out.println("[AdServer] " + action + " " + request.opt(action));
            synchronized (this) {
                requests.add(request);
            }

            JSONObject answer = answer(action, request.optJSONObject(action));
            if (answer == null)
                reply(exchange, 500, new byte[0]);
            else
                reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, new byte[0]);
        }
    }

    /** The answer to an action, or null for a failure (HTTP 500). */
    private synchronized JSONObject answer(String action, JSONObject body) throws Exception {
        switch (action) {
            case "getInitialization":
                int failures = data.optInt("initializationFailures");
                if (failures > 0) {
                    data.put("initializationFailures", failures - 1);
                    return null;
                }
                return withFileURLs(data.getJSONObject("initialization"));
            case "getInterstitial":
            case "getVideo":
                JSONObject ads = data.getJSONObject(action.equals("getVideo") ? "video" : "interstitial");
                JSONObject ad = ads.optJSONObject(body.optString("placementId"));
                return ad != null ? withFileURLs(ad) : new JSONObject().put("error", data.getInt("noAdError"));
            default:
                return new JSONObject();
        }
    }

    private JSONObject withFileURLs(JSONObject source) throws Exception {
        JSONObject answer = new JSONObject(source.toString());
        for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = answer.get(key);
            if (key.endsWith("URL") && !key.equals("newURL") && value instanceof String && !((String) value).startsWith("http"))
                answer.put(key, "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + value);
        }
        return answer;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
