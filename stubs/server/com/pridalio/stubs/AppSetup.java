package com.pridalio.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in data: one app as the game's console would set it up, which the stand-in game server
 * (GameServer) answers LAUNCHING and LAUNCHING STATUS from, and the terms, customer centre,
 * image notices and store products. It is read at every request, so a test
 * may change it while the server runs (for example setStatus or setMaintenance).
 */
public final class AppSetup {
    /** Launching status codes. */
    public static final int STATUS_IN_SERVICE = 200;
    public static final int STATUS_RECOMMEND_UPDATE = 201;
    public static final int STATUS_REQUIRE_UPDATE = 300;
    public static final int STATUS_INSPECTING_SERVICE = 303;

    public final String appId;
    private volatile String appTypeCode = "GAME";
    /** IdP code (guest, google, appleid, ...) to its client id. */
    private final Map<String, String> idPClientIds = new LinkedHashMap<>();
    /** Auth: IdP code to its further settings (appId, loginUrls, ...). */
    private final Map<String, Map<String, Object>> idPValues = new LinkedHashMap<>();
    /** Store code (GG, ...) to the IAP store id. */
    private final Map<String, String> storeIds = new LinkedHashMap<>();
    /** Service name (iap, push, logCollector) to {url, appKey}. */
    private final Map<String, String[]> services = new LinkedHashMap<>();

    private volatile int termsSeq;
    private volatile String termsVersion;
    private final List<Object[]> termsContents = new ArrayList<>();

    private volatile String csUrl;
    private final List<String[]> imageNotices = new ArrayList<>();

    private volatile boolean maintenance;
    private volatile String maintenanceMessage;
    private volatile String maintenanceUrl;

    private volatile int statusCode = STATUS_IN_SERVICE;
    private volatile String statusMessage = "IN_SERVICE";

    private volatile String stabilityAppKey;
    private volatile boolean stabilityUseFlag;
    private volatile String stabilityLogLevel = "ERROR";

    private volatile boolean indicatorUseFlag;
    private final List<String> optionalPolicies = new ArrayList<>();

    /** Gamebase product id to {store code, market item id, valid}. */
    private final Map<String, Object[]> products = new LinkedHashMap<>();

    public AppSetup(String appId) {
        this.appId = appId;
    }

