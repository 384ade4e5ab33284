/*
 * Checks the WebSocket client's request and reply handling against the in-process GameServer,
 * which knows one app, "app-1", with a guest IdP. Each test sends requests through a fresh client
 * and reads what the callback got from a Recorder. Some tests also read the frames the server
 * received, or how many connections it accepted. The failure tests set a connection policy on the
 * server before sending, then check that each callback is told exactly once and with the expected
 * code.
 */
package com.pridalio.android.gamebase.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.task.Task;
import com.pridalio.android.gamebase.network.NetworkRequest;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.stubs.AppSetup;
import com.pridalio.stubs.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WebSocketClient against the in-process stand-in game server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    private GameServer server;
    private WebSocketClient client;

    /** Every call a callback got: response, exception. */
    static final class Recorder implements com.pridalio.android.gamebase.protocol.WebSocketCallback {
        /**
         * Callbacks arrive on the client's threads while the test thread reads this list, hence
         * the copy-on-write list. Every call is kept, so a second, late call shows up in the size
         * even after awaitFirst has returned.
         */
        final List<Object[]> calls = new CopyOnWriteArrayList<>();
        /**
         * Released by the first callback only, so awaitFirst returns as soon as one call exists
         * and does not wait for any later ones.
         */
        final CountDownLatch first = new CountDownLatch(1);

        @Override
        public void onResponse(Task task, NetworkResponse response, GamebaseException exception) {
            calls.add(new Object[]{response, exception});
            first.countDown();
        }

        Object[] awaitFirst() throws InterruptedException {
            // A missing callback fails the test after 15 s instead of hanging it.
            assertTrue("no callback within 15 s", first.await(15, TimeUnit.SECONDS));
            return calls.get(0);
        }
    }

    @Before
    public void setUp() throws Exception {
        // start(0) returns the started server, and its getUrl gives the endpoint the client below
        // is built with. The "guest-client" id set here is the one the first test reads back from
        // the launching reply.
        server = new GameServer(new AppSetup("app-1").addIdP("guest", "guest-client")).start(0);
        client = new WebSocketClient.ClientBuilder().setEndpoint(server.getUrl()).build();
    }

    @After
    public void tearDown() throws Exception {
        // Runs before the server closes, so the client leaves on its own disconnect and not on a
        // dropped socket.
        client.disconnect();
        server.close();
    }

    /**
     * Builds a getLaunching request with the appId parameter taken from the argument. An appId the
     * server does not know gives the refusal tested below.
     */
    private static NetworkRequest launching(String appId) {
        NetworkRequest request = new NetworkRequest("launching", "getLaunching", "v1.0", appId);
        request.addParameter("appId", appId);
        request.addParameter("appVersion", "1.0.0");
        return request;
    }

    @Test
    public void requestGetsItsReplyMatchedByTransactionId() throws Exception {
        NetworkRequest first = launching("app-1");
        // Carries no parameters and goes out right after the first on the same client. The replies
        // can only reach the right recorder if the client matches them by transaction id.
        NetworkRequest second = new NetworkRequest("launching", "getLaunchingStatus", "v1.0", "app-1");
        Recorder firstRecorder = new Recorder();
        Recorder secondRecorder = new Recorder();

        client.sendRequest(first, firstRecorder);
        client.sendRequest(second, secondRecorder);

        NetworkResponse firstResponse = (NetworkResponse) firstRecorder.awaitFirst()[0];
        NetworkResponse secondResponse = (NetworkResponse) secondRecorder.awaitFirst()[0];
        assertEquals(first.getTransactionId(), firstResponse.getTransactionId());
        assertEquals(second.getTransactionId(), secondResponse.getTransactionId());
        assertTrue(firstResponse.isSuccessful());
        assertEquals("guest-client", firstResponse.getJsonObject().getJSONObject("launching")
                .getJSONObject("app").getJSONObject("idP").getJSONObject("guest").getString("clientId"));
        assertTrue(secondResponse.getJsonObject().getJSONObject("launching").has("status"));
        assertTrue(client.isConnected());

        // Assumes the server records frames in arrival order, so index 0 is the first request.
        JSONObject frame = server.getReceived().get(0);
        assertEquals("launching", frame.getString("productId"));
        assertEquals("app-1", frame.getJSONObject("parameters").getString("appId"));
        // The transaction id travels as the X-TCGB-Transaction-Id header inside the frame's
        // headers object.
        assertEquals(first.getTransactionId(), frame.getJSONObject("headers").getString("X-TCGB-Transaction-Id"));
    }

    @Test
    public void unknownAppIsRefusedWithAFailureHeader() throws Exception {
        Recorder recorder = new Recorder();
        client.sendRequest(launching("no-such-app"), recorder);

        Object[] call = recorder.awaitFirst();
        NetworkResponse response = (NetworkResponse) call[0];
        // A refusal from the server comes back as a response with a failure result code, not as an
        // exception.
        assertNull(call[1]);
        assertFalse(response.isSuccessful());
        assertEquals(GameServer.RESULT_UNKNOWN_APP, response.getResultCode());
    }

    /** The request under the given connection policy is told exactly once, with the code. */
    private void assertFailsOnce(GameServer.ConnectionPolicy policy, int code) throws Exception {
        server.setConnectionPolicy(policy);
        Recorder recorder = new Recorder();

        client.sendRequest(launching("app-1"), recorder);

        Object[] call = recorder.awaitFirst();
        // In these cases there is no response, only a GamebaseException carrying the expected
        // code.
        assertNull(call[0]);
        assertEquals(code, ((GamebaseException) call[1]).getCode());
        // Leaves 500 ms for a second callback, so a duplicate would raise the call count above 1.
        Thread.sleep(500);
        assertEquals(1, recorder.calls.size());
    }

    /** Fault: sendOrFail told the callback, then notifyDisconnectedAllRequests told it again. */
    @Test
    public void refusedConnectionFailsTheRequestOnceWith110() throws Exception {
        assertFailsOnce(GameServer.ConnectionPolicy.REFUSE, 110);
    }

    @Test
    public void stalledHandshakeFailsTheRequestOnceWith101() throws Exception {
        assertFailsOnce(GameServer.ConnectionPolicy.STALL, 101);
    }

    @Test
    public void droppedConnectionFailsTheRequestOnceWith110() throws Exception {
        assertFailsOnce(GameServer.ConnectionPolicy.DROP, 110);
    }

    /** Two requests queued behind one failing connect: each is told once. */
    @Test
    public void everyQueuedRequestIsFailedOnce() throws Exception {
        // Both requests are sent while the first connection attempt is still failing, so both wait
        // on the same connect.
        server.setConnectionPolicy(GameServer.ConnectionPolicy.REFUSE);
        Recorder first = new Recorder();
        Recorder second = new Recorder();

        client.sendRequest(launching("app-1"), first);
        client.sendRequest(launching("app-1"), second);

        first.awaitFirst();
        second.awaitFirst();
        // Gives a second notification time to arrive before the counts are checked.
        Thread.sleep(1000);
        assertEquals(1, first.calls.size());
        assertEquals(1, second.calls.size());
    }

    /** Fault: a connect with no callback kept the permit, so the next send waited forever. */
    @Test
    public void connectWithoutCallbackLetsTheNextRequestThrough() throws Exception {
        // A connect with no callback has to let the next request through, so the request below
        // must get a response.
        client.connect(null);
        Recorder recorder = new Recorder();
        client.sendRequest(launching("app-1"), recorder);
        assertNotNull(recorder.awaitFirst()[0]);
    }

    /** Fault: the request must go out, even with no callback to tell. */
    @Test
    public void requestWithoutCallbackIsStillSent() throws Exception {
        client.sendRequest(launching("app-1"), null);

        // Polls the server every 20 ms for up to 10 s, because a null callback leaves nothing to
        // wait on.
        long end = System.currentTimeMillis() + 10_000;
        while (server.getReceived().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, server.getReceived().size());
    }

    /** Fault: a frame that could not be built left its callback registered and never told. */
    @Test
    public void unbuildableFrameIsToldAndNotSent() throws Exception {
        NetworkRequest request = launching("app-1");
        // The org.json library rejects NaN as a number, so building this request's frame fails.
        request.addParameter("ratio", Double.NaN);
        Recorder recorder = new Recorder();

        client.sendRequest(request, recorder);

        Object[] call = recorder.awaitFirst();
        assertNull(call[0]);
        assertEquals(3, ((GamebaseException) call[1]).getCode());
        // A null result shows that no callback is still registered under this transaction id.
        assertNull(client.cancelRequest(request.getTransactionId()));
        Thread.sleep(300);
        assertTrue(server.getReceived().isEmpty());
        assertEquals(1, recorder.calls.size());
    }

    /** The handshake's read limit must not cut an idle connection later. */
    @Test
    public void idleConnectionOutlivesTheHandshakeTimeout() throws Exception {
        Recorder first = new Recorder();
        client.sendRequest(launching("app-1"), first);
        assertNotNull(first.awaitFirst()[0]);

        // Idles longer than the handshake timeout the test name refers to. A connection count of 1
        // afterwards shows the second request reused the first socket.
        Thread.sleep(6_000);

        Recorder second = new Recorder();
        client.sendRequest(launching("app-1"), second);
        assertNotNull(second.awaitFirst()[0]);
        assertEquals(1, server.getConnectionCount());
    }
}
