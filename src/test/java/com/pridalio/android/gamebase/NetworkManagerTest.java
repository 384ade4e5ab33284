/*
 * Drives NetworkManager against a GameServer on 127.0.0.1. The server is set up with one app, two
 * IdPs, a store, an iap service, stability settings and a common indicator. The tests cover
 * connect, request and sendRequest round trips and the launching body they return, pushes to
 * registered listeners, a request that is never answered, a refused or unusable connect, and
 * re-initializing onto another server. The manager is a shared singleton: setUp re-initializes it
 * and clears its app id, and tearDown disconnects it, so tests do not inherit each other's state.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.request.BaseRequest;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NetworkManager against the in-process stand-in game server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {
    private GameServer server;
    private ScheduledExecutorService executor;
    private final NetworkManager manager = NetworkManager.getInstance();

    @Before
    public void setUp() throws Exception {
        AppSetup app = new AppSetup("app-1")
                .addIdP("guest", "guest-client")
                .addIdP("google", "google-client")
                .addStore("GG", "store-7")
                .setService("iap", "http://127.0.0.1:1/iap", "iap-key")
                .setStability("logger-key", true, "WARN")
                .setCommonIndicator(true, "policyA");
        server = new GameServer(app).start(0);
        executor = Executors.newSingleThreadScheduledExecutor();
        manager.initialize(server.getUrl(), executor);
        // Clearing the app id keeps a setAppId in one test from carrying into the next through the
        // singleton.
        manager.setAppId(null);
    }

    @After
    public void tearDown() throws Exception {
        manager.disconnect();
        server.close();
        executor.shutdownNow();
    }

    /**
     * Returns null when connect succeeds and the reported exception otherwise. The 15-second bound
     * fails the test rather than letting a lost callback hang it.
     */
    private static GamebaseException awaitConnect(NetworkManager manager) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<GamebaseException> error = new AtomicReference<>();
        manager.connect((task, e) -> {
            error.set(e);
            done.countDown();
        });
        assertTrue("connect did not answer", done.await(15, TimeUnit.SECONDS));
        return error.get();
    }

    @Test
    public void connectThenLaunchingThroughSendRequest() throws Exception {
        assertNull(awaitConnect(manager));
        assertTrue(manager.isConnected());
        assertEquals(server.getUrl(), manager.getServerUrl());

        // The request below is built with a null app id, so the appId checked on the received
        // request at the end can only come from this setter.
        manager.setAppId("app-1");
        BaseRequest request = new BaseRequest("launching", "getLaunching", "v1.0", null, null, 10);
        request.addParameter("appId", "app-1");
        request.addParameter("storeCode", "GG");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<NetworkResponse> response = new AtomicReference<>();
        manager.sendRequest(request, (task, r, e) -> {
            response.set(r);
            done.countDown();
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));

        NetworkResponse reply = response.get();
        assertEquals(request.getTransactionId(), reply.getTransactionId());
        assertTrue(reply.isSuccessful());
        JSONObject body = reply.getJsonObject();
        // Each value traces back to the AppSetup in setUp: store GG maps to store-7, the iap
        // service key is iap-key, and the first optional policy of the common indicator is
        // policyA.
        assertEquals("app-1", body.getJSONObject("launching").getJSONObject("app").getString("appId"));
        assertEquals("store-7", body.getJSONObject("tcIap").getString("GG"));
        assertEquals("iap-key", body.getJSONObject("tcProduct").getJSONObject("iap").getString("appKey"));
        assertEquals(200, body.getJSONObject("launching").getJSONObject("status").getInt("code"));
        assertEquals("policyA", body.getJSONObject("launching").getJSONObject("tcgbClient")
                .getJSONObject("commonIndicator").getJSONArray("optionalPolicies").getString(0));
        // The app id set on the manager went out on the request.
        assertEquals("app-1", server.getReceived().get(0).getString("appId"));
    }

    @Test
    public void launchingStatusFollowsTheAppSetup() throws Exception {
        // With maintenance set on the app, the launching status comes back as 303 carrying the
        // given message. No connect is awaited first in this test.
        server.getApp("app-1").setMaintenance("Back soon", "http://127.0.0.1/maintenance");
        BaseRequest request = new BaseRequest("launching", "getLaunchingStatus", "v1.0", "app-1", null, 10);
        request.addParameter("appId", "app-1");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<NetworkResponse> response = new AtomicReference<>();
        manager.request(request, (task, r, e) -> {
            response.set(r);
            done.countDown();
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));

        JSONObject launching = response.get().getJsonObject().getJSONObject("launching");
        assertEquals(303, launching.getJSONObject("status").getInt("code"));
        assertEquals("Back soon", launching.getJSONObject("maintenance").getString("message"));
    }

    @Test
    public void serverPushReachesTheListeners() throws Exception {
        assertNull(awaitConnect(manager));
        CountDownLatch got = new CountDownLatch(1);
        AtomicReference<NetworkResponse> push = new AtomicReference<>();
        NetworkManager.ServerPushListener listener = response -> {
            push.set(response);
            got.countDown();
        };
        manager.addServerPushListener(listener);
        try {
            // The loop waits up to 5 seconds until the server has counted the manager's
            // connection, so the push below has somewhere to go.
            long end = System.currentTimeMillis() + 5_000;
            while (server.getConnectionCount() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // push returns how many connections it reached; 1 means the manager's single
            // connection got it.
            assertEquals(1, server.push("appKickout", new JSONObject().put("message", "bye")));
            assertTrue(got.await(15, TimeUnit.SECONDS));
        } finally {
            // Removing the listener in finally keeps it off the singleton even when an assertion
            // fails.
            manager.removeServerPushListener(listener);
        }
        assertTrue(push.get().isServerPush());
        assertEquals("appKickout", push.get().getServerPushType());
        // A push answers no request, so it carries no transaction id.
        assertNull(push.get().getTransactionId());
        assertEquals("bye", push.get().getJsonObject().getString("message"));
    }

    @Test
    public void unansweredRequestTimesOutOnceWith101() throws Exception {
        // A handler that returns null gives an API the server never answers, so only the manager
        // itself can end the request.
        server.register("neverAnswers", call -> null);
        BaseRequest request = new BaseRequest("gateway", "neverAnswers", "v1.0", "app-1", "token", 1);
        List<GamebaseException> errors = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        manager.sendRequest(request, (task, r, e) -> {
            errors.add(e);
            done.countDown();
        });
        assertTrue(done.await(15, TimeUnit.SECONDS));
        // The extra 300 ms gives any second callback time to arrive, so the size check can catch a
        // duplicate.
        Thread.sleep(300);
        assertEquals(1, errors.size());
        assertEquals(101, errors.get(0).getCode());
        // The access token travelled in the headers.
        assertEquals("token", server.getReceived().get(0).getJSONObject("headers")
                .getString(BaseRequest.HEADER_ACCESS_TOKEN));
    }

    @Test
    public void refusedConnectFailsWith110() throws Exception {
        // With the server refusing connections, connect reports code 110 and the manager stays
        // disconnected.
        server.setConnectionPolicy(GameServer.ConnectionPolicy.REFUSE);
        GamebaseException error = awaitConnect(manager);
        assertNotNull(error);
        assertEquals(110, error.getCode());
        assertFalse(manager.isConnected());
    }

    /** Fault: a URL the transport cannot use held the connect permit, so nothing answered again. */
    @Test
    public void unusableUrlFailsTheConnectAndFreesIt() throws Exception {
        // A string that is not a URL makes connect fail. The second awaitConnect must also get an
        // answer, which shows the failed first attempt left the manager able to start another
        // connect.
        manager.initialize("not a url", executor);
        GamebaseException first = awaitConnect(manager);
        assertEquals(110, first.getCode());
        GamebaseException second = awaitConnect(manager);
        assertEquals(110, second.getCode());
    }

    @Test
    public void reinitializeDisconnectsTheOldClient() throws Exception {
        assertNull(awaitConnect(manager));
        GameServer other = new GameServer(new AppSetup("app-2")).start(0);
        try {
            // Re-initializing while connected switches the URL to the new server, and the
            // manager's next connect goes there.
            manager.initialize(other.getUrl(), executor);
            assertEquals(other.getUrl(), manager.getServerUrl());
            assertNull(awaitConnect(manager));
            // Waits up to 5 seconds for both counts to settle, with the old server at 0 and the
            // new one at 1.
            long end = System.currentTimeMillis() + 5_000;
            // The server counts a connection on its own thread, possibly after the client is told.
            while ((server.getConnectionCount() > 0 || other.getConnectionCount() < 1) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(0, server.getConnectionCount());
            assertEquals(1, other.getConnectionCount());
        } finally {
            // tearDown disconnects and closes only the original server, so this second server is
            // shut down here.
            manager.disconnect();
            other.close();
        }
    }
}