    public AppSetup setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
        return this;
    }

    public synchronized AppSetup addIdP(String idPCode, String clientId) {
        idPClientIds.put(idPCode, clientId);
        return this;
    }

    /** Auth: one more setting of an IdP (a map value becomes a JSON object). */
    public synchronized AppSetup setIdPValue(String idPCode, String key, Object value) {
        idPValues.computeIfAbsent(idPCode, k -> new LinkedHashMap<>()).put(key, value);
        return this;
    }

    /** Auth: the IdP's client id, null when the app has no such IdP. */
    public synchronized String clientIdOf(String idPCode) {
        return idPClientIds.get(idPCode);
    }

    public synchronized AppSetup addStore(String storeCode, String storeId) {
        storeIds.put(storeCode, storeId);
        return this;
    }

    /** name is "iap", "push" or "logCollector". */
    public synchronized AppSetup setService(String name, String url, String appKey) {
        services.put(name, new String[]{url, appKey});
        return this;
    }

    public synchronized AppSetup setTerms(int termsSeq, String termsVersion) {
        this.termsSeq = termsSeq;
        this.termsVersion = termsVersion;
        return this;
    }

    public synchronized AppSetup addTermsContent(int termsContentSeq, String name, boolean required) {
        termsContents.add(new Object[]{termsContentSeq, name, required});
        return this;
    }

    /** The customer centre's page, given to the SDK in the launching data. */
    public AppSetup setCsUrl(String csUrl) {
        this.csUrl = csUrl;
        return this;
    }

    /** One image notice: its id, its image and the custom scheme its click sends to the game. */
    public synchronized AppSetup addImageNotice(String imageNoticeId, String imageUrl, String clickScheme) {
        imageNotices.add(new String[]{imageNoticeId, imageUrl, clickScheme});
        return this;
    }

    /** [{"imageNoticeId", "imageUrl", "clickScheme"}, ...] */
    public synchronized JSONArray imageNoticesJson() throws JSONException {
        JSONArray notices = new JSONArray();
        for (String[] n : imageNotices) {
            notices.put(new JSONObject().put("imageNoticeId", n[0]).put("imageUrl", n[1]).put("clickScheme", n[2]));
        }
        return notices;
    }

    /** {"termsSeq", "termsVersion", "contents": [{"termsContentSeq", "name", "required"}, ...]} */
    public synchronized JSONObject termsJson() throws JSONException {
        JSONArray contents = new JSONArray();
        for (Object[] c : termsContents) {
            contents.put(new JSONObject().put("termsContentSeq", c[0]).put("name", c[1]).put("required", c[2]));
        }
        return new JSONObject()
                .put("termsSeq", termsSeq)
                .putOpt("termsVersion", termsVersion)
                .put("contents", contents);
    }

    /** Turns maintenance on with its message and page, and the status to 303 INSPECTING_SERVICE. */
    public AppSetup setMaintenance(String message, String url) {
        this.maintenance = true;
        this.maintenanceMessage = message;
        this.maintenanceUrl = url;
        return setStatus(STATUS_INSPECTING_SERVICE, "INSPECTING_SERVICE");
    }

    /** Turns maintenance off and the status back to 200 IN_SERVICE. */
    public AppSetup clearMaintenance() {
        this.maintenance = false;
        return setStatus(STATUS_IN_SERVICE, "IN_SERVICE");
    }

    public AppSetup setStatus(int code, String message) {
        this.statusCode = code;
        this.statusMessage = message;
        return this;
    }

    public AppSetup setStability(String logCollectorAppKey, boolean useFlag, String logLevel) {
        this.stabilityAppKey = logCollectorAppKey;
        this.stabilityUseFlag = useFlag;
        this.stabilityLogLevel = logLevel;
        return this;
    }

    public synchronized AppSetup setCommonIndicator(boolean useFlag, String... optionalPolicies) {
        this.indicatorUseFlag = useFlag;
        this.optionalPolicies.clear();
        this.optionalPolicies.addAll(java.util.Arrays.asList(optionalPolicies));
        return this;
    }

    /** A product of the game: the store's item that it sells, and whether it is on sale (valid). */
    public synchronized AppSetup addProduct(String gamebaseProductId, String storeCode, String marketItemId, boolean valid) {
        products.put(gamebaseProductId, new Object[]{storeCode, marketItemId, valid});
        return this;
    }

    /** The store's products: {"products": [the valid ones], "invalidProducts": [the others]}. */
    public synchronized JSONObject productListJson(String storeCode) throws JSONException {
        JSONArray valid = new JSONArray();
        JSONArray invalid = new JSONArray();
        for (String id : products.keySet()) {
            if (products.get(id)[0].equals(storeCode)) {
                ((Boolean) products.get(id)[2] ? valid : invalid).put(productJson(id));
            }
        }
        return new JSONObject().put("products", valid).put("invalidProducts", invalid);
    }

    /** {"product": ...} for the store's product of that id; {} when it has none. */
    public synchronized JSONObject productJson(String storeCode, String gamebaseProductId) throws JSONException {
        Object[] product = products.get(gamebaseProductId);
        return product != null && product[0].equals(storeCode)
                ? new JSONObject().put("product", productJson(gamebaseProductId)) : new JSONObject();
    }

    /** {"products": [...]}: every store's products that sell that market item id. */
    public synchronized JSONObject productsOfMarketItemJson(String marketItemId) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : products.keySet()) {
            if (products.get(id)[1].equals(marketItemId)) {
                list.put(productJson(id));
            }
        }
        return new JSONObject().put("products", list);
    }

    private JSONObject productJson(String gamebaseProductId) throws JSONException {
        Object[] product = products.get(gamebaseProductId);
        return new JSONObject().put("gamebaseProductId", gamebaseProductId)
                .put("storeCode", product[0]).put("marketItemId", product[1]);
    }

    /** {"code": ..., "message": ...} */
    public JSONObject statusJson() throws JSONException {
        return new JSONObject().put("code", statusCode).put("message", statusMessage);
    }

    /** {"message": ..., "url": ...}, or null when not in maintenance. */
    public JSONObject maintenanceJson() throws JSONException {
        if (!maintenance) {
            return null;
        }
        return new JSONObject().put("message", maintenanceMessage).put("url", maintenanceUrl);
    }

    /** The body of the getLaunching reply (see GameServer). */
    public synchronized JSONObject launchingJson() throws JSONException {
        JSONObject idP = new JSONObject();
        for (Map.Entry<String, String> e : idPClientIds.entrySet()) {
            JSONObject settings = new JSONObject(idPValues.getOrDefault(e.getKey(), new LinkedHashMap<>()));
            idP.put(e.getKey(), settings.put("clientId", e.getValue()));
        }
        JSONObject app = new JSONObject()
                .put("appId", appId)
                .put("typeCode", appTypeCode)
                .put("idP", idP)
                .putOpt("customerService", csUrl != null ? new JSONObject().put("url", csUrl) : null);

        JSONObject tcgbClient = new JSONObject()
                .put("stability", new JSONObject()
                        .putOpt("appKey", stabilityAppKey)
                        .put("useFlag", stabilityUseFlag)
                        .putOpt("logLevel", stabilityLogLevel))
                .put("commonIndicator", new JSONObject()
                        .put("useFlag", indicatorUseFlag)
                        .put("optionalPolicies", new JSONArray(optionalPolicies)));

        JSONObject launching = new JSONObject()
                .put("app", app)
                .put("status", statusJson())
                .putOpt("maintenance", maintenanceJson())
                .put("tcgbClient", tcgbClient);

        JSONObject tcProduct = new JSONObject();
        for (Map.Entry<String, String[]> e : services.entrySet()) {
            tcProduct.put(e.getKey(), new JSONObject()
                    .putOpt("url", e.getValue()[0])
                    .putOpt("appKey", e.getValue()[1]));
        }

        JSONObject tcIap = new JSONObject();
        for (Map.Entry<String, String> e : storeIds.entrySet()) {
            tcIap.put(e.getKey(), e.getValue());
        }

        return new JSONObject()
                .put("launching", launching)
                .put("tcProduct", tcProduct)
                .put("tcIap", tcIap)
                .put("terms", termsJson());
    }
}
