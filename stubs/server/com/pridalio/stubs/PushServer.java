/*
 * Stand-in for the cloud push server, the HTTP service that the push library
 * (com.cynovio.android.push.CynoVioPush) registers device tokens with. It listens on 127.0.0.1 and
 * keeps, in memory, each device's token with its agreements and language per app key:
 * POST /push/v2.4/appkeys/{appKey}/tokens?deviceId=... registers (a JSON body with at least token
 * and pushType), GET answers the device's token (null when none), DELETE removes it and answers
 * what it removed. Every answer is {"header": {isSuccessful, resultCode, resultMessage}, "token"}.
 */
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PushServer {
    private static final Pattern PATH = Pattern.compile("/push/v2\\.4/appkeys/([^/]+)/tokens");
    private static final String[] KEPT = {"token", "pushType", "isNotificationAgreement", "isAdAgreement",
            "isNightAdAgreement", "timezone", "country", "language", "uid"};

    private final HttpServer server;
    /** app key to device id to token. */
    private final Map<String, Map<String, JSONObject>> tokens = new HashMap<>();

    private PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/", this::handle);
        server.start();
    }

    /** Starts a server on the port; 0 takes a free one. */
    public static PushServer start(int port) throws IOException {
        return new PushServer(port);
    }

    /** The address to give the push library (the launching data's push URL, or "cynovio.push.url"). */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The tokens registered under the app key, by device id. */
    public synchronized Map<String, JSONObject> tokens(String appKey) {
        return new HashMap<>(tokens.getOrDefault(appKey, new HashMap<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        String deviceId = queryValue(exchange.getRequestURI().getRawQuery(), "deviceId");
        try {
            if (!matcher.matches()) {
                answer(exchange, 404, 404, "Unknown path", null);
                return;
            }
            if (deviceId == null || deviceId.isEmpty()) {
                answer(exchange, 400, 400, "deviceId is required", null);
                return;
            }
            String appKey = matcher.group(1);
            String method = exchange.getRequestMethod();
            JSONObject token;
            synchronized (this) {
                Map<String, JSONObject> devices = tokens.computeIfAbsent(appKey, k -> new HashMap<>());
                if ("POST".equals(method)) {
                    JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    if (body.optString("token").isEmpty() || body.optString("pushType").isEmpty()) {
                        answer(exchange, 400, 400, "token and pushType are required", null);
                        return;
                    }
                    token = new JSONObject();
                    for (String key : KEPT) {
                        token.putOpt(key, body.opt(key));
                    }
                    token.put("updateDateTime", now());
                    devices.put(deviceId, token);
                } else if ("GET".equals(method)) {
                    token = devices.get(deviceId);
                } else if ("DELETE".equals(method)) {
                    token = devices.remove(deviceId);
                } else {
                    answer(exchange, 405, 405, "Method not allowed", null);
                    return;
                }
            }
            answer(exchange, 200, 0, "SUCCESS", token);
        } catch (JSONException e) {
            answer(exchange, 400, 400, "Malformed body: " + e.getMessage(), null);
        }
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static void answer(HttpExchange exchange, int status, int resultCode, String message, JSONObject token) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("header", new JSONObject().put("isSuccessful", resultCode == 0).put("resultCode", resultCode)
                    .put("resultMessage", message)).put("token", token != null ? token : JSONObject.NULL);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
