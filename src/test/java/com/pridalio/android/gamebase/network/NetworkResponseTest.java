/*
 * Checks how NetworkResponse parses a server reply's JSON header. Header fields become getters,
 * and the raw text comes back unchanged from every text accessor. A failed header turns into a
 * GamebaseException carrying the server's result code. A serverPush object marks a push, and text
 * that is not JSON makes the constructor throw JSONException.
 */
package com.pridalio.android.gamebase.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONException;
import org.junit.Test;

import java.util.Map;

public class NetworkResponseTest {
    /**
     * A failed reply whose header asks for a retry and nests a traceError object, with a member
     * object beside the header.
     */
    private static final String FAILED = "{\"header\":{\"transactionId\":\"t-1\",\"isSuccessful\":false,"
            + "\"resultCode\":-4100401,\"resultMessage\":\"Banned\",\"isRetryEnabled\":true,"
            + "\"traceError\":{\"throwPoint\":\"gateway\",\"resultCode\":-1,\"resultMessage\":\"inner\"}},"
            + "\"member\":{\"userId\":\"u\"}}";

    @Test
    public void readsTheHeaderAndKeepsTheWholeText() throws JSONException {
        NetworkResponse response = new NetworkResponse(FAILED);
        assertEquals("t-1", response.getTransactionId());
        assertFalse(response.isSuccessful());
        assertFalse(response.isServerPush());
        assertEquals(-4100401, response.getResultCode());
        // Both accessors report the header's resultCode, -4100401 here.
        assertEquals(-4100401, response.code());
        assertTrue(response.isRetryEnabled());
        // The header has no update flag, so a missing flag reads as false.
        assertFalse(response.isUpdateEnabled());
        assertEquals(FAILED, response.toString());
        assertEquals(FAILED, response.getBody());
        assertEquals(FAILED, response.getJsonString());
        // getErrorData exposes the traceError object as a map; its numeric resultCode comes back
        // as an Integer, so it equals the boxed -1.
        Map<String, Object> errorData = response.getErrorData();
        assertEquals("gateway", errorData.get("throwPoint"));
        assertEquals(-1, errorData.get("resultCode"));
    }

    @Test
    public void failedReplyBecomesAnExceptionWithTheServerCode() throws JSONException {
        NetworkResponse response = new NetworkResponse(FAILED);
        GamebaseException cause = new GamebaseException("inner", -1, "inner");

        // The domain is the one passed in and the code is the header's, not the cause's. The
        // message holds the API name and the resultMessage, and the header's transactionId goes
        // into the extras.
        GamebaseException e = response.toException("com.example.Auth", "withdraw", cause);
        assertEquals("com.example.Auth", e.getDomain());
        assertEquals(-4100401, e.getCode());
        assertTrue(e.getMessage(), e.getMessage().contains("withdraw") && e.getMessage().contains("Banned"));
        assertEquals(cause, e.getCause());
        assertEquals("t-1", e.getExtras().get("transactionId"));

        // Without a cause, the message starts with the given text; createException takes its code
        // from the same header.
        GamebaseException byMessage = response.toException("com.example.Iap", "Products failed");
        assertTrue(byMessage.getMessage().startsWith("Products failed"));
        assertEquals(-4100401, response.createException("d", "api").getCode());
    }

    @Test
    public void pushIsMarkedInTheHeader() throws JSONException {
        NetworkResponse push = new NetworkResponse("{\"header\":{\"serverPush\":{\"type\":\"appKickout\"}}}");
        assertTrue(push.isServerPush());
        assertEquals("appKickout", push.getServerPushType());
        // A push header without a transactionId reads as null.
        assertNull(push.getTransactionId());
    }

    @Test(expected = JSONException.class)
    public void textThatIsNotJsonIsRefused() throws JSONException {
        new NetworkResponse("not json");
    }
}
