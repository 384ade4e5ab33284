package com.pridalio.android.pelnoza.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.safedk.android.utils.Logger;

/**
 * PelnoZaAppInstaller supports an easy installation or update of the related app store if it is necessary. It offers the configuration dialogue and guide information.
 */
public class PelnoZaAppInstaller {

    public static final String LOG_TAG = "PelnoZaAppInstaller";

    public static final String ONESTORE_PACKAGE_NAME = "com.skt.skaf.OA00018282";
    public static final String ONESTORE_GUIDE_URL = "http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp";

    public static final String VIEW_ACTION = "android.intent.action.VIEW";

    public static final String INSTALL_LABEL = "설치";
    public static final String UPDATE_LABEL = "업데이트";
    public static final String CANCEL_LABEL = "취소";

    public static final String INSTALL_MESSAGE = "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?";
    public static final String UPDATE_MESSAGE = "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?";


    /**
     * Checks whether the app store module is installed, process updateOrInstall or abort the operation according to the selection depending on its terms.
     * @param activity Activity
     * @param callback callback for the installation results
     */
    public static void updateOrInstall(Activity activity, InstallResultCallback callback) {
        // An installed store gets the update prompt, otherwise the install prompt. Both buttons
        // open the same guide page.
        if(isOneStoreInstalled(activity)) {
            showConfirmDialog(activity, UPDATE_MESSAGE, UPDATE_LABEL, callback);
        } else {
            showConfirmDialog(activity, INSTALL_MESSAGE, INSTALL_LABEL, callback);
        }
    }

    /**
     * Checks if OneStore service is installed on the device.
     *
     * @param context Context
     * @return If the store app module is installed, result value is true.
     */
    public static boolean isOneStoreInstalled(Context context) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            // Flags 0 asks only whether the package exists. NameNotFoundException means it is not
            // installed.
            PackageInfo info = pm.getPackageInfo(ONESTORE_PACKAGE_NAME, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Displays a configuration dialogue window and launches the installation guide page depending on the user selection.
     *
     * @param activity the activity
     * @param message dialogue message
     * @param positiveLabel button name
     * @param callback callback for the installation result
     */
    public static void showConfirmDialog(final Activity activity, final String message, final String positiveLabel, final InstallResultCallback callback) {
        // The callback runs only on cancel or when opening the guide throws. A successful launch
        // reports nothing. The dialog is not cancelable, so back or an outside tap cannot dismiss
        // it without a choice.
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(VIEW_ACTION);
                        intent.setData(Uri.parse(ONESTORE_GUIDE_URL));
                        startActivity(activity, intent);
                    } catch (Exception e) {
                        // This fires when the view intent cannot be started, for example when
                        // nothing handles the guide URL. The error is reported as ERROR.
                        callback.onResult(PelnoZaAppInstallResult.newError(e));
                    }
                }
            })
            .setNegativeButton(CANCEL_LABEL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onResult(PelnoZaAppInstallResult.newUserCanceled());
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Logs the call and starts the activity if an intent is given.
     */
    public static void startActivity(Activity activity, Intent intent) {
        // The call is logged before the null check, so a null intent is logged but never started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Callback for the process result
     */
    public interface InstallResultCallback {
        void onResult(PelnoZaAppInstallResult result);
    }

}
