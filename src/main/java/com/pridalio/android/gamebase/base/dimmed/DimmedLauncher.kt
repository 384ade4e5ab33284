/*
 * Starts a target activity over a dimmed backdrop by launching GamebaseDimmedActivity with extras
 * naming the target, its request code, the dim color and the caller's system UI flags. The dimmed
 * activity itself always gets request code 141, while the caller's requestCode travels in the
 * extras for the target. The logged helpers write a fixed log line, then start the activity, doing
 * nothing for a null intent.
 */
package com.pridalio.android.gamebase.base.dimmed

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.safedk.android.utils.Logger
import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity

/**
 * Shared with GamebaseDimmedActivity, which reads the first key in onCreate and checks the second
 * in returned results.
 */
const val SYSTEM_UI_VISIBILITY_KEY = "parentActivitySystemUiVisibility"
const val KEEP_ALIVE_KEY = "keepActivityAlive"

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private fun Activity.startWithTransition(intent: Intent) {
    loggedStartActivityForResultWithOptions(this, intent, 141, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())
}

fun Activity.startActivityForResultWithDimmed(
    targetActivity: Class<*>,
    dimmedColor: Int = Color.parseColor("#80000000"),
    bundle: Bundle?,
    requestCode: Int
) {
    val intent = Intent(this, GamebaseDimmedActivity::class.java).apply {
        putExtra(SYSTEM_UI_VISIBILITY_KEY, this@startActivityForResultWithDimmed.window.decorView.systemUiVisibility)
        putExtra("activityAfterDimmed", targetActivity)
        putExtra("dimmedColor", dimmedColor)
        putExtra("requestCodeAfterDimmed", requestCode)
        // Caller extras are added last, so a bundle key equal to one of the four above replaces
        // it.
        bundle?.let { putExtras(it) }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Scene transition options let the dimmed activity's Fade transitions run; the start is
        // posted to the UI thread.
        runOnUiThread { startWithTransition(intent) }
    } else {
        loggedStartActivityForResult(this, intent, 141)
    }
}

// Logs the call before starting the activity; a null intent is ignored.
fun loggedStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
    if (intent == null) {
        return
    }
    activity.startActivityForResult(intent, requestCode)
}

// Logs the call before starting the activity with options; a null intent is ignored.
fun loggedStartActivityForResultWithOptions(activity: Activity, intent: Intent?, requestCode: Int, options: Bundle?) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;)V")
    if (intent == null) {
        return
    }
    activity.startActivityForResult(intent, requestCode, options)
}
