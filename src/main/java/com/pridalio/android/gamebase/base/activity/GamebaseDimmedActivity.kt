/*
 * Shows a full-screen dimmed backdrop while another activity runs above it and hands that
 * activity's result back to whoever started this one. onCreate reads the launch extras, applies
 * the caller's system UI flags and the dim color, then starts the target with every extra
 * forwarded. onActivityResult copies a matching result into this activity's own result and either
 * finishes or relaunches the same target with the returned extras merged in.
 */
package com.pridalio.android.gamebase.base.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.view.ViewGroup
import android.view.Window
import com.safedk.android.utils.Logger as SafeDKLogger
import com.pridalio.android.gamebase.base.R
import com.pridalio.android.gamebase.base.dimmed.KEEP_ALIVE_KEY
import com.pridalio.android.gamebase.base.dimmed.SYSTEM_UI_VISIBILITY_KEY
import com.pridalio.android.gamebase.base.log.Logger

/**
 * 이 Activity는 Gamebase의 팝업 창을 띄울 때 background가 어두워지도록 해주는 역할을 한다.
 *
 * 이 Activity는 Gamebase의 팝업을 직접 띄우지 않으며, 단지 다른 Activity를 startActivityForResult를 통해 실행시킨 후 결과를 받아와서 그대로 전달하는 역할만 한다.
 *
 * ### intent extra
 *
 * | key                                | value                                                    |                   |
 * | :--------------------------------- | -------------------------------------------------------- | ----------------- |
 * | `requestCodeAfterDimmed`           | result 값과 매칭되는 request code의 값.                     | 반드시 존재해야 함.   |
 * | `parentActivitySystemUiVisibility` | 호출한 activity의 window.decorView.systemUiVisibility 값  | 선택              |
 * | `activityAfterDimmed`              | 실질적으로 정보를 보여줄 activity                           | 반드시 존재해야 함.  |
 * | `dimmedColor`                      | Dimmed 배경색                                            | 선택              |
 * | `[그외 intent로 전달할 extra 정보]`   |                                                          |                   |
 * */
class GamebaseDimmedActivity : Activity() {

    /**
     * Request code of the running target; -1 until onCreate launches one, and results only arrive
     * for non-negative request codes, so nothing matches before then.
     */
    private var pendingRequestCode = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == pendingRequestCode) {
            // The result is set before deciding whether to finish, so the caller receives
            // whichever result was set last when this activity ends.
            setResult(resultCode, data)
            if (data?.getBooleanExtra(KEEP_ALIVE_KEY, false) == true) {
                pendingRequestCode = intent.getIntExtra("requestCodeAfterDimmed", 0)
                val nextActivity = intent.extras?.get("activityAfterDimmed") as Class<*>
                loggedStartActivityForResult(this, Intent(this, nextActivity)
                        .apply {
                            // Launch extras go in first and returned extras second, so a key
                            // present in both takes the value from the result.
                            intent.extras?.let { putExtras(it) }
                            data?.extras?.let { putExtras(it) }
                        }, pendingRequestCode)
            } else {
                finish()
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Content transitions must be requested before setContentView; these Fades pair with the
        // scene transition options the launcher passes on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            window.enterTransition = Fade()
            window.exitTransition = Fade()
        }

        Logger.d("GamebaseDimmedActivity", "GamebaseDimmedActivity.onCreate()")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dimmed_fullscreen)

        intent.extras?.let { extras ->
            if (extras.containsKey(SYSTEM_UI_VISIBILITY_KEY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    window.decorView.also {
                        // Adds the caller's flags to this window's current value by integer
                        // addition; a value that is not an Int throws and is swallowed by the
                        // catch.
                        it.systemUiVisibility = it.systemUiVisibility + (extras[SYSTEM_UI_VISIBILITY_KEY] as Int)
                    }
                } catch (e: Exception) {
                    // Ignore Exception.
                }
            }

            if (extras.containsKey("dimmedColor")) {
                (findViewById<ViewGroup>(R.id.activity_dimmed_fullscreen))?.apply {
                    setBackgroundColor(extras["dimmedColor"] as Int)
                }
            }

            // Both the target class and its request code are required; without either there is
            // nothing to wait for, so the activity closes at once, as it also does with no extras
            // at all.
            if (extras.containsKey("activityAfterDimmed") &&
                    extras.containsKey("requestCodeAfterDimmed")) {

                pendingRequestCode = extras.getInt("requestCodeAfterDimmed")
                val nextActivity = extras["activityAfterDimmed"] as Class<*>
                loggedStartActivityForResult(this, Intent(this, nextActivity).apply { putExtras(extras) }, pendingRequestCode)
            } else {
                finish()
            }
        } ?: finish()
    }

    companion object {
        // Logs the call before starting the activity; a null intent is ignored.
        @JvmStatic
        fun loggedStartActivityForResult(activity: Activity, intent: Intent?, requestCode: Int) {
            SafeDKLogger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V")
            if (intent == null) {
                return
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
