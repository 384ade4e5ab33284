package welmerix;

import com.cynovio.android.util.TextUtil;

public class ResultCodes {

  // Known billing response codes (-3 to 8) pass through unchanged; any other code maps to 9999.
  public static int normalizeCode(int originalCode) {
    switch (originalCode) {
      case -3: return -3;
      case -2: return -2;
      case -1: return -1;
      case 0: return 0;
      case 1: return 1;
      case 2: return 2;
      case 3: return 3;
      case 4: return 4;
      case 5: return 5;
      case 6: return 6;
      case 7: return 7;
      case 8: return 8;
      default: return 9999;
    }
  }

  /**
   * A non-empty debugMessage always takes priority over the fixed text for the code. Codes outside
   * -3 to 8, including the 9999 that normalizeCode produces, give "Unknown error."
   */
  public static String getErrorMessage(int resultCode, String debugMessage) {
    // Only an empty debugMessage falls through to the per-code message.
    if (!TextUtil.isEmpty(debugMessage)) return debugMessage;
    switch (resultCode) {
      case 3: return "API version is not supported.";
      case 5: return "Developer error.";
      case -1: return "Store service is not connected.";
      case -3: return "Timeout communicating with service.";
      case 2: return "Service is unavailable.";
      case -2: return "Requested feature is not supported.";
      case 8: return "Failure to consume since product is not owned.";
      case 7: return "Failure to purchase since product is already owned.";
      case 1: return "User canceled.";
      case 4: return "Requested product is unavailable.";
      case 0: return "Success.";
      case 6: return "Fatal error during the API action.";
      default: return "Unknown error.";
    }
  }
}
