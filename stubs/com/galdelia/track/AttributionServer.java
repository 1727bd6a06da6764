// Stand-in for the attribution server at track.galdelia.com (an ad-attribution service), served on loopback.
package com.galdelia.track;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Listens on the given loopback port (0: any free one). Accepts the tracker's posts to /v0/event,
 * /v0/purchase, /v0/ad_impression(s/...) and /v0/conversion-values when they carry "Basic " + the
 * URL-safe Base64 of the app's key, and GET /v0/user?api_key=... with the app's key; keeps each
 * accepted request and the last install referrer one carried (param "referrer"). /v0/user is
 * answered with the attribution worked out from that referrer's utm_source, utm_campaign, utm_id
 * and utm_content, as ad_network, campaign_name, campaign_id and creative_name; with no referrer
 * (or no utm_source) the install is "organic".
 * status is the answer given to accepted posts (set 500 to make them fail).
 */
public class AttributionServer {
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String authorization;

        public Request(String path, Map<String, String> params, String authorization) {
            this.path = path;
            this.params = params;
            this.authorization = authorization;
        }
    }

    public final String apiKey;
    public final List<Request> received = new CopyOnWriteArrayList<>();
    public volatile String referrer;
    public volatile int status = 200;
    public final HttpServer server;

    public AttributionServer(String apiKey, int port) throws IOException {
        this.apiKey = apiKey;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/v0/", this::handle);
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    public Map<String, String> attribution() throws IOException {
        Map<String, String> utm = parse(this.referrer);
        Map<String, String> attribution = new HashMap<>();
        attribution.put("ad_network", utm.getOrDefault("utm_source", "organic"));
        String[][] names = {{"utm_campaign", "campaign_name"}, {"utm_id", "campaign_id"}, {"utm_content", "creative_name"}};
        for (String[] name : names) {
            if (utm.containsKey(name[0])) {
                attribution.put(name[1], utm.get(name[0]));
            }
        }
        return attribution;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        boolean get = exchange.getRequestMethod().equals("GET");
        Map<String, String> params = parse(get ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer = "";
        int code;
        if (get) {
            code = !path.equals("/v0/user") ? 404 : !this.apiKey.equals(params.get("api_key")) ? 401 : 200;
        } else if (!path.matches("/v0/(event|purchase|ad_impression|ad_impressions/[a-z]+|conversion-values)")) {
            code = 404;
        } else if (!("Basic " + Base64.getUrlEncoder().encodeToString(this.apiKey.getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
            code = 401;
        } else {
            code = this.status;
        }
        if (code == 200) {
            this.received.add(new Request(path, params, authorization));
            if (params.containsKey("referrer")) {
                this.referrer = params.get("referrer");
            }
            if (get) {
                answer = new Gson().toJson(attribution());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
