/*
 * Requests runtime permissions by launching GetPermissionsActivity with the permission list in an
 * intent extra. The caller's callback waits in a lock-guarded static field until
 * onRequestPermissionResult delivers the outcome. checkPermissions tests whether the permissions
 * are already granted.
 */
package com.pridalio.android.gamebase.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtil {
	/**
	 * onRequestPermissionResult treats DESTROY the same as FAIL and reports it through onFailure.
	 */
	public enum PermissionResult {
        SUCCESS,
        FAIL,
        DESTROY
    }

    public static interface PermissionsCallback {
    	void onSuccess();
    	void onFailure(GamebaseException e);
    }

    public static final String EXTRA_PERMISSIONS = "permissions";

    private final static Object lock = new Object();
    /**
     * Only one request can wait at a time. A second requestPermissions before the first result
     * replaces this callback, so the first one is never called.
     */
    private static PermissionsCallback pendingCallback;
    
	// 권한 팝업창 등극을 위한 특수한 Activity로 이동하여 여기서 권한 체크를 해야 함.
	public static void requestPermissions(Context ctx, List<String> permissions, PermissionsCallback callback) {
		Logger.d("PermissionsUtil", "requestPermission permissions : " + permissions);
        // A null or empty list fails at once through the callback, without launching the activity
        // or touching pendingCallback.
        if (permissions == null || permissions.size() == 0) {
            Logger.w("PermissionsUtil", "Please put permissions in array.");
            if (callback != null) {
                callback.onFailure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.base.PermissionsUtil", 3, "Please put permissions in array."));
            }
            return;
        }
        
        // Stored before the activity starts, so a result arriving on another thread already finds
        // the callback.
        synchronized (lock) {
        	pendingCallback = callback;
        }
        
        // putStringArrayListExtra requires an ArrayList, so any other List type is copied into
        // one.
        ArrayList<String> permissionsList = new ArrayList<String>(permissions);

        Intent intent = new Intent(ctx, GetPermissionsActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissionsList);

        launchActivity(ctx, intent);
    }
	
	public static void onRequestPermissionResult(PermissionResult result, Exception exception) {
        Logger.d("PermissionsUtil", "onRequestPermission(" + result.toString() + ")");

        synchronized (lock) {
            // With no callback waiting, the result is dropped; for example, a second result for
            // the same request is ignored.
            if (pendingCallback == null) {
                return;
            }

            if (result == PermissionResult.SUCCESS) {
            	pendingCallback.onSuccess();
            } else {
            	pendingCallback.onFailure(GamebaseError.newError("com.pridalio.android.gamebase.base.PermissionsUtil", 5, exception));
            }
            // Cleared after notifying, so each callback fires at most once.
            pendingCallback = null;
        }
	}
	
	// 권한 가져오기 시도 전에 여기 호출해서 체크
	public static boolean checkPermissions(Context context, List<String> permissions) {
		Logger.d("PermissionsUtil", "checkPermissions ");
        // A null list throws NullPointerException here, unlike requestPermissions, which reports
        // it as a failure.
        if (permissions.size() == 0) {
            Logger.w("PermissionsUtil", "permissions are empty");
            return false;
        }
        // Below API 23, nothing is checked and true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // M 버전 이상에서 권한을 체크한다.
            for (String permission : permissions) {
                // Returns false at the first permission not granted, without checking the rest.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Logger.w("PermissionsUtil", "requestPermissions : " + permission);
                    return false;
                }
            }
        } else {
            Logger.d("PermissionsUtil", "Can't check permissions under OS 6.0.");
        }
        
        return true;
	}
	
	public static void launchActivity(Context ctx, Intent intent) { 
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    	// A null intent is ignored without error.
    	if (intent == null) {
    		return;
    	}
    	
    	ctx.startActivity(intent);
    }
}
