/*
 * Static entry point that obtains a GamebaseToastPurchasable through ToastPurchasableLoader,
 * passing on its UnsupportedFeatureException, and groups the store code strings.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.common.UnsupportedFeatureException;

public class PurchaseProvider {
    public static GamebaseToastPurchasable newToastPurchasable() throws UnsupportedFeatureException {
        return ToastPurchasableLoader.loadToastPurchasable();
    }

    /**
     * Constant strings naming stores; the Google value is "GG", not the constant's name.
     */
    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String GALAXY = "GALAXY";
        public static final String ONEMP = "ONEMP";
        public static final String ONESTORE = "ONESTORE";
        public static final String REDBEANCC = "REDBEANCC";
        public static final String HUAWEI = "HUAWEI";
        public static final String AMAZON = "AMAZON";
    }
}
