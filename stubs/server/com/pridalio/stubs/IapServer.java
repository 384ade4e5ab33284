/*
 * Stand-in for the IAP server that the own MobillClient calls (HTTP, JSON bodies posted under /v1).
 * It keeps products, reservations and purchases in memory and answers from the requests it gets:
 * products, reservations with a payment sequence, verification of a purchase against its
 * reservation (105 when already verified, 106 when it does not match) or its price, purchase
 * status changes (104 when unchanged), activated and consumable purchases, subscription status.
 */
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs a loopback HTTP server whose single /v1/ context parses each JSON body, rejects a missing
 * or empty X-App-Key with 110, and routes by path while holding the instance lock, the same lock
 * that addProduct and the snapshot getters take. A single counter starting at 1000 numbers both
 * products and payment sequences, so the first reservation after two products gets PS1003. Every
 * answer that is sent goes out with HTTP status 200, and success or failure shows only in the
 * header's resultCode, with 400 for a body that is not valid JSON.
 */
public final class IapServer {
    private static final long SUBSCRIPTION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final HttpServer http;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    private final List<JSONObject> purchases = new ArrayList<>();
    private int sequence = 1000;

    private IapServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v1/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 at the port (0 for any free one). */
    public static IapServer start(int port) throws IOException {
        return new IapServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a product in the console. */
    public synchronized void addProduct(String productId, String productType, boolean activated) {
        products.put(productId, obj("productId", productId, "productSeq", String.valueOf(++sequence),
                "productName", productId, "productType", productType, "activated", activated));
    }

    public synchronized List<JSONObject> reservations() {
        return new ArrayList<>(reservations.values());
    }

    public synchronized List<JSONObject> purchases() {
        return new ArrayList<>(purchases);
    }

    public static void main(String[] args) throws Exception {
        IapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("IAP server stand-in at " + server.getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String appKey = exchange.getRequestHeaders().getFirst("X-App-Key");
            synchronized (this) {
                answer = appKey == null || appKey.isEmpty() ? fail(110, "App key is required.")
                        : route(exchange.getRequestURI().getPath(), body);
            }
        } catch (JSONException e) {
            answer = fail(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "/v1/products": {
                JSONArray list = new JSONArray();
                for (JSONObject product : products.values()) {
                    if (!body.optBoolean("activated") || product.getBoolean("activated")) list.put(product);
                }
                return ok(obj("products", list));
            }
            case "/v1/reservations":
                return reserve(body);
            case "/v1/verifications/reserved":
                return verifyReserved(body);
            case "/v1/verifications/unreserved":
                return verifyUnreserved(body);
            case "/v1/purchases/status": {
                JSONObject purchase = purchaseByAccessToken(body.optString("accessToken"));
                if (purchase == null) return fail(103, "Purchase not found.");
                if (purchase.getString("status").equals(body.optString("purchaseStatus"))) return fail(104, "Purchase status is unchanged.");
                purchase.put("status", body.optString("purchaseStatus"));
                return ok(new JSONObject());
            }
            case "/v1/purchases/consumable":
                return ok(obj("purchases", userPurchases(body.optString("userId"), false, true)));
            case "/v1/purchases/activated":
                return ok(obj("purchases", userPurchases(body.optString("userId"), false, false)));
            case "/v1/subscriptions/status":
                return ok(obj("subscriptions", userPurchases(body.optString("userId"), true, body.optBoolean("includeExpiredSubscriptions"))));
            default:
                return fail(404, "Unknown API: " + path);
        }
    }

    private JSONObject reserve(JSONObject body) throws JSONException {
        JSONObject product = products.get(body.optString("productId"));
        if (product == null) return fail(101, "Product is not registered.");
        if (!product.getBoolean("activated")) return fail(102, "Product is not activated.");
        if (!product.getString("productType").equals(body.optString("productType"))) return fail(106, "Product type does not match.");
        if (body.optDouble("price", 0) <= 0 || body.optString("priceCurrencyCode").isEmpty()) return fail(107, "Price is not valid.");
        if (body.optString("userId").isEmpty()) return fail(108, "User ID is required.");
        JSONObject reservation = new JSONObject(body.toString())
                .put("paymentSeq", "PS" + (++sequence)).put("productSeq", product.getString("productSeq")).put("status", "RESERVED");
        reservations.put(reservation.getString("paymentSeq"), reservation);
        return ok(reservation);
    }

    private JSONObject verifyReserved(JSONObject body) throws JSONException {
        JSONObject reservation = reservations.get(body.optString("paymentSequence"));
        if (reservation == null) return fail(103, "Reservation not found.");
        JSONObject data = new JSONObject(body.optString("purchaseData", "{}"));
        if (isVerified(data.optString("purchaseToken")) || !"RESERVED".equals(reservation.getString("status"))) {
            return fail(105, "Purchase is already verified.");
        }
        String productId = body.optString("productId");
        if (!productId.equals(reservation.getString("productId")) || !productId.equals(data.optString("productId"))
                || !reservation.getString("userId").equals(data.optString("obfuscatedAccountId"))) {
            return fail(106, "Purchase does not match its reservation.");
        }
        reservation.put("status", "VERIFIED");
        return ok(addPurchase(reservation, data, true));
    }

    private JSONObject verifyUnreserved(JSONObject body) throws JSONException {
        JSONObject product = products.get(body.optString("productId"));
        if (product == null) return fail(101, "Product is not registered.");
        JSONObject data = new JSONObject(body.optString("purchaseData", "{}"));
        if (isVerified(data.optString("purchaseToken"))) return fail(105, "Purchase is already verified.");
        if (!body.optString("productId").equals(data.optString("productId")) || body.optDouble("price", 0) <= 0
                || body.optString("priceCurrencyCode").isEmpty() || body.optString("userId").isEmpty()) {
            return fail(106, "Purchase does not match its price or user.");
        }
        JSONObject basis = new JSONObject(body.toString()).put("paymentSeq", "PS" + (++sequence))
                .put("productType", product.getString("productType")).put("productSeq", product.getString("productSeq"));
        return ok(addPurchase(basis, data, false));
    }

    private JSONObject addPurchase(JSONObject basis, JSONObject data, boolean reserved) throws JSONException {
        String type = basis.getString("productType");
        long time = data.optLong("purchaseTime", System.currentTimeMillis());
        JSONObject purchase = obj("paymentSeq", basis.getString("paymentSeq"), "productId", basis.getString("productId"),
                "productSeq", basis.getString("productSeq"), "productType", type, "userId", basis.getString("userId"),
                "price", basis.getDouble("price"), "priceCurrencyCode", basis.getString("priceCurrencyCode"),
                "accessToken", UUID.randomUUID().toString(), "paymentId", data.optString("orderId"),
                "purchaseTime", time, "expiryTime", type.contains("AUTO_RENEWABLE") ? time + SUBSCRIPTION_MILLIS : 0L,
                "purchaseType", "Normal", "purchaseToken", data.optString("purchaseToken"), "status", "VERIFIED", "reserved", reserved);
        purchase.putOpt("developerPayload", basis.opt("developerPayload"));
        purchase.putOpt("extras", basis.opt("extras"));
        purchases.add(purchase);
        return purchase;
    }

    /**
     * Subscriptions (with their status; expired ones only when asked), or else the consumable
     * purchases that were marked verified, or else the activated ones.
     */
    private JSONArray userPurchases(String userId, boolean subscriptions, boolean flag) throws JSONException {
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject purchase : purchases) {
            if (!purchase.getString("userId").equals(userId)) continue;
            String type = purchase.getString("productType");
            boolean active = purchase.getLong("expiryTime") == 0 || purchase.getLong("expiryTime") > now;
            if (subscriptions) {
                if (!type.contains("AUTO_RENEWABLE") || !(active || flag)) continue;
                list.put(new JSONObject(purchase.toString()).put("statusCode", active ? 0 : 3).put("statusDescription", active ? "ACTIVE" : "EXPIRED"));
            } else if (flag ? type.equals("CONSUMABLE") && purchase.getString("status").equals("VERIFY_COMPLETED")
                    : !type.equals("CONSUMABLE") && active) {
                list.put(purchase);
            }
        }
        return list;
    }

    private boolean isVerified(String purchaseToken) throws JSONException {
        for (JSONObject purchase : purchases) {
            if (purchase.getString("purchaseToken").equals(purchaseToken)) return true;
        }
        return false;
    }

    private JSONObject purchaseByAccessToken(String accessToken) throws JSONException {
        for (JSONObject purchase : purchases) {
            if (purchase.getString("accessToken").equals(accessToken)) return purchase;
        }
        return null;
    }

    private static JSONObject ok(JSONObject result) {
        return obj("header", obj("isSuccessful", true, "resultCode", 0, "resultMessage", "SUCCESS"), "result", result);
    }

    private static JSONObject fail(int code, String message) {
        return obj("header", obj("isSuccessful", false, "resultCode", code, "resultMessage", message));
    }

    private static JSONObject obj(Object... keysAndValues) {
        try {
            JSONObject json = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
