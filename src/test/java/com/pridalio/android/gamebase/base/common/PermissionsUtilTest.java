/*
 * Checks PermissionsUtil's request flow through GetPermissionsActivity. A request made from a
 * plain activity starts GetPermissionsActivity. That activity asks the system for the permissions
 * during setup and reports to the callback when it gets an answer or is left without one. The
 * helper requestAndAnswer builds the started activity and answers its permission request from
 * whatever the shadow application grants. Each test then reads the callback's recorded outcome:
 * success, code 5 with a cause for a denial or an abandoned request, or code 3 for an empty list.
 */
package com.pridalio.android.gamebase.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.activity.GetPermissionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    /**
     * Order matters: the test compares this list with the permissions the activity actually
     * requests.
     */
    private static final List<String> CAMERA_AND_MIC = Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

    /**
     * Each callback appends a token, so a second call from the same request would show up as a
     * repeated token.
     */
    private final StringBuilder outcome = new StringBuilder();
    /**
     * Holds the exception from the last failure so its code and cause can be checked.
     */
    private GamebaseException failure;
    private Activity game;

    private final PermissionsUtil.PermissionsCallback callback = new PermissionsUtil.PermissionsCallback() {
        @Override
        public void onSuccess() {
            outcome.append("success;");
        }

        @Override
        public void onFailure(GamebaseException e) {
            outcome.append("failure;");
            failure = e;
        }
    };

    @Before
    public void setUp() {
        // The activity that requests permissions and whose started intents are inspected.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Requests through PermissionsUtil, runs the activity it starts, and answers the system's
    // permission dialog from the app's granted permissions.
    private ActivityController<GetPermissionsActivity> requestAndAnswer() {
        PermissionsUtil.requestPermissions(game, CAMERA_AND_MIC, callback);
        // The request is expected to start GetPermissionsActivity from the calling activity rather
        // than to ask for permissions directly.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GetPermissionsActivity.class.getName(), started.getComponent().getClassName());
        // Setting up the activity makes it issue the system permission request that the shadow
        // then records.
        ActivityController<GetPermissionsActivity> controller = Robolectric.buildActivity(GetPermissionsActivity.class, started).setup();
        GetPermissionsActivity activity = controller.get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA_AND_MIC, Arrays.asList(request.requestedPermissions));
        // Each result copies the current grant state, so the shadow application's grants and
        // denials decide the answer.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        // Answering with the recorded request code delivers the answer that the activity asked
        // for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return controller;
    }

    @Test
    public void grantedPermissionsCallOnSuccessOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertTrue(PermissionsUtil.checkPermissions(game, CAMERA_AND_MIC));
        // With both permissions granted, the answer is all granted and the activity finishes
        // itself.
        ActivityController<GetPermissionsActivity> controller = requestAndAnswer();
        assertTrue(controller.get().isFinishing());
        // Destroying the activity after it has answered adds no failure, so the outcome stays a
        // single success.
        controller.destroy();
        assertEquals("success;", outcome.toString());
    }

    @Test
    public void oneDeniedPermissionFailsWithCode5() {
        // One granted and one denied permission must still fail the whole request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        requestAndAnswer();
        assertEquals("failure;", outcome.toString());
        assertEquals(5, failure.getCode());
        // A denial is reported with a SecurityException cause.
        assertTrue(failure.getCause() instanceof SecurityException);
    }

    @Test
    public void leavingBeforeAnAnswerFailsWithCode5() {
        PermissionsUtil.requestPermissions(game, CAMERA_AND_MIC, callback);
        // Destroying the activity before any answer arrives fails with an IllegalStateException
        // cause.
        Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(game).getNextStartedActivity()).setup().destroy();
        assertEquals("failure;", outcome.toString());
        assertEquals(5, failure.getCode());
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }

    @Test
    public void anInterruptedRequestsEmptyAnswerFailsWithCode5() {
        PermissionsUtil.requestPermissions(game, Collections.singletonList(Manifest.permission.RECORD_AUDIO), callback);
        GetPermissionsActivity activity = Robolectric.buildActivity(GetPermissionsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Empty permission and result arrays, as the system sends for an interrupted request,
        // count as a failure and still finish the activity.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals("failure;", outcome.toString());
        assertEquals(5, failure.getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyListFailsWithCode3AndLaunchesNothing() {
        // An empty list fails at once with code 3, before any activity is started.
        PermissionsUtil.requestPermissions(game, Collections.emptyList(), callback);
        assertEquals("failure;", outcome.toString());
        assertEquals(3, failure.getCode());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
