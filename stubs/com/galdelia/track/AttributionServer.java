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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Accepts the tracker's posts to /v0/event, /v0/purchase, /v0/ad_impression(s/...) and
 * /v0/conversion-values when they carry "Basic " + the URL-safe Base64 of the app's key, keeps
 * each accepted request, and answers GET /v0/user?api_key=... with the attribution it holds.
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
    public final Map<String, String> attribution = new ConcurrentHashMap<>();
    public volatile int status = 200;
    public final HttpServer server;

    public AttributionServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        this.attribution.put("ad_network", "organic");
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String answer = "";
        int code;
        if (exchange.getRequestMethod().equals("GET")) {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (!path.equals("/v0/user")) {
                code = 404;
            } else if (!this.apiKey.equals(params.get("api_key"))) {
                code = 401;
            } else {
                code = 200;
                answer = new Gson().toJson(this.attribution);
                this.received.add(new Request(path, params, authorization));
            }
        } else {
            Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!path.matches("/v0/(event|purchase|ad_impression|ad_impressions/[a-z]+|conversion-values)")) {
                code = 404;
            } else if (!("Basic " + Base64.getUrlEncoder().encodeToString(this.apiKey.getBytes(StandardCharsets.UTF_8))).equals(authorization)) {
                code = 401;
            } else {
                code = this.status;
                if (code == 200) {
                    this.received.add(new Request(path, params, authorization));
                }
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
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
