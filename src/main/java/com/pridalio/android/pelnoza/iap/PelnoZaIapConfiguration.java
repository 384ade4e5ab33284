/*
 * Holds the settings used to set up in-app purchases: a context, an app key, the store codes, a
 * service zone and an optional forced URL. Builder gathers these through chained setters, starting
 * with zone REAL and an empty store set. build() checks the app key and then turns the store set
 * into a list for the configuration. The constructor is public and does no checking, so build() is
 * where the app key is enforced.
 */
package com.pridalio.android.pelnoza.iap;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PelnoZaIapConfiguration {

    public final Context context;
    public final String appKey;
    public final List<String> storeCodes;
    public final PelnoZaServiceZone serviceZone;
    public final URL forcedUrl;

    public PelnoZaIapConfiguration(Context context, String appKey, List<String> storeCodes, PelnoZaServiceZone serviceZone, URL forcedUrl) {
        this.context = context;
        this.appKey = appKey;
        this.storeCodes = storeCodes;
        this.serviceZone = serviceZone;
        this.forcedUrl = forcedUrl;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getContext() {
        return context;
    }

    public URL getForcedUrl() {
        return forcedUrl;
    }

    public PelnoZaServiceZone getServiceZone() {
        return serviceZone;
    }

    public List<String> getStoreCodes() {
        return storeCodes;
    }

    public static class Builder {

        public final Context context;
        public String appKey;
        public PelnoZaServiceZone serviceZone;
        /**
         * A set, so a store code added twice is kept once. For example, addStore("A") then
         * addStores(["A","B"]) yields two codes, in no fixed order.
         */
        public final Set<String> storeCodes;
        public URL forcedUrl;

        public Builder(@NonNull Context context) {
            this.context = context;
            this.storeCodes = new HashSet<>();
            // Defaults to REAL, so a configuration built without setServiceZone still carries a
            // zone. Passing null to the setter replaces it.
            this.serviceZone = PelnoZaServiceZone.REAL;
        }

        public Builder addStore(@NonNull String storeCode) {
            this.storeCodes.add(storeCode);
            return this;
        }

        public Builder addStores(@NonNull List<String> storeCodes) {
            this.storeCodes.addAll(storeCodes);
            return this;
        }

        public PelnoZaIapConfiguration build() {
            // Only the app key is checked here; the store codes may be empty and the forced URL
            // may be null.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");

            // The set is copied into a new ArrayList, so store codes added to this builder
            // afterwards don't reach the built configuration.
            return new PelnoZaIapConfiguration(context, appKey, new ArrayList<>(storeCodes), serviceZone, forcedUrl);
        }

        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * The string is parsed into a URL first, so malformed text throws MalformedURLException
         * and leaves the current forced URL unchanged.
         */
        public Builder setForcedUrl(@NonNull String forcedUrl) throws MalformedURLException {
            return setForcedUrl(new URL(forcedUrl));
        }

        public Builder setForcedUrl(@NonNull URL forcedUrl) {
            this.forcedUrl = forcedUrl;
            return this;
        }

        public Builder setServiceZone(PelnoZaServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

    }

}
