/*
 * Translates Play Billing response codes into the values and messages used by the app's IapResult
 * layer. normalizeCode keeps the twelve codes it knows and collapses the rest to
 * IapResult.UNKNOWN_ERROR. getErrorMessage prefers the library's debug message and falls back to a
 * fixed English text for each code.
 */
package welmerix;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.util.TextUtil;

public class ResultCodes {

  // Known billing response codes (-3 to 8) pass through unchanged; any other code maps to 9999.
  public static int normalizeCode(int originalCode) {
    // Each case returns its own constant, so ITEM_ALREADY_OWNED stays ITEM_ALREADY_OWNED, while a
    // code outside the list, such as 42, becomes IapResult.UNKNOWN_ERROR.
    switch (originalCode) {
      case BillingResponseCode.SERVICE_TIMEOUT: return BillingResponseCode.SERVICE_TIMEOUT;
      case BillingResponseCode.FEATURE_NOT_SUPPORTED: return BillingResponseCode.FEATURE_NOT_SUPPORTED;
      case BillingResponseCode.SERVICE_DISCONNECTED: return BillingResponseCode.SERVICE_DISCONNECTED;
      case BillingResponseCode.OK: return BillingResponseCode.OK;
      case BillingResponseCode.USER_CANCELED: return BillingResponseCode.USER_CANCELED;
      case BillingResponseCode.SERVICE_UNAVAILABLE: return BillingResponseCode.SERVICE_UNAVAILABLE;
      case BillingResponseCode.BILLING_UNAVAILABLE: return BillingResponseCode.BILLING_UNAVAILABLE;
      case BillingResponseCode.ITEM_UNAVAILABLE: return BillingResponseCode.ITEM_UNAVAILABLE;
      case BillingResponseCode.DEVELOPER_ERROR: return BillingResponseCode.DEVELOPER_ERROR;
      case BillingResponseCode.ERROR: return BillingResponseCode.ERROR;
      case BillingResponseCode.ITEM_ALREADY_OWNED: return BillingResponseCode.ITEM_ALREADY_OWNED;
      case BillingResponseCode.ITEM_NOT_OWNED: return BillingResponseCode.ITEM_NOT_OWNED;
      default: return IapResult.UNKNOWN_ERROR;
    }
  }

  public static String getErrorMessage(int resultCode, String debugMessage) {
    // A non-empty debug message wins regardless of the code, so the fallback texts below appear
    // only when the library supplied no detail.
    if (!TextUtil.isEmpty(debugMessage)) return debugMessage;
    // Any code without a case here, such as 42, yields "Unknown error."; OK maps to "Success."
    // even though it is not an error.
    switch (resultCode) {
      case BillingResponseCode.BILLING_UNAVAILABLE: return "API version is not supported.";
      case BillingResponseCode.DEVELOPER_ERROR: return "Developer error.";
      case BillingResponseCode.SERVICE_DISCONNECTED: return "Store service is not connected.";
      case BillingResponseCode.SERVICE_TIMEOUT: return "Timeout communicating with service.";
      case BillingResponseCode.SERVICE_UNAVAILABLE: return "Service is unavailable.";
      case BillingResponseCode.FEATURE_NOT_SUPPORTED: return "Requested feature is not supported.";
      case BillingResponseCode.ITEM_NOT_OWNED: return "Failure to consume since product is not owned.";
      case BillingResponseCode.ITEM_ALREADY_OWNED: return "Failure to purchase since product is already owned.";
      case BillingResponseCode.USER_CANCELED: return "User canceled.";
      case BillingResponseCode.ITEM_UNAVAILABLE: return "Requested product is unavailable.";
      case BillingResponseCode.OK: return "Success.";
      case BillingResponseCode.ERROR: return "Fatal error during the API action.";
      default: return "Unknown error.";
    }
  }
}
