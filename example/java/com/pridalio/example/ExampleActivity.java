/*
 * Starts Gamebase when the activity is created and, only after initialization succeeds, logs in as
 * a guest, printing each outcome to standard output. The login call sits inside the initialize
 * callback, so it never runs after a failed start. ExampleRun.done() is called on both ends of the
 * flow, after a failed initialize and after the login result, so the waiting run is released
 * either way.
 */
package com.pridalio.example;

import android.app.Activity;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;

/**
 * The game's part, and no more: it starts Gamebase against the server that the
 * "example.server.url" setting names, logs in as a guest and prints each result.
 */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app ID falls back to example-app when its property is unset, but the server URL has
        // no fallback, so the property must be set before onCreate runs.
        GamebaseConfiguration configuration = GamebaseConfiguration
                .newBuilder(System.getProperty("example.app.id", "example-app"), "1.0.0", "GG")
                .setServerUrl(System.getProperty("example.server.url"))
                .build();
        Gamebase.initialize(this, configuration, (launchingInfo, exception) -> {
            if (!Gamebase.isSuccess(exception)) {
                System.out.println("initialize: failed, " + exception);
                ExampleRun.done();
                return;
            }
            System.out.println("initialize: success, launching status " + launchingInfo.getStatus().getCode()
                    + ", app type " + launchingInfo.getAppTypeCode());
            Gamebase.login(this, "guest", null, (authToken, loginException) -> {
                System.out.println(Gamebase.isSuccess(loginException)
                        ? "login: success as guest, user " + authToken.getUserId()
                        : "login: failed, " + loginException);
                // Called whether login succeeded or failed, since this is the last step of the
                // flow.
                ExampleRun.done();
            });
        });
    }
}
