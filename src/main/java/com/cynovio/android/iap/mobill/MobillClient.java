/*
 * Sends each IAP server call as a POST of the params' JSON body and turns the answer's result
 * object into SDK types. Every public query goes through post(). post() picks the server URL from
 * MobillConfig on each call and sets fixed headers from the Builder's values. It reads the body
 * whatever the HTTP status, because success is decided by the JSON header. Lists are read from
 * named arrays in the result, and an absent array gives an empty list.
 */
package com.cynovio.android.iap.mobill;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.util.Validate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The IAP server's HTTP API: JSON bodies posted under /v1, answered as
 * {"header":{"isSuccessful","resultCode","resultMessage"},"result":...}.
 */
public class MobillClient {
    private static final String TAG = "MobillClient";
    /**
     * Used for both the connect and the read limit. A timeout surfaces as an IOException and so as
     * a network error.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String packageName;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String storeCode;
    /**
     * Volatile and read afresh in each post(), so a change from another thread takes effect on the
     * next request without rebuilding the client.
     */
    private volatile boolean accelerationDomain;

    private MobillClient(Builder builder) {
        packageName = builder.packageName;
        appKey = builder.appKey;
        serviceZone = builder.serviceZone;
        storeCode = builder.storeCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setEnabledAccelerationDomain(boolean enabled) {
        accelerationDomain = enabled;
    }

    public List<IapProduct> queryProducts(QueryProductDetailsParams params) throws IapException {
        List<IapProduct> products = new ArrayList<>();
        JSONArray array = post("/v1/products", params).optJSONArray("products");
        // Because the null test sits in the loop condition, a result without products gives an
        // empty list. optJSONObject gives null for an element that is not an object, and that null
        // goes to IapProduct.
        for (int i = 0; array != null && i < array.length(); i++) products.add(new IapProduct(array.optJSONObject(i)));
        return products;
    }

    public IapReservation reservePurchase(ReservationParams params) throws IapException {
        return new IapReservation(post("/v1/reservations", params));
    }

    public IapPurchase verifyPurchase(ReservedVerificationParams params) throws IapException {
        return new IapPurchase(post("/v1/verifications/reserved", params));
    }

    public IapPurchase verifyPurchase(UnreservedVerificationParams params) throws IapException {
        return new IapPurchase(post("/v1/verifications/unreserved", params));
    }

    public void changePurchaseStatus(ChangeStatusParams params) throws IapException {
        // The result is ignored: only a failed header or a network error reaches the caller, as an
        // exception.
        post("/v1/purchases/status", params);
    }

    public List<IapPurchase> queryActivatedPurchases(QueryActivatedPurchasesParams params) throws IapException {
        return purchases(post("/v1/purchases/activated", params));
    }

    public List<IapPurchase> queryConsumablePurchases(QueryConsumablePurchasesParams params) throws IapException {
        return purchases(post("/v1/purchases/consumable", params));
    }

    public List<IapSubscriptionStatus> querySubscriptionsStatus(QuerySubscriptionsStatusParams params) throws IapException {
        List<IapSubscriptionStatus> statuses = new ArrayList<>();
        JSONArray array = post("/v1/subscriptions/status", params).optJSONArray("subscriptions");
        for (int i = 0; array != null && i < array.length(); i++) statuses.add(new IapSubscriptionStatus(array.optJSONObject(i)));
        return statuses;
    }

    /**
     * Shared by the activated and consumable queries, since both answers hold a purchases array.
     */
    private static List<IapPurchase> purchases(JSONObject result) {
        List<IapPurchase> purchases = new ArrayList<>();
        JSONArray array = result.optJSONArray("purchases");
        for (int i = 0; array != null && i < array.length(); i++) purchases.add(new IapPurchase(array.optJSONObject(i)));
        return purchases;
    }

    /**
     * Returns the answer's "result" object; a failed header becomes an IapException with the
     * server's code and message.
     */
    private JSONObject post(String path, MobillParams params) throws IapException {
        // Resolved per request, so a forced URL or system property set later in MobillConfig is
        // used by the next call.
        String url = MobillConfig.getServerUrl(serviceZone, accelerationDomain) + path;
        IapLog.d(TAG, "POST " + url + " " + params);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // These three headers carry the Builder's values on every request.
            connection.setRequestProperty("X-App-Key", appKey);
            connection.setRequestProperty("X-Store-Code", storeCode);
            connection.setRequestProperty("X-Package-Name", packageName);
            // The body stream is closed before the response code is read, so the whole body is
            // sent first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params.json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Status 400 and above is read from the error stream, so the server's JSON header
            // still reaches the caller. For example, a 404 with a JSON body becomes an
            // IapException carrying the server's resultCode, not a network error.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A body that is not JSON, or an answer with no header object (getJSONObject throws),
            // ends in the JSONException catch as a network error.
            JSONObject answer = new JSONObject(read(in));
            JSONObject header = answer.getJSONObject("header");
            if (!header.optBoolean("isSuccessful")) {
                // A header without resultCode gives IapResult.UNKNOWN_ERROR. A missing message
                // gives an empty string, from optString's default.
                throw new IapException(new IapResult(header.optInt("resultCode", IapResult.UNKNOWN_ERROR), header.optString("resultMessage")));
            }
            JSONObject result = answer.optJSONObject("result");
            // A successful answer without a result object gives an empty one, so the list readers
            // and changePurchaseStatus never see null.
            return result != null ? result : new JSONObject();
        } catch (IOException | JSONException e) {
            // Connect, timeout, write, read and parse failures all become one network error that
            // wraps the cause.
            throw IapExceptions.newNetworkError(e);
        } finally {
            // Runs on success and on every failure, so the connection is released either way.
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no body. This check turns that case into an
        // IOException, and so into a network error.
        if (in == null) throw new IOException("No answer body.");
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            // All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    public static class Builder {
        private String packageName;
        private String appKey;
        private ServiceZone serviceZone;
        private String storeCode;

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        public Builder setStoreCode(String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public MobillClient build() {
            // Only the app key and the service zone are checked here; package name and store code
            // go out as set.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            return new MobillClient(this);
        }
    }
}
