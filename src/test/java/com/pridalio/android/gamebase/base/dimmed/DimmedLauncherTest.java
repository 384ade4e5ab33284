/*
 * Checks DimmedLauncher's launch through GamebaseDimmedActivity. The caller starts the dimmed
 * activity with request code 141. The dimmed activity then starts the target with the caller's own
 * request code, its extras and the "dimmedColor" extra. launch sets up this chain before every
 * test and records both started intents. The tests then feed results back to check three cases:
 * the target's result reaching the caller, the keep-alive relaunch, and a dimmed activity started
 * with no target.
 */
package com.pridalio.android.gamebase.base.dimmed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.activity.GamebaseDimmedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DimmedLauncherTest {
    /**
     * Records the last result it receives so the test can check what reached the caller.
     */
    public static class CallerActivity extends Activity {
        int requestCode = -1;
        int resultCode;
        Intent data;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    public static class TargetActivity extends Activity {
    }

    /**
     * Fields filled by launch: the caller, its intent to the dimmed activity, the dimmed activity
     * and the intent it sent to the target.
     */
    private CallerActivity caller;
    private IntentForResult toDimmed;
    private GamebaseDimmedActivity dimmed;
    private IntentForResult toTarget;

    // The caller launches through the dimmed activity, which starts the target with the caller's
    // request code and all extras.
    @Before
    public void launch() {
        caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("question", "q1");
        // The caller asks for request code 7 and a red dim color, and passes one string extra.
        DimmedLauncherKt.startActivityForResultWithDimmed(caller, TargetActivity.class, Color.RED, bundle, 7);

        toDimmed = shadowOf(caller).getNextStartedActivityForResult();
        // The caller's own start uses 141; the requested 7 is used only for the dimmed activity's
        // start of the target.
        assertEquals(141, toDimmed.requestCode);
        assertEquals(GamebaseDimmedActivity.class.getName(), toDimmed.intent.getComponent().getClassName());

        dimmed = Robolectric.buildActivity(GamebaseDimmedActivity.class, toDimmed.intent).setup().get();
        toTarget = shadowOf(dimmed).getNextStartedActivityForResult();
        assertEquals(7, toTarget.requestCode);
        assertEquals(TargetActivity.class.getName(), toTarget.intent.getComponent().getClassName());
        assertEquals("q1", toTarget.intent.getStringExtra("question"));
        assertEquals(Color.RED, toTarget.intent.getIntExtra("dimmedColor", 0));
    }

    @Test
    public void targetsResultReachesTheCallerUnder141() {
        // A result under another request code is not the target's and is ignored.
        shadowOf(dimmed).callOnActivityResult(8, Activity.RESULT_OK, new Intent());
        assertFalse(dimmed.isFinishing());

        Intent answer = new Intent().putExtra("answer", "a1");
        // The target's result makes the dimmed activity finish and keep that result as its own.
        shadowOf(dimmed).receiveResult(toTarget.intent, Activity.RESULT_OK, answer);
        assertTrue(dimmed.isFinishing());

        // The dimmed activity's result is passed on to the caller by hand, and the caller sees it
        // under 141 rather than 7.
        shadowOf(caller).receiveResult(toDimmed.intent, shadowOf(dimmed).getResultCode(), shadowOf(dimmed).getResultIntent());
        assertEquals(141, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);
        assertEquals("a1", caller.data.getStringExtra("answer"));
    }

    @Test
    public void keepActivityAliveRelaunchesTheTargetWithReturnedExtras() {
        // A result carrying KEEP_ALIVE_KEY set to true asks for the target to be started again,
        // here with a changed question extra.
        Intent answer = new Intent().putExtra(DimmedLauncherKt.KEEP_ALIVE_KEY, true).putExtra("question", "q2");
        shadowOf(dimmed).receiveResult(toTarget.intent, Activity.RESULT_OK, answer);

        // Instead of finishing, the dimmed activity restarts the target with code 7 and the
        // returned extras. The dim color is still added.
        assertFalse(dimmed.isFinishing());
        IntentForResult again = shadowOf(dimmed).getNextStartedActivityForResult();
        assertEquals(7, again.requestCode);
        assertEquals(TargetActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals("q2", again.intent.getStringExtra("question"));
        assertEquals(Color.RED, again.intent.getIntExtra("dimmedColor", 0));
    }

    @Test
    public void dimmedActivityWithoutTargetFinishesWithNoResult() {
        // Started with only a color and no target, the activity finishes at once with
        // RESULT_CANCELED and starts nothing.
        GamebaseDimmedActivity bare = Robolectric.buildActivity(GamebaseDimmedActivity.class,
                new Intent().putExtra("dimmedColor", Color.BLUE)).setup().get();
        assertTrue(bare.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bare).getResultCode());
        assertNull(shadowOf(bare).getNextStartedActivityForResult());
    }
}
