/*
 * Answers the SDK's gateway frames and HTML pages from in-memory state. The dispatcher checks the
 * connection policy; a request without an Upgrade header gets an HTML page for the app in its
 * appId query, and an upgrade gets a ConnectionListener that hands text frames to answer. answer
 * parses a frame into a Call, records it, runs the handler registered for its apiId and wraps the
 * fields, or a Failure, under a header with the transaction id. The auth handlers keep maps that
 * tie one User to its IdP keys, tokens and transfer id; calling register later replaces a built-in
 * handler.
 */
package com.pridalio.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Stand-in for the game's gateway server: the WebSocket server that the SDK's WebSocketClient
 * talks to, on 127.0.0.1 at the port it is given (OkHttp's mockwebserver carries the WebSocket).
 *
 * <p>Frames in (from WebSocketClient):
 * <pre>
 * {"productId": "launching", "apiId": "getLaunching", "version": "...", "appId": "...",
 *  "parameters": {...}, "headers": {"X-TCGB-Transaction-Id": "...", ...}, "payload": "{...json text...}"}
 * </pre>
 * Frames out: a reply {"header": {"transactionId", "isSuccessful", "resultCode", "resultMessage"},
 * ...body fields}; a failure adds nothing but its header (isSuccessful false, a negative resultCode);
 * a push {"header": {"serverPush": {"type": ...}, "isSuccessful": true, "resultCode": 0}, ...fields}.
 *
 * <p>Each frame is answered by the handler registered for its apiId ({@link #register}); a test
 * may add its own there. State lives in memory. A test can refuse, drop or stall connections
 * ({@link #setConnectionPolicy}) and push to the connected clients ({@link #push}).
 */
public final class GameServer implements Closeable {

    /** Result codes of the failures this server answers with. */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_BAD_REQUEST = -4000001;
    public static final int RESULT_UNKNOWN_APP = -4040001;
    public static final int RESULT_UNKNOWN_API = -4040002;
    public static final int RESULT_SERVER_ERROR = -5000001;

    /** What the server does with a new connection. */
    public enum ConnectionPolicy {
        /** Upgrades it to a WebSocket and answers its frames. */
        ACCEPT,
        /** Answers the upgrade with HTTP 403: the client's connect fails. */
        REFUSE,
        /** Upgrades it, then closes it (code 1011) at its first frame without an answer. */
        DROP,
        /** Reads the upgrade request and never answers: the client's connect times out. */
        STALL
    }

    /** Answers one frame: the reply's body fields, or null for no reply at all. */
    public interface Handler {
        JSONObject handle(Call call) throws Failure, JSONException;
    }

    /** Thrown by a handler to answer with a failure header (and body fields, when given). */
    public static final class Failure extends Exception {
        public final int resultCode;
        public final JSONObject body;

        public Failure(int resultCode, String resultMessage) {
            this(resultCode, resultMessage, null);
        }

        public Failure(int resultCode, String resultMessage, JSONObject body) {
            super(resultMessage);
            this.resultCode = resultCode;
            this.body = body;
        }
    }

    /** One frame received, as a handler sees it. */
    public static final class Call {
        public final Connection connection;
        public final JSONObject frame;
        public final String productId;
        public final String apiId;
        public final String version;
        public final String appId;
        public final JSONObject parameters;
        public final JSONObject headers;
        public final JSONObject payload;
        public final String transactionId;

        Call(Connection connection, JSONObject frame) throws JSONException {
            this.connection = connection;
            this.frame = frame;
            this.productId = frame.optString("productId", null);
            this.apiId = frame.optString("apiId", null);
            this.version = frame.optString("version", null);
            this.appId = frame.optString("appId", null);
            JSONObject p = frame.optJSONObject("parameters");
            this.parameters = p != null ? p : new JSONObject();
            JSONObject h = frame.optJSONObject("headers");
            this.headers = h != null ? h : new JSONObject();
            String payloadText = frame.optString("payload", null);
            this.payload = payloadText != null && !payloadText.isEmpty() ? new JSONObject(payloadText) : new JSONObject();
            this.transactionId = headers.optString("X-TCGB-Transaction-Id", null);
        }

        /** A parameter, or null. */
        public String param(String key) {
            return parameters.optString(key, null);
        }

        /** A parameter that must be there. */
        public String requireParam(String key) throws Failure {
            String value = param(key);
            if (value == null || value.isEmpty()) {
                throw new Failure(RESULT_BAD_REQUEST, "The parameter '" + key + "' is missing.");
            }
            return value;
        }
    }

    /** One connected client. */
    public final class Connection {
        private final WebSocket socket;

        Connection(WebSocket socket) {
            this.socket = socket;
        }

        public boolean send(String text) {
            return socket.send(text);
        }

        /** A close handshake with the given code. */
        public void close(int code, String reason) {
            socket.close(code, reason);
        }

    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, AppSetup> apps = new ConcurrentHashMap<>();
    private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private volatile ConnectionPolicy policy = ConnectionPolicy.ACCEPT;

    public GameServer(AppSetup... appSetups) {
        for (AppSetup app : appSetups) {
            addApp(app);
        }
        register("getLaunching", call -> appOf(call).launchingJson());
        register("getLaunchingStatus", call -> {
            AppSetup app = appOf(call);
            return new JSONObject()
                    .put("launching", new JSONObject()
                            .put("status", app.statusJson())
                            .putOpt("maintenance", app.maintenanceJson()));
        });
        // Terms, analytics, session and image notices: state per app and user (or device).
        register("queryTerms", this::queryTerms);
        register("updateTerms", this::updateTerms);
        register("traceLevelUp", call -> {
            JSONObject record = record(call);
            synchronized (record) {
                JSONArray levelUps = record.optJSONArray("levelUps");
                record.put("levelUps", (levelUps != null ? levelUps : new JSONArray()).put(withoutUser(call.parameters)));
            }
            return new JSONObject();
        });
        register("setGameUserData", call -> {
            record(call).put("gameUserData", withoutUser(call.parameters));
            return new JSONObject();
        });
        register("heartbeat", call -> {
            JSONObject record = record(call);
            synchronized (record) {
                return new JSONObject().put("heartbeats", record.put("heartbeats", record.optInt("heartbeats") + 1).getInt("heartbeats"));
            }
        });
        register("getImageNotices", call -> new JSONObject().put("imageNotices", appOf(call).imageNoticesJson()));

        // The store's products: the list, one by its Gamebase product id,
        // those of one market item id.
        register("getGamebaseProducts", call -> appOf(call).productListJson(call.requireParam("storeCode")));
        register("getProductWithGamebaseProductId", call -> appOf(call)
                .productJson(call.requireParam("storeCode"), call.requireParam("gamebaseProductId")));
        register("getProductsWithMarketItemId", call -> appOf(call).productsOfMarketItemJson(call.requireParam("marketItemId")));

        registerAuth();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (policy) {
                    case REFUSE:
                        return new MockResponse().setResponseCode(403);
                    case STALL:
                        return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                    default:
                        if (request.getHeader("Upgrade") == null) {
                            return page(request);
                        }
                        return new MockResponse().withWebSocketUpgrade(new ConnectionListener());
                }
            }
        });
    }

    /** Starts on 127.0.0.1 at port (0 for any free port). */
    public GameServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public int getPort() {
        return server.getPort();
    }

    /** The URL to give the SDK: ws://127.0.0.1:PORT/ */
    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public void addApp(AppSetup app) {
        apps.put(app.appId, app);
    }

    public AppSetup getApp(String appId) {
        return apps.get(appId);
    }

    /** Answers every frame whose apiId is apiId with handler, in place of any earlier one. */
    public void register(String apiId, Handler handler) {
        handlers.put(apiId, handler);
    }

    public void setConnectionPolicy(ConnectionPolicy policy) {
        this.policy = policy;
    }

    /** Every frame received so far, in order. */
    public List<JSONObject> getReceived() {
        return received;
    }

    public int getConnectionCount() {
        return connections.size();
    }

    /** Sends a push of the given type with body's fields to every connected client; returns how many got it. */
    public int push(String type, JSONObject body) throws JSONException {
        JSONObject frame = body != null ? new JSONObject(body.toString()) : new JSONObject();
        frame.put("header", new JSONObject()
                .put("serverPush", new JSONObject().put("type", type))
                .put("isSuccessful", true)
                .put("resultCode", RESULT_SUCCESS)
                .put("resultMessage", "SUCCESS"));
        int sent = 0;
        for (Connection connection : connections) {
            if (connection.send(frame.toString())) {
                sent++;
            }
        }
        return sent;
    }

    /** Closes every open connection with a close handshake (code 1001). */
    public void closeConnections() {
        for (Connection connection : connections) {
            connection.close(1001, "The server closed the connection.");
        }
    }

    @Override
    public void close() throws IOException {
        closeConnections();
        server.shutdown();
    }

    private final Map<String, JSONObject> agreements = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> userRecords = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    /** What a user sent of the app: "levelUps" [...], "gameUserData" {...}, "heartbeats" n. */
    public JSONObject getUserRecord(String appId, String userId) {
        return userRecords.computeIfAbsent(appId + "/" + userId, key -> new JSONObject());
    }

    private JSONObject record(Call call) throws Failure {
        return getUserRecord(appOf(call).appId, caller(call).userId);
    }

    private static JSONObject withoutUser(JSONObject parameters) throws JSONException {
        JSONObject copy = new JSONObject(parameters.toString());
        copy.remove("userId");
        return copy;
    }

    /** The one who agrees: the user, else the device. */
    private String agreementKey(Call call) throws Failure {
        String party = call.param("userId") != null ? call.param("userId") : "device:" + call.requireParam("deviceKey");
        return appOf(call).appId + "/" + party;
    }

    /** The app's terms; each content's "agreed" and the whole "agreed" from the agreement to these terms. */
    private JSONObject queryTerms(Call call) throws Failure, JSONException {
        JSONObject terms = appOf(call).termsJson();
        JSONObject agreement = agreements.get(agreementKey(call));
        boolean agreed = agreement != null && agreement.getInt("termsSeq") == terms.getInt("termsSeq")
                && agreement.getString("termsVersion").equals(terms.optString("termsVersion"));
        JSONArray contents = terms.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject content = contents.getJSONObject(i);
            content.put("agreed", agreed && agreement.getJSONObject("answers").optBoolean(content.getString("termsContentSeq")));
        }
        return terms.put("agreed", agreed);
    }

    /** Keeps the answers to the app's current terms; every required content must be agreed. */
    private JSONObject updateTerms(Call call) throws Failure, JSONException {
        JSONObject terms = appOf(call).termsJson();
        if (call.parameters.optInt("termsSeq", -1) != terms.getInt("termsSeq")
                || !call.requireParam("termsVersion").equals(terms.optString("termsVersion"))) {
            throw new Failure(RESULT_BAD_REQUEST, "These are not the app's current terms.");
        }
        JSONObject answers = new JSONObject();
        JSONArray given = call.payload.optJSONArray("contents");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject answer = given.getJSONObject(i);
            answers.put(String.valueOf(answer.getInt("termsContentSeq")), answer.optBoolean("agreed"));
        }
        JSONArray contents = terms.getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            JSONObject content = contents.getJSONObject(i);
            if (content.getBoolean("required") && !answers.optBoolean(content.getString("termsContentSeq"))) {
                throw new Failure(RESULT_BAD_REQUEST, "The required terms content " + content.get("termsContentSeq") + " is not agreed.");
            }
        }
        agreements.put(agreementKey(call), new JSONObject().put("termsSeq", terms.getInt("termsSeq"))
                .put("termsVersion", terms.optString("termsVersion")).put("answers", answers));
        return new JSONObject();
    }

    /**
     * The plain pages that the SDK's web view loads: /terms (its agree button moves to
     * gamebase://terms?data={termsSeq, termsVersion, contents}), /imagenotice (each notice's
     * image links to its click scheme) and /contact (the customer centre for the user, with
     * whether its ticket was issued to that user).
     */
    private MockResponse page(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        AppSetup app = url != null && url.queryParameter("appId") != null ? apps.get(url.queryParameter("appId")) : null;
        if (app == null) {
            return new MockResponse().setResponseCode(404);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>");
        try {
            switch (url.encodedPath()) {
                case "/terms":
                    JSONObject terms = app.termsJson();
                    JSONArray contents = terms.getJSONArray("contents");
                    html.append("<h1>Terms ").append(terms.optString("termsVersion")).append("</h1>");
                    for (int i = 0; i < contents.length(); i++) {
                        JSONObject c = contents.getJSONObject(i);
                        html.append("<p><label><input type=\"checkbox\" value=\"").append(c.getInt("termsContentSeq")).append("\">")
                                .append(c.getString("name")).append(c.getBoolean("required") ? " (required)" : "").append("</label></p>");
                    }
                    html.append("<button onclick=\"agree()\">Agree</button><script>function agree(){var c=[];")
                            .append("document.querySelectorAll('input').forEach(function(i){c.push({termsContentSeq:+i.value,agreed:i.checked});});")
                            .append("location.href='gamebase://terms?data='+encodeURIComponent(JSON.stringify({termsSeq:")
                            .append(terms.getInt("termsSeq")).append(",termsVersion:").append(JSONObject.quote(terms.optString("termsVersion")))
                            .append(",contents:c}));}</script>");
                    break;
                case "/imagenotice":
                    JSONArray notices = app.imageNoticesJson();
                    html.insert(html.indexOf("<body") + 5, " style=\"background:#" + url.queryParameter("backgroundColor") + "\"");
                    for (int i = 0; i < notices.length(); i++) {
                        JSONObject n = notices.getJSONObject(i);
                        html.append("<p><a href=\"").append(n.getString("clickScheme")).append("\"><img src=\"")
                                .append(n.getString("imageUrl")).append("\" style=\"max-width:100%\"></a></p>");
                    }
                    break;
                case "/contact":
                    String ticketUser = tickets.get(String.valueOf(url.queryParameter("ticket")));
                    html.append("<h1>Customer centre</h1><p>User: ").append(url.queryParameter("userId"))
                            .append(ticketUser != null && ticketUser.equals(url.queryParameter("userId")) ? " (ticket valid)" : "").append("</p>");
                    break;
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</body></html>").toString());
    }

    /** The app the call names (top-level appId, else parameters.appId); an unknown one is refused. */
    public AppSetup appOf(Call call) throws Failure {
        String appId = call.appId != null ? call.appId : call.param("appId");
        if (appId == null || appId.isEmpty()) {
            throw new Failure(RESULT_BAD_REQUEST, "The appId is missing.");
        }
        AppSetup app = apps.get(appId);
        if (app == null) {
            throw new Failure(RESULT_UNKNOWN_APP, "The app '" + appId + "' is not registered.");
        }
        return app;
    }

    private String answer(Connection connection, String text) {
        JSONObject header = new JSONObject();
        JSONObject reply;
        try {
            Call call = new Call(connection, new JSONObject(text));
            received.add(call.frame);
            header.putOpt("transactionId", call.transactionId);
            try {
                Handler handler = call.apiId != null ? handlers.get(call.apiId) : null;
                if (handler == null) {
                    throw new Failure(RESULT_UNKNOWN_API, "No API '" + call.apiId + "'.");
                }
                JSONObject body = handler.handle(call);
                if (body == null) {
                    return null;
                }
                reply = new JSONObject(body.toString());
                header.put("isSuccessful", true).put("resultCode", RESULT_SUCCESS).put("resultMessage", "SUCCESS");
            } catch (Failure f) {
                reply = f.body != null ? new JSONObject(f.body.toString()) : new JSONObject();
                header.put("isSuccessful", false).put("resultCode", f.resultCode).put("resultMessage", f.getMessage());
            } catch (JSONException | RuntimeException e) {
                reply = new JSONObject();
                header.put("isSuccessful", false).put("resultCode", RESULT_SERVER_ERROR).put("resultMessage", String.valueOf(e));
            }
            reply.put("header", header);
            return reply.toString();
        } catch (JSONException e) {
            try {
                return new JSONObject().put("header", header.put("isSuccessful", false)
                        .put("resultCode", RESULT_BAD_REQUEST)
                        .put("resultMessage", "The frame is not JSON: " + e.getMessage())).toString();
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    private final class ConnectionListener extends WebSocketListener {
        private Connection connection;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            connection = new Connection(webSocket);
            connections.add(connection);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (policy == ConnectionPolicy.DROP) {
                connections.remove(connection);
                webSocket.close(1011, "The server dropped the connection.");
                return;
            }
            String reply = answer(connection, text);
            if (reply != null) {
                webSocket.send(reply);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            connections.remove(connection);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            connections.remove(connection);
        }
    }

    // ---- Auth: users, their IdP mappings, tokens, transfer accounts, temporary withdrawals and
    // bans, in memory. A user is found by the IdP account key of a login (the IdP's session, else
    // access token, else authorization code); the header X-TCGB-Access-Token names the caller. ----

    public static final int RESULT_INVALID_TOKEN = -4010101;
    public static final int RESULT_BANNED = -4030101;
    public static final int RESULT_NOT_FOUND = -4040101;
    public static final int RESULT_ALREADY_MAPPED = -4090101;
    public static final int RESULT_SAME_IDP = -4090102;

    private static final class User {
        final String userId = "user-" + UUID.randomUUID().toString().substring(0, 8);
        final Map<String, String> authKeys = Collections.synchronizedMap(new LinkedHashMap<>());
        volatile JSONObject ban;
        volatile long gracePeriodDate;
        volatile String transferId;
        volatile String transferPassword;
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** "idPCode:authKey" to the user mapped to it. */
    private final Map<String, User> userOfAuth = new ConcurrentHashMap<>();
    private final Map<String, User> userOfToken = new ConcurrentHashMap<>();
    private final Map<String, User> userOfTransferId = new ConcurrentHashMap<>();
    /** A forcing mapping key to {idPCode, authKey}. */
    private final Map<String, String[]> forcingKeys = new ConcurrentHashMap<>();

    /** Forgets every user, token, mapping and transfer account. */
    public void forgetUsers() {
        users.clear();
        userOfAuth.clear();
        userOfToken.clear();
        userOfTransferId.clear();
        forcingKeys.clear();
    }

    /** Bans the user: its logins are refused with the ban. */
    public void ban(String userId, String banType, long beginDate, long endDate, String message) throws JSONException {
        users.get(userId).ban = new JSONObject().put("userId", userId).put("banType", banType)
                .put("beginDate", beginDate).put("endDate", endDate).put("message", message)
                .put("csInfo", "support@example.com").put("csUrl", "http://127.0.0.1/cs");
    }

    private void registerAuth() {
        register("idPLogin", call -> {
            JSONObject idP = idPInfo(call);
            String code = idP.getString("idPCode");
            String key = authKeyOf(idP);
            User user = userOfAuth.get(code + ":" + key);
            if (user == null) {
                user = new User();
                users.put(user.userId, user);
                map(user, code, key);
            }
            return login(user, code);
        });
        register("tokenLogin", call -> {
            JSONObject info = call.payload.getJSONObject("tokenInfo");
            User user = userOfToken.get(info.optString("accessToken"));
            String code = info.optString("idPCode");
            if (user == null || !user.authKeys.containsKey(code)) {
                throw new Failure(RESULT_INVALID_TOKEN, "The token is not valid for '" + code + "'.");
            }
            return login(user, code);
        });
        register("logout", call -> {
            caller(call);
            userOfToken.remove(call.headers.optString("X-TCGB-Access-Token"));
            return new JSONObject();
        });
        register("withdraw", call -> {
            User user = caller(call);
            users.remove(user.userId);
            userOfAuth.values().removeIf(u -> u == user);
            userOfToken.values().removeIf(u -> u == user);
            userOfTransferId.values().removeIf(u -> u == user);
            return new JSONObject();
        });
        register("requestTemporaryWithdrawal", call -> {
            User user = caller(call);
            user.gracePeriodDate = System.currentTimeMillis() + 7L * 24 * 3600 * 1000;
            return new JSONObject().put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        });
        register("cancelTemporaryWithdrawal", call -> {
            User user = caller(call);
            if (user.gracePeriodDate == 0) {
                throw new Failure(RESULT_NOT_FOUND, "No temporary withdrawal.");
            }
            user.gracePeriodDate = 0;
            return new JSONObject();
        });
        register("addMapping", call -> {
            User user = caller(call);
            JSONObject idP = idPInfo(call);
            String code = idP.getString("idPCode");
            String key = authKeyOf(idP);
            User other = userOfAuth.get(code + ":" + key);
            if ("true".equals(call.param("forcing"))) {
                String[] forced = forcingKeys.remove(call.requireParam("forcingMappingKey"));
                if (forced == null || !forced[0].equals(code) || !forced[1].equals(key)) {
                    throw new Failure(RESULT_BAD_REQUEST, "The forcing mapping key is not valid.");
                }
            } else if (other != null && other != user) {
                String forcingKey = UUID.randomUUID().toString();
                forcingKeys.put(forcingKey, new String[]{code, key});
                throw new Failure(RESULT_ALREADY_MAPPED, "The IdP account is mapped to another user.",
                        new JSONObject().put("forcingMappingTicket", new JSONObject()
                                .put("userId", user.userId).put("mappedUserId", other.userId).put("idPCode", code)
                                .put("accessToken", newToken(other)).put("forcingMappingKey", forcingKey)
                                .put("expirationDate", System.currentTimeMillis() + 600_000)));
            }
            if (other != user && user.authKeys.containsKey(code)) {
                throw new Failure(RESULT_SAME_IDP, "The user has '" + code + "' mapped already.");
            }
            map(user, code, key);
            return authJson(user, code, call.headers.optString("X-TCGB-Access-Token"));
        });
        register("addMappingForcibly", call -> {
            User user = caller(call);
            JSONObject info = call.payload.getJSONObject("tokenInfo");
            String[] forced = forcingKeys.remove(call.requireParam("forcingMappingKey"));
            String code = info.optString("idPCode");
            if (forced == null || !forced[0].equals(code)) {
                throw new Failure(RESULT_BAD_REQUEST, "The forcing mapping key is not valid.");
            }
            User other = userOfToken.get(info.optString("accessToken"));
            if (other == null || other != userOfAuth.get(code + ":" + forced[1])) {
                throw new Failure(RESULT_INVALID_TOKEN, "The mapped user's token is not valid.");
            }
            map(user, code, forced[1]);
            return authJson(user, code, call.headers.optString("X-TCGB-Access-Token"));
        });
        register("removeMapping", call -> {
            User user = caller(call);
            String code = call.requireParam("idPCode");
            String key = user.authKeys.remove(code);
            if (key == null) {
                throw new Failure(RESULT_NOT_FOUND, "The user has no '" + code + "' mapping.");
            }
            userOfAuth.remove(code + ":" + key);
            return new JSONObject().put("member", memberJson(user));
        });
        register("issueTransferAccount", call -> {
            User user = caller(call);
            if (user.transferId != null) {
                throw new Failure(RESULT_BAD_REQUEST, "A transfer account was issued already.");
            }
            user.transferId = randomText(8);
            user.transferPassword = randomText(12);
            userOfTransferId.put(user.transferId, user);
            return transferJson(user);
        });
        register("getTransferAccount", call -> transferJson(transferOwner(call)));
        register("renewTransferAccount", call -> {
            User user = transferOwner(call);
            JSONObject account = call.payload.optJSONObject("account");
            boolean auto = "AUTO".equals(call.payload.optString("renewalModeType"));
            if ("ID_PASSWORD".equals(call.payload.optString("renewalTargetType"))) {
                String id = auto ? randomText(8) : account.optString("id");
                if (userOfTransferId.containsKey(id)) {
                    throw new Failure(RESULT_BAD_REQUEST, "The id is taken.");
                }
                userOfTransferId.remove(user.transferId);
                user.transferId = id;
                userOfTransferId.put(id, user);
            }
            user.transferPassword = auto ? randomText(12) : account.optString("password");
            return transferJson(user);
        });
        register("transferAccountWithIdPLogin", call -> {
            JSONObject account = call.payload.getJSONObject("account");
            User user = userOfTransferId.get(account.optString("id"));
            if (user == null || !user.transferPassword.equals(account.optString("password"))) {
                throw new Failure(RESULT_NOT_FOUND, "No transfer account with that id and password.");
            }
            JSONObject idP = idPInfo(call);
            String code = idP.getString("idPCode");
            String key = authKeyOf(idP);
            User previous = userOfAuth.get(code + ":" + key);
            if (previous != null) {
                previous.authKeys.remove(code);
            }
            map(user, code, key);
            return login(user, code);
        });
        register("issueShortTermTicket", call -> new JSONObject().put("ticket", ticket(caller(call).userId)));
        register("issueShortTermTicketWithoutLogin", call -> {
            if (!users.containsKey(call.requireParam("userId"))) {
                throw new Failure(RESULT_NOT_FOUND, "No such user.");
            }
            return new JSONObject().put("ticket", ticket(call.requireParam("userId")));
        });
    }

    /** A new short-term ticket of the user, which the customer centre's page checks. */
    private String ticket(String userId) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, userId);
        return ticket;
    }

    /** The idPInfo of the payload; its client id must be the app's one for that IdP. */
    private JSONObject idPInfo(Call call) throws Failure, JSONException {
        JSONObject idP = call.payload.getJSONObject("idPInfo");
        String clientId = appOf(call).clientIdOf(idP.optString("idPCode"));
        if (clientId == null || !clientId.equals(idP.optString("clientId"))) {
            throw new Failure(RESULT_BAD_REQUEST, "The app has no IdP '" + idP.optString("idPCode") + "' with that client id.");
        }
        return idP;
    }

    private static String authKeyOf(JSONObject idP) throws Failure {
        for (String name : new String[]{"session", "accessToken", "authorizationCode"}) {
            if (!idP.optString(name).isEmpty()) {
                return idP.optString(name);
            }
        }
        throw new Failure(RESULT_BAD_REQUEST, "The IdP credential is missing.");
    }

    /** The user of the call's access token, which must be the userId parameter's user when given. */
    private User caller(Call call) throws Failure {
        User user = userOfToken.get(call.headers.optString("X-TCGB-Access-Token"));
        String userId = call.param("userId");
        if (user == null || (userId != null && !userId.equals(user.userId))) {
            throw new Failure(RESULT_INVALID_TOKEN, "The access token is not valid.");
        }
        return user;
    }

    private User transferOwner(Call call) throws Failure {
        User user = caller(call);
        if (user.transferId == null) {
            throw new Failure(RESULT_NOT_FOUND, "No transfer account.");
        }
        return user;
    }

    private void map(User user, String code, String key) {
        User previous = userOfAuth.put(code + ":" + key, user);
        if (previous != null && previous != user) {
            previous.authKeys.remove(code);
        }
        user.authKeys.put(code, key);
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        userOfToken.put(token, user);
        return token;
    }

    private JSONObject login(User user, String code) throws Failure, JSONException {
        if (user.ban != null) {
            throw new Failure(RESULT_BANNED, "The user is banned.", new JSONObject().put("ban", user.ban));
        }
        return authJson(user, code, newToken(user));
    }

    private static JSONObject authJson(User user, String code, String token) throws JSONException {
        JSONObject reply = new JSONObject()
                .put("token", new JSONObject().put("sourceIdPCode", code).put("accessToken", token))
                .put("member", memberJson(user));
        if (user.gracePeriodDate != 0) {
            reply.put("temporaryWithdrawalInfo", new JSONObject().put("gracePeriodDate", user.gracePeriodDate));
        }
        return reply;
    }

    private static JSONObject memberJson(User user) throws JSONException {
        JSONArray authList = new JSONArray();
        for (Map.Entry<String, String> e : user.authKeys.entrySet()) {
            authList.put(new JSONObject().put("idPCode", e.getKey()).put("authKey", e.getValue()));
        }
        return new JSONObject().put("userId", user.userId).put("valid", "Y")
                .put("lastLoginDate", String.valueOf(System.currentTimeMillis())).put("authList", authList);
    }

    private static JSONObject transferJson(User user) throws JSONException {
        return new JSONObject()
                .put("account", new JSONObject().put("id", user.transferId).put("password", user.transferPassword))
                .put("condition", new JSONObject().put("transferAccountType", "ID_PASSWORD")
                        .put("expirationType", "NO_EXPIRE").put("expirationDate", 0));
    }

    private static String randomText(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }

    // ---- end of auth ----

    /**
     * Runs the server for the example: {@code GameServer PORT [APP_ID]}. The app has the guest IdP
     * and the Google Play store; the services point at 127.0.0.1.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String appId = args.length > 1 ? args[1] : "example-app";
        AppSetup app = new AppSetup(appId)
                .addIdP("guest", "guest-client")
                .addStore("GG", "1")
                .setStability("logger-app-key", false, "ERROR")
                .setCommonIndicator(false);
        GameServer server = new GameServer(app).start(port);
        System.out.println("GameServer on " + server.getUrl() + " for app " + appId);
        Thread.currentThread().join();
    }
}
