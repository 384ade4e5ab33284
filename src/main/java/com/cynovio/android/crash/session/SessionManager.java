package com.cynovio.android.crash.session;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * The app's session: active while at least one of its activities is started (in the
 * foreground), with a new id each time the app comes to the foreground. Activities started
 * before the manager was made are not counted.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks
{
    private volatile int startedActivities;
    private volatile String sessionId;

    public SessionManager(Context context)
    {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    public boolean isSessionActive()
    {
        return startedActivities > 0;
    }

    /**
     * The current session's id, or the last one's after the app went to the background; null
     * before the first session.
     */
    public String getSessionId()
    {
        return sessionId;
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (startedActivities++ == 0) {
            sessionId = UUID.randomUUID().toString();
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
