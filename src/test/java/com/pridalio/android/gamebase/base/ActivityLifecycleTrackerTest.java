package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {
    // startTracking registers on the first application only (once per process); the start's
    // activeApp in other tests of this JVM calls it too, so the test begins as a new process would.
    @Test
    public void foregroundOnFirstStartAndBackgroundOnLastStop() throws Exception {
        for (String name : new String[]{"started", "activityCount"}) {
            Field field = ActivityLifecycleTracker.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof AtomicBoolean) ((AtomicBoolean) value).set(false); else ((AtomicInteger) value).set(0);
        }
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
        ActivityController<Activity> early = Robolectric.buildActivity(Activity.class).setup();
        ActivityLifecycleTracker.startTracking(RuntimeEnvironment.getApplication());

        // A stop whose start came before tracking leaves the count at 0, not below it.
        early.pause().stop();
        assertEquals("bg;", events.toString());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ActivityLifecycleTracker.isInForeground());
        first.pause().stop();
        assertEquals("bg;fg;", events.toString());
        second.pause().stop();
        assertEquals("bg;fg;bg;", events.toString());
        assertTrue(ActivityLifecycleTracker.isInBackground());
        ActivityLifecycleTracker.setListener(null);
    }
}
