/*
 * Turns activity lifecycle callbacks into app-wide foreground and background events by counting
 * activities that have started but not yet stopped. startTracking registers one callback set on
 * the Application. The counter and listener are static, so every caller shares one state. The
 * first start notifies the listener of the foreground, and the stop that brings the count to zero
 * notifies it of the background. setListener may be called before or after tracking begins.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    /**
     * Set by the first startTracking call. compareAndSet lets only one of two racing calls
     * register callbacks; later calls just log and return.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);
    private static AtomicInteger activityCount = new AtomicInteger(0);
    private static LifecycleListener listener;

    public interface LifecycleListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    public static void startTracking(Application app) {
        if (started.compareAndSet(false, true) == false) {
            Logger.d("ActivityLifecycleTracker", "Tracking is already in progress.");
            return;
        }

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Logger.d("ActivityLifecycleTracker", "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityDestroyed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityPaused: " + activity.toString());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Logger.d("ActivityLifecycleTracker", "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStarted: " + activity.toString());

                // getAndIncrement returns the old value, so only the step from 0 to 1 fires the
                // foreground event. For example, activity A starting takes 0 to 1 and fires it,
                // while B starting takes 1 to 2 and does not.
                if (activityCount.getAndIncrement() == 0) {
                    Logger.d("ActivityLifecycleTracker", "onEnterForeground");
                    if (listener != null) {
                        listener.onEnterForeground();
                    }
                }

                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStopped: " + activity.toString());

                // Continuing the example, A stopping takes 2 to 1 with no event, and B stopping
                // takes 1 to 0 and fires the background event. A stop with no counted start, such
                // as for an activity started before tracking began, would reach -1; resetting to 0
                // lets the next start fire the foreground event again.
                if (activityCount.decrementAndGet() <= 0) {
                    activityCount.set(0);
                    Logger.d("ActivityLifecycleTracker", "onEnterBackground");
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }

                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }
        });
    }

    public static void setListener(LifecycleListener listener) {
        ActivityLifecycleTracker.listener = listener;
    }

    public static boolean isInBackground() {
        // Also true before tracking begins, since the counter starts at 0.
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }
}
