/*
 * Stand-in for the cloud log collector, the HTTP service that the cloud logger
 * (com.cynovio.android.logger.Logger) posts its logs to. It listens on 127.0.0.1, takes one log
 * as a JSON object per POST to /v1/log, keeps what it received in memory and answers 200 with a
 * small JSON ack; a body that is not a JSON object with an appKey gets 400.
 */
package com.pridalio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LogCollector {
    public static final String PATH = "/v1/log";

    private final HttpServer server;
    private final List<JSONObject> entries = new ArrayList<>();

    private LogCollector(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts a collector on the port; 0 takes a free one. */
    public static LogCollector start(int port) throws IOException {
        return new LogCollector(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to give the logger (or the "cynovio.logger.url" property). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the logs received so far, in order. */
    public synchronized List<JSONObject> getEntries() {
        return new ArrayList<>(entries);
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Waits until at least count logs were received or the timeout passed, and returns a copy of
     * them; fewer than count means the timeout passed.
     */
    public synchronized List<JSONObject> awaitEntries(int count, long timeoutMs) throws InterruptedException {
        final long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; entries.size() < count && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return new ArrayList<>(entries);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer(exchange, 405, new JSONObject());
            return;
        }
        final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        final JSONObject ack = new JSONObject();
        try {
            final JSONObject entry = new JSONObject(body);
            if (entry.optString("appKey").isEmpty()) {
                throw new JSONException("no appKey");
            }
            final int received;
            synchronized (this) {
                entries.add(entry);
                received = entries.size();
                notifyAll();
            }
            ack.put("isSuccessful", true).put("transactionId", entry.opt("transactionId")).put("received", received);
            answer(exchange, 200, ack);
        } catch (JSONException e) {
            answer(exchange, 400, new JSONObject(Map.of("isSuccessful", false, "message", "Malformed log: " + e.getMessage())));
        }
    }

    private static void answer(HttpExchange exchange, int code, JSONObject body) throws IOException {
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
