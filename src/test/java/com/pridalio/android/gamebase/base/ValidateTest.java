/*
 * Checks Validate's argument, thread and permission checks and ParameterVerifier's error objects.
 * Validate sends each failed check to one process-wide exception handler. The default handler
 * throws, and a custom handler can collect failures instead. The second test installs a collecting
 * handler and runs passing and failing checks in a fixed order. It then compares the collected
 * messages by position. ParameterVerifier returns null on success or a GamebaseException with code
 * 3 whose message starts with GamebaseError.messageOf(3).
 */
package com.pridalio.android.gamebase.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pridalio.android.gamebase.base.common.ParameterVerifier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValidateTest {
    // The reporter is process-wide and a null handler is ignored, so each test leaves a throwing
    // handler behind, the same behaviour as the default.
    @After
    public void restoreThrowing() {
        // A handler that rethrows makes a failed check throw in the calling code.
        Validate.setExceptionHandler(e -> {
            throw e;
        });
    }

    @Test
    public void failedChecksThrowByDefault() {
        Validate.checkNotNull("x", "name");
        // A null argument fails with a message that quotes the argument name.
        NullPointerException npe = assertThrows(NullPointerException.class, () -> Validate.checkNotNull(null, "name"));
        assertEquals("Argument 'name' cannot be null", npe.getMessage());
        // Robolectric runs the test on the main thread, so the not-main-thread check fails here.
        assertThrows(IllegalStateException.class, Validate::checkNotMainThread);
    }

    @Test
    public void aCustomHandlerReceivesEachFailedCheck() throws Exception {
        List<String> got = new ArrayList<>();
        // The collecting handler records each failure as "SimpleClassName: message" instead of
        // throwing.
        Validate.setExceptionHandler(e -> got.add(e.getClass().getSimpleName() + ": " + e.getMessage()));
        // The null handler is ignored, so the collecting handler stays installed.
        Validate.setExceptionHandler(null);

        // A single space passes checkNotEmpty; only the empty string below produces entry 0.
        Validate.checkNotEmpty(" ", "id");
        Validate.checkNotEmpty("", "id");
        // A one-entry map passes; the empty map gives entry 1.
        Validate.checkMapNotEmpty(Collections.singletonMap("k", 1), "map");
        Validate.checkMapNotEmpty(Collections.emptyMap(), "map");
        Validate.checkMainThread();
        // On the worker thread the not-main check passes and the main-thread check fails, giving
        // entry 2.
        Thread worker = new Thread(() -> {
            Validate.checkNotMainThread();
            Validate.checkMainThread();
        });
        worker.start();
        // Joining before the asserts makes sure entry 2 has been added.
        worker.join(5000);
        // Robolectric grants no permission by itself, not even the manifest's normal ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Validate.checkInternetPermission(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        // After the denial, the call with false adds no entry; the next call, without that
        // argument, adds entry 3.
        Validate.checkInternetPermission(RuntimeEnvironment.getApplication(), false);
        Validate.checkInternetPermission(RuntimeEnvironment.getApplication());

        // The collected list is the assert message, so a wrong count shows every entry.
        assertEquals(got.toString(), 4, got.size());
        assertEquals("IllegalArgumentException: Argument 'id' cannot be null or empty", got.get(0));
        assertEquals("IllegalArgumentException: Argument 'map' cannot be empty", got.get(1));
        assertEquals("IllegalStateException: This method should be called from the UI thread.", got.get(2));
        assertTrue(got.get(3).startsWith("IllegalStateException: No internet permissions granted"));
    }

    @Test
    public void parameterVerifierReturnsNullOrCode3() {
        // Passing checks return null rather than an exception object.
        assertNull(ParameterVerifier.validateNotNull("x", "a"));
        assertNull(ParameterVerifier.validateNotEmpty("x", "a"));
        assertNull(ParameterVerifier.validateMapNotEmpty(Collections.singletonMap("k", 1), "a"));

        GamebaseException nul = ParameterVerifier.validateNotNull(null, "a");
        GamebaseException empty = ParameterVerifier.validateNotEmpty("", "b");
        GamebaseException map = ParameterVerifier.validateMapNotEmpty(Collections.emptyMap(), "c");
        assertEquals(3, nul.getCode());
        assertEquals("com.pridalio.android.gamebase.base.ParameterVerifier", nul.getDomain());
        // The message is GamebaseError.messageOf(3), then a space, then the argument detail, and
        // the domain is the verifier's qualified class name.
        assertEquals(GamebaseError.messageOf(3) + " Argument 'a' cannot be null", nul.getMessage());
        assertEquals(3, empty.getCode());
        assertEquals(GamebaseError.messageOf(3) + " Argument 'b' cannot be null or empty", empty.getMessage());
        assertEquals(3, map.getCode());
        assertEquals(GamebaseError.messageOf(3) + " Argument 'c' cannot be null", map.getMessage());
    }
}
