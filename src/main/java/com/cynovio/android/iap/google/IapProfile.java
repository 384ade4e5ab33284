/*
 * Holds a product type and a payment sequence and keeps them as Base64 of a small JSON object,
 * with the type stored as an integer index. On the builder path, build checks both values, and the
 * constructor maps the type name to its index in toJson and encodes the result once. fromEncoded
 * reverses this: it decodes Base64, parses the JSON and maps the index back to a type name. The
 * encoded string is computed at construction and stored, so getEncoded and equalsEncoded use that
 * copy.
 */
package com.cynovio.android.iap.google;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.util.Validate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product type and payment sequence, encoded as Base64 JSON.
 */
public class IapProfile {

    /**
     * Constant to represent a CONSUMABLE type.
     */
    private static final int TYPE_CONSUMABLE = 0;
    /**
     * Constant to represent a NON_CONSUMABLE type.
     */
    private static final int TYPE_NON_CONSUMABLE = 1;
    /**
     * Constant to represent a AUTO_RENEWABLE type.
     */
    private static final int TYPE_AUTO_RENEWABLE = 2;
    /**
     * Constant to represent a NON_RENEWABLE type.
     */
    private static final int TYPE_NON_RENEWABLE = 3;
    /**
     * Constant to represent a CONSUMABLE_AUTO_RENEWABLE type.
     */
    private static final int TYPE_CONSUMABLE_AUTO_RENEWABLE = 4;
    /**
     * Keys of the JSON object that gets Base64-encoded; decoding reads the same keys.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_SEQUENCE = "seq";
    private final String paymentSequence;
    private final String encoded;
    private final String productType;

    private IapProfile(String encoded) throws JSONException {
        // Base64.decode throws IllegalArgumentException on malformed input, and text that is not
        // JSON throws JSONException.
        this(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP))));
    }

    private IapProfile(String productType, String paymentSequence) throws JSONException {
        this.productType = productType;
        this.paymentSequence = paymentSequence;
        // For type AUTO_RENEWABLE and sequence "abc", the JSON encoded here is
        // {"type":2,"seq":"abc"}. An unknown type throws IllegalArgumentException from toJson
        // before anything is stored.
        encoded = new String(Base64.encode(toJson().toString().getBytes(), Base64.NO_WRAP));
    }

    private IapProfile(JSONObject json) throws JSONException {
        // A missing or non-integer "type" or a missing "seq" throws JSONException, and an index
        // outside 0 to 4 throws IllegalArgumentException.
        this(productTypeFromIndex(json.getInt(KEY_TYPE)), json.getString(KEY_SEQUENCE));
    }

    /**
     * Inverse of indexFromProductType; the two switches must stay in step, or decoded profiles
     * would not round-trip.
     */
    private static @NonNull String productTypeFromIndex(int index) {
        switch (index) {
            case TYPE_CONSUMABLE:
                return "CONSUMABLE";
            case TYPE_NON_CONSUMABLE:
                return "NON_CONSUMABLE";
            case TYPE_AUTO_RENEWABLE:
                return "AUTO_RENEWABLE";
            case TYPE_NON_RENEWABLE:
                return "NON_RENEWABLE";
            case TYPE_CONSUMABLE_AUTO_RENEWABLE:
                return "CONSUMABLE_AUTO_RENEWABLE";
            default:
                throw new IllegalArgumentException("Unknown product type index.");
        }
    }

    private static int indexFromProductType(String productType) {
        // Matching is case-sensitive, so "consumable" is rejected, and a null type throws
        // NullPointerException from the string switch.
        switch (productType) {
            case "CONSUMABLE":
                return TYPE_CONSUMABLE;
            case "NON_CONSUMABLE":
                return TYPE_NON_CONSUMABLE;
            case "AUTO_RENEWABLE":
                return TYPE_AUTO_RENEWABLE;
            case "NON_RENEWABLE":
                return TYPE_NON_RENEWABLE;
            case "CONSUMABLE_AUTO_RENEWABLE":
                return TYPE_CONSUMABLE_AUTO_RENEWABLE;
            default:
                throw new IllegalArgumentException("Unknown product type.");
        }
    }

    public static IapProfile fromEncoded(String encoded) throws JSONException {
        return new IapProfile(encoded);
    }

    public static IapProfileBuilder builder() {
        return new IapProfileBuilder();
    }

    /**
     * Returns a new JSON object from this object.
     */
    private JSONObject toJson() throws JSONException {
        return new JSONObject().putOpt(KEY_TYPE, indexFromProductType(productType)).putOpt(KEY_SEQUENCE, paymentSequence);
    }

    /**
     * Returns the encoded data of current IapProfile instance.
     */
    public String getEncoded() {
        return encoded;
    }

    /**
     * Checks whether current IapProfile instance and {@code encoded} are equal.
     */
    public boolean equalsEncoded(String encoded) {
        // Exact string comparison; a null argument returns false.
        return this.encoded.equals(encoded);
    }

    public String getPaymentSequence() {
        return paymentSequence;
    }

    public String getProductType() {
        return productType;
    }

    public @Nullable String toIndentedJsonString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "IapProfile: " + toIndentedJsonString();
    }

    /**
     * Builds {@link IapProfile} instances.
     */
    public static class IapProfileBuilder {

        private String paymentSequence;
        private String productType;

        public IapProfileBuilder setPaymentSequence(String seq) {
            paymentSequence = seq;
            return this;
        }

        public IapProfile build() throws JSONException {
            // Only null or empty values are checked here; an unknown type name fails later in the
            // constructor with IllegalArgumentException.
            Validate.notNullOrEmpty(productType, "Product type cannot be null or empty.");
            Validate.notNullOrEmpty(paymentSequence, "Payment sequence cannot be null or empty.");

            return new IapProfile(productType, paymentSequence);
        }

        public IapProfileBuilder setProductType(String type) {
            productType = type;
            return this;
        }
    }
}
