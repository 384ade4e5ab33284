/*
 * Exercises NetworkManager from Kotlin against a GameServer that knows only "app-1". The calls
 * cover send with a SAM-converted callback, send with a trailing lambda, and request with named
 * arguments and an anonymous NetworkCallback. setUp points the singleton manager at a fresh server
 * and a single-thread scheduled executor. tearDown disconnects the manager before closing both.
 * awaitResponse turns each callback into a returned value so assertions run on the test thread.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.network.NetworkResponseCallback
import com.pridalio.android.gamebase.request.BaseRequest
import com.pridalio.stubs.AppSetup
import com.pridalio.stubs.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The call forms the Kotlin callers use: send with a NetworkResponseCallback SAM constructor or a
 * trailing lambda, request with named arguments, and an object implementing NetworkCallback.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkManagerKotlinTest {
    private lateinit var server: GameServer
    private lateinit var executor: ScheduledExecutorService
    /**
     * The manager is a process-wide singleton, so every test re-initializes it with its own server
     * URL and executor instead of building a new one.
     */
    private val manager = NetworkManager.getInstance()

    @Before
    fun setUp() {
        server = GameServer(AppSetup("app-1")).start(0)
        executor = Executors.newSingleThreadScheduledExecutor()
        manager.initialize(server.url, executor)
    }

    @After
    fun tearDown() {
        // Disconnecting first stops the manager's client while its server and executor still
        // exist.
        manager.disconnect()
        server.close()
        executor.shutdownNow()
    }

    /** Runs send and waits (bounded) for the one response it reports. */
    private fun awaitResponse(send: ((NetworkResponse?) -> Unit) -> Unit): NetworkResponse? {
        val done = CountDownLatch(1)
        // The response is written on the callback thread and read on the test thread; the
        // AtomicReference and the latch make the write visible to the reader.
        val result = AtomicReference<NetworkResponse?>()
        send { response ->
            result.set(response)
            done.countDown()
        }
        // A false result means the latch never opened, so the test fails with this message instead
        // of hanging.
        assertTrue("no response within 15 s", done.await(15, TimeUnit.SECONDS))
        return result.get()
    }

    /**
     * Builds a getLaunchingStatus request for the given app id with no token. Only "app-1" is set
     * up on this server, so any other id gets an error result.
     */
    private fun status(appId: String) = BaseRequest("launching", "getLaunchingStatus", "v1.0", appId, null, 10)

    @Test
    fun sendWithSamConstructorAndTrailingLambda() {
        val first = awaitResponse { resume ->
            manager.send(status("app-1"), NetworkResponseCallback { _, response: NetworkResponse?, _ ->
                resume(response)
                // The labelled return leaves only the lambda, not the enclosing function, showing
                // that a Kotlin caller can exit a callback early.
                return@NetworkResponseCallback
            })
        }
        assertTrue(first!!.isSuccess)

        val second = awaitResponse { resume ->
            manager.send(status("unknown")) { _, response, exception: GamebaseException? ->
                resume(response)
                // Here the label is the function name, because the trailing lambda belongs to
                // send.
                return@send
            }
        }
        // For an unknown app the response still arrives as a response, not an exception. Both
        // resultCode and code() carry the server's RESULT_UNKNOWN_APP.
        assertFalse(second!!.isSuccessful)
        assertEquals(GameServer.RESULT_UNKNOWN_APP, second.resultCode)
        assertEquals(GameServer.RESULT_UNKNOWN_APP, second.code())
    }

    @Test
    fun requestWithNamedArguments() {
        val request = status("app-1")
        val response = awaitResponse { resume ->
            manager.request(request = request, callback = object : NetworkCallback {
                override fun onResponse(task: Task, response: NetworkResponse?, exception: GamebaseException?) {
                    resume(response)
                }
            })
        }
        // The reply is matched to its request by transaction id, which the response repeats from
        // the request.
        assertEquals(request.transactionId, response!!.transactionId)
        assertEquals("getLaunchingStatus", request.apiName)
    }
}
