package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.task.ErrorCallback
import com.pridalio.android.gamebase.base.task.Task
import com.pridalio.android.gamebase.network.NetworkCallback
import com.pridalio.android.gamebase.network.NetworkRequest
import com.pridalio.android.gamebase.network.NetworkResponse
import com.pridalio.android.gamebase.network.NetworkResponseCallback
import com.pridalio.android.gamebase.protocol.WebSocketCallback
import com.pridalio.android.gamebase.websocket.WebSocketClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The SDK's one way to the game server: a WebSocketClient for the server URL, the requests sent
 * through it (each answered exactly once, by its reply, its transport error, or code 101 when no
 * reply comes within the request's timeout) and the server pushes handed on to the listeners.
 */
class NetworkManager private constructor() {

    /** Told of each server push, on the socket's thread. */
    fun interface ServerPushListener {
        fun onServerPush(response: NetworkResponse)
    }

    private val lock = Any()

    @Volatile
    private var client: WebSocketClient? = null

    @Volatile
    private var serverUrl: String? = null

    @Volatile
    private var executor: ScheduledExecutorService? = null

    @Volatile
    private var appId: String? = null

    private val pushListeners = CopyOnWriteArrayList<ServerPushListener>()

    /**
     * Builds the WebSocketClient for serverUrl (a ws:// URL). A second call replaces the client
     * and disconnects the old one. executor times the requests' reply timeouts; without it
     * requests wait for their reply or a transport error.
     */
    fun initialize(serverUrl: String?, executor: ScheduledExecutorService?) {
        initialize(serverUrl, executor, null)
    }

    /** As [initialize], over the given transport; tests pass a fake one. */
    internal fun initialize(serverUrl: String?, executor: ScheduledExecutorService?, transport: Task?) {
        Logger.d(TAG, "initialize($serverUrl)")
        val old: WebSocketClient?
        synchronized(lock) {
            old = client
            this.serverUrl = serverUrl
            this.executor = executor
            client = WebSocketClient.ClientBuilder()
                .setEndpoint(serverUrl)
                .setClient(transport)
                .build()
        }
        old?.disconnect()
    }

    fun getServerUrl(): String? = serverUrl

    /** The app id put on outgoing requests that name none. */
    fun setAppId(appId: String?) {
        this.appId = appId
    }

    fun getAppId(): String? = appId

    /** onError(task, null) once connected, or onError(task, error). */
    fun connect(callback: ErrorCallback?) {
        val c = client
        if (c == null) {
            callback?.onError(NotInitializedTask, notInitialized("connect"))
            return
        }
        c.connect(callback)
    }

    fun isConnected(): Boolean = client?.isConnected ?: false

    fun disconnect() {
        client?.disconnect()
    }

    /** Java callers: {@code sendRequest(request, (task, response, error) -> ...)}. */
    fun sendRequest(request: NetworkRequest, callback: NetworkCallback?) {
        request(request, callback)
    }

    /** Kotlin callers: {@code send(request, NetworkResponseCallback { task, response, exception -> })}. */
    fun send(request: NetworkRequest, callback: NetworkResponseCallback?) {
        request(request, callback)
    }

    /**
     * Sends the request, connecting first when needed. The callback is told exactly once: the
     * reply (which may be a server-side failure), or the error (110 when the connection fails or
     * drops, 101 on a timeout).
     */
    fun request(request: NetworkRequest, callback: NetworkCallback?) {
        val c = client
        if (c == null) {
            callback?.onResponse(NotInitializedTask, null, notInitialized(request.apiId))
            return
        }
        if (request.appId == null && appId != null) {
            request.appId = appId
        }

        val timeout = AtomicReference<ScheduledFuture<*>?>()
        val wsCallback = WebSocketCallback { task, response, exception ->
            timeout.getAndSet(null)?.cancel(false)
            callback?.onResponse(task, response, exception)
        }
        val scheduler = executor
        if (scheduler != null && request.timeout > 0) {
            timeout.set(scheduler.schedule({
                // Whoever takes the pending entry answers: the reply, a transport error or this.
                val pending = c.cancelRequest(request.transactionId)
                if (pending != null) {
                    Logger.w(TAG, "No reply to ${request.apiId} in ${request.timeout}s")
                    val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 101,
                        "No reply to '${request.apiId}' within ${request.timeout} seconds.")
                    pending.onResponse(c.client, null, error)
                }
            }, request.timeout.toLong(), TimeUnit.SECONDS))
        }
        c.sendRequest(request, wsCallback)
    }

    /** A server push: handed to every listener registered now. */
    fun onServerPush(response: NetworkResponse) {
        Logger.d(TAG, "onServerPush(${response.serverPushType})")
        for (listener in pushListeners) {
            try {
                listener.onServerPush(response)
            } catch (e: Exception) {
                Logger.e(TAG, "A server push listener failed: ${e.message}")
            }
        }
    }

    fun addServerPushListener(listener: ServerPushListener) {
        pushListeners.addIfAbsent(listener)
    }

    fun removeServerPushListener(listener: ServerPushListener) {
        pushListeners.remove(listener)
    }

    private fun notInitialized(what: String?): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, 1,
            "NetworkManager.initialize has not been called ($what).")

    /** The task given to callbacks when there is no client to name. */
    private object NotInitializedTask : Task {
        override fun cancel() {}
        override fun getId(): String = "NetworkManager(not initialized)"
        override fun isRunning(): Boolean = false
        override fun send(text: String?) {}
        override fun connect(url: String?, timeout: Long) {}
        override fun setListener(listener: Task.Listener?) {}
    }

    companion object {
        private const val TAG = "NetworkManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.NetworkManager"

        private val INSTANCE = NetworkManager()

        @JvmStatic
        fun getInstance(): NetworkManager = INSTANCE
    }
}
