/*
 * Runs one runtime permission request and reports one result. onCreate starts the request,
 * onRequestPermissionsResult maps the answer, and onDestroy covers the case where no answer came;
 * all three go through report, whose reported flag lets only the first result reach
 * PermissionsUtil and which then finishes the activity.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.common.PermissionsUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

/**
 * Asks Android for the permissions in the "permissions" extra and reports the answer through
 * PermissionsUtil.onRequestPermissionResult: SUCCESS when all are granted, FAIL otherwise, and
 * DESTROY when the request is interrupted or the activity goes away before an answer.
 */
public class GetPermissionsActivity extends Activity {
    /**
     * Lets the result handler ignore answers that carry any other request code.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Set by the first report so that a later onDestroy or a second answer cannot report again.
     */
    private boolean reported = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(PermissionsUtil.EXTRA_PERMISSIONS);
        // A missing or empty extra is reported as FAIL at once, without asking Android.
        if (permissions == null || permissions.isEmpty()) {
            report(PermissionsUtil.PermissionResult.FAIL, new IllegalArgumentException("No permissions were requested."));
            return;
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Android answers an interrupted request with empty arrays: nothing was granted.
        if (grantResults.length == 0) {
            report(PermissionsUtil.PermissionResult.DESTROY, new IllegalStateException("The permission request ended before an answer."));
            return;
        }
        // The first denied entry decides: with two permissions where only the second is denied,
        // FAIL names the second one, and entries after a denial are not checked.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Logger.w("GetPermissionsActivity", "Permission denied: " + permissions[i]);
                report(PermissionsUtil.PermissionResult.FAIL, new SecurityException("Permission denied: " + permissions[i]));
                return;
            }
        }
        report(PermissionsUtil.PermissionResult.SUCCESS, null);
    }

    @Override
    protected void onDestroy() {
        if (!reported) {
            report(PermissionsUtil.PermissionResult.DESTROY, new IllegalStateException("The permission request ended before an answer."));
        }
        super.onDestroy();
    }

    private void report(PermissionsUtil.PermissionResult result, Exception exception) {
        if (!reported) {
            reported = true;
            PermissionsUtil.onRequestPermissionResult(result, exception);
        }
        // finish is skipped when the activity is already finishing, as when report is called from
        // onDestroy.
        if (!isFinishing()) {
            finish();
        }
    }
}
