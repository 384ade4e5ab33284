/*
 * Checks how ActivityLifecycleTracker turns activity starts and stops into foreground and
 * background events. The test installs a listener that records each event as text, starts tracking
 * after one activity is already running, then stops and starts activities in turn. It compares the
 * recorded text after each step. Because the tracker and its listener are reached through static
 * calls, the test removes its listener at the end.
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {
    // startTracking registers on the first application only, so this is the one test that calls it.
    @Test
    public void foregroundOnFirstStartAndBackgroundOnLastStop() {
        // Each event appends a short token, so the order of events can be checked by comparing one
        // string.
        StringBuilder events = new StringBuilder();
        ActivityLifecycleTracker.setListener(new ActivityLifecycleTracker.LifecycleListener() {
            @Override
            public void onEnterForeground() {
                events.append("fg;");
            }

            @Override
            public void onEnterBackground() {
                events.append("bg;");
            }
        });
        // This activity is started before tracking begins, so its start is never counted.
        ActivityController<Activity> early = Robolectric.buildActivity(Activity.class).setup();
        ActivityLifecycleTracker.startTracking(RuntimeEnvironment.getApplication());

        // A stop whose start came before tracking leaves the count at 0, not below it.
        early.pause().stop();
        assertEquals("bg;", events.toString());

        // The first start takes the count from 0 to 1 and fires foreground; the second only raises
        // it to 2.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityLifecycleTracker.isInForeground());
        // Stopping one of two started activities takes the count from 2 to 1, so no event follows.
        first.pause().stop();
        assertEquals("bg;fg;", events.toString());
        // The last stop takes the count from 1 to 0, which fires background once more.
        second.pause().stop();
        assertEquals("bg;fg;bg;", events.toString());
        assertTrue(ActivityLifecycleTracker.isInBackground());
        // The listener is held statically, so clearing it keeps later tests from appending to this
        // builder.
        ActivityLifecycleTracker.setListener(null);
    }
}
