/*
 * Creates the purchase adapter by class name through reflection, so this code holds no
 * compile-time reference to it, and turns any failure into UnsupportedFeatureException.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.common.ReflectionUtils;
import com.pridalio.android.gamebase.base.common.UnsupportedFeatureException;

class ToastPurchasableLoader {
    public static GamebaseToastPurchasable loadToastPurchasable() throws UnsupportedFeatureException {
        final String purchasableClassName = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter";

        GamebaseToastPurchasable toastPurchasable;

        try {
            // The cast sits inside the try, so an instance of the wrong type also ends up as
            // UnsupportedFeatureException, with the cause attached.
            toastPurchasable = (GamebaseToastPurchasable) ReflectionUtils.newInstance(purchasableClassName);
        }
        catch (Exception e) {
            throw new UnsupportedFeatureException("Not supported ToastIap : ", e);
        }

        if(toastPurchasable == null) {
            throw new UnsupportedFeatureException("Not supported ToastIap");
        }

        return toastPurchasable;
    }
}
