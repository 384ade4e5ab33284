/*
 * Static helpers that translate Play Billing library objects and type names into the app's IAP
 * model and check a few purchase properties. toProductDetails copies SkuDetails into
 * IapProductDetails, toSkuType maps product types to billing SKU types, and getSingleProductId
 * insists that a purchase carries exactly one product.
 */
package welmerix;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;

public class PurchaseUtils {
    public static IapProductDetails toProductDetails(IapProduct product, SkuDetails skuDetails) {
        // The library reports price in micros, a millionth of the currency unit, so 1.99 arrives
        // as 1990000; IapHelper turns that into the float price, and the raw micros are stored as
        // well.
        return new IapProductDetails.Builder(product).setProductId(skuDetails.getSku())
                .setProductTitle(skuDetails.getTitle())
                .setProductDescription(skuDetails.getDescription())
                .setPrice(IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()))
                .setPriceAmountMicros(skuDetails.getPriceAmountMicros())
                .setPriceCurrencyCode(skuDetails.getPriceCurrencyCode())
                .setLocalizedPrice(skuDetails.getPrice())
                .setSubscriptionPeriod(skuDetails.getSubscriptionPeriod())
                .setFreeTrialPeriod(skuDetails.getFreeTrialPeriod())
                .build();
    }

    public static String toSkuType(String type) {
        // CONSUMABLE, NON_CONSUMABLE and NON_RENEWABLE all become the one-time type "inapp", and
        // both auto-renewable kinds become "subs". Any other name, such as "SUBSCRIPTION", throws
        // IllegalArgumentException, and a null type throws NullPointerException from the string
        // switch.
        switch (type) {
            case "CONSUMABLE":
            case "NON_CONSUMABLE":
            case "NON_RENEWABLE":
                return "inapp";
            case "AUTO_RENEWABLE":
            case "CONSUMABLE_AUTO_RENEWABLE":
                return "subs";
            default:
                throw new IllegalArgumentException("Unsupported product type(" + type + ").");
        }
    }

    public static boolean isOrderIdEmpty(Purchase purchase) {
        return TextUtil.isEmpty(purchase.getOrderId());
    }

    public static boolean isPromoPurchase(IapPurchase purchase) {
        // The comparison ignores case, so "PROMO" matches, and a null purchase type yields false
        // instead of throwing.
        return "Promo".equalsIgnoreCase(purchase.getPurchaseType());
    }

    public static boolean isPurchased(Purchase purchase) {
        // Only the PURCHASED state counts, so a PENDING purchase returns false.
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    public static String getSingleProductId(Purchase purchase) throws IapException {
        List<String> list = purchase.getProducts();
        if (list.isEmpty()) {
            throw IapExceptions.newDeveloperError("The list of product IDs in the purchase object is empty.");
        }

        // A purchase with several products is rejected rather than reduced to its first ID.
        if (list.size() > 1) {
            throw IapExceptions.newDeveloperError("The purchase object must have only one product ID.");
        }

        return list.get(0);
    }
}
