package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.task.ErrorCallback;
import com.pridalio.android.gamebase.base.task.Task;
import com.pridalio.android.gamebase.network.NetworkResponse;
import com.pridalio.android.gamebase.protocol.WebSocketCallback;
import com.pridalio.android.gamebase.protocol.WebSocketRequest;
import com.pridalio.android.gamebase.NetworkManager;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @hide
 */
public class WebSocketClient {

    private final Task.Listener listener = new ConnectionCallback();

    private ErrorCallback pendingCallback;
    /**
     * All connects and sends run one at a time on this single thread, in the order they were
     * queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Map<String, WebSocketCallback> pendingRequests =
        new ConcurrentHashMap<String, WebSocketCallback>();
    /**
     * Stands in pendingRequests for a request sent with no callback, so that it is still sent and
     * its reply is still taken.
     */
    private static final WebSocketCallback NO_CALLBACK = new WebSocketCallback() {
        @Override
        public void onResponse(Task client, NetworkResponse response, GamebaseException exception) {
        }
    };
    /**
     * Stands in pendingCallback for a connect with no callback, so that its handshake still gives
     * the permit back.
     */
    private static final ErrorCallback NO_CONNECT_CALLBACK = new ErrorCallback() {
        @Override
        public void onError(Task client, GamebaseException error) {
        }
    };
    /**
     * Holds one permit, taken when a connect attempt starts and given back in onComplete or
     * onException. While it is held, the next queued task blocks the executor thread until the
     * handshake ends.
     */
    private final Semaphore connectSemaphore = new Semaphore(1);
    private final Object lock = new Object();
    private final String endpoint;
    private final Task client;

    private WebSocketClient(String endpoint, Task client) {
        this.endpoint = endpoint;
        this.client = client;
        client.setListener(listener);
    }

    /**
     * Fails every outstanding request with the same cause. A null from remove() means
     * handleResponse, sendOrFail or cancelRequest already took that callback, so each callback
     * fires at most once.
     */
    private void notifyDisconnectedAllRequests(Exception e) {
        Logger.d("WebSocketClient", "notifyDisconnectedAllRequests: " + pendingRequests.size());

        for (String key : pendingRequests.keySet()) {
            WebSocketCallback callback = pendingRequests.remove(key);
            if (callback != null) {
                callback.onResponse(client, null,
                        toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
            }
        }
    }

    /**
     * Goes through connect, which queues behind tasks already on the executor. The text is sent
     * only when the connect reports a null error.
     */
    private void sendWhenConnected(final String transactionId, final String json, final WebSocketCallback callback) {
        WebSocketClient.this.connect(new ErrorCallback() {
            @Override
            public void onError(Task client, GamebaseException error) {
                sendOrFail(transactionId, json, callback, client, error);
            }
        });
    }

    /**
     * On error the text is not sent and the callback is told once. A request's callback is taken
     * out of pendingRequests before it is told, so notifyDisconnectedAllRequests (which also runs
     * on a failed connect) cannot tell it again; a request no longer pending (already failed,
     * answered or timed out) is neither sent nor told.
     */
    private void sendOrFail(String transactionId, String json, WebSocketCallback callback, Task client, GamebaseException error) {
        if (error != null) {
            failRequest(transactionId, callback, client, error);
            return;
        }
        if (transactionId != null && !pendingRequests.containsKey(transactionId)) {
            Logger.d("WebSocketClient", "The request " + transactionId + " is no longer pending; it is not sent.");
            return;
        }
        try {
            synchronized (lock) {
                this.client.send(json);
            }
        } catch (RuntimeException e) {
            failRequest(transactionId, callback, client,
                    toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
        }
    }

    /**
     * Tells the request's callback of the error if it is still pending (or, for text sent with no
     * transaction id, the callback itself).
     */
    private void failRequest(String transactionId, WebSocketCallback callback, Task client, GamebaseException error) {
        WebSocketCallback target = transactionId != null ? pendingRequests.remove(transactionId) : callback;
        if (target != null) {
            target.onResponse(client, null, error);
        }
    }

    /**
     * Timeouts map to code 101 and every other cause to 110. trackingTime is the current epoch
     * milliseconds as a string.
     */
    private static GamebaseException toGamebaseException(String requestSource, Exception e) {
        GamebaseException gamebaseException;
        if (e instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(requestSource, 101, e);
        } else {
            gamebaseException = GamebaseError.newError(requestSource, 110, e);
        }

        gamebaseException.putExtra("trackingTime", "" + System.currentTimeMillis());

        return gamebaseException;
    }

    private void connectInternal(ErrorCallback callback) {
        try {
            connectSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // When already connected, success is reported at once and the permit is returned here,
        // since no handshake callback will release it.
        if (isConnected()) {
            Logger.d("WebSocketClient", "[" + client.getId() + "] The socket is already connected.");

            if (callback != null) {
                callback.onError(client, null);
            }
            connectSemaphore.release();
            return;
        }

        // pendingCallback is stored under the lock the handshake callbacks also take, so
        // onComplete or onException cannot see it before it is set.
        synchronized (lock) {
            pendingCallback = callback != null ? callback : NO_CONNECT_CALLBACK;
            try {
                client.connect(endpoint, 5000L);
            } catch (RuntimeException e) {
                // A URL the transport cannot use (null, not ws:// or wss://) fails here, before
                // any handshake callback could release the permit.
                Logger.e("WebSocketClient", "The connect could not start: " + e.getMessage());
                pendingCallback = null;
                connectSemaphore.release();
                if (callback != null) {
                    callback.onError(client, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
                }
            }
        }
    }

    /**
     * With OkHttpWebSocket, the close that follows fails all pending requests through onError.
     */
    public void disconnect() {
        Logger.d("WebSocketClient", "disconnect()");
        if (client != null) {
            synchronized (lock) {
                client.cancel();
            }
        }
    }

    private class ConnectionCallback implements Task.Listener {

        /**
         * Replies are matched to callbacks by transaction id. A reply with no id, or with an id no
         * longer pending (for example, already failed by a disconnect), is logged and dropped.
         */
        private void handleResponse(Task client, NetworkResponse response) {
            String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e("WebSocketClient", "The TransactionId is null, but it is not server push.");
                return;
            }
            if (!pendingRequests.containsKey(transactionId)) {
                Logger.e("WebSocketClient", "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            WebSocketCallback callback = pendingRequests.remove(transactionId);

            if (callback != null) {
                callback.onResponse(client, response, null);
            }
        }

        private void handlePush(Task client, NetworkResponse response) {
            NetworkManager.getInstance().onServerPush(response);
        }

        @Override
        public void onComplete(Task client) {
            Logger.d("WebSocketClient", "[" + client.getId() + "] onConnected");
            synchronized (lock) {
                if (pendingCallback != null) {
                    // A null error is how the waiting ErrorCallback learns that the connect
                    // succeeded.
                    pendingCallback.onError(client, null);
                    pendingCallback = null;
                    connectSemaphore.release();
                }
            }
        }

        @Override
        public void onError(Task client, int code, String reason) {
            // A close fails all outstanding requests with its code and reason.
            Logger.d("WebSocketClient", "[" + client.getId() + "] onDisconnected(" + code + ") reason: " + reason);
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onException(Task client, Exception e) {
            if (e != null) {
                Logger.e("WebSocketClient", "WebSocket Error is occured.(message: " + e.getMessage() + ")");
            }

            // The waiting connect is failed first, then every outstanding request, all with the
            // same cause.
            synchronized (lock) {
                if (pendingCallback != null) {
                    pendingCallback.onError(client, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", e));
                    pendingCallback = null;
                    connectSemaphore.release();
                }
            }

            notifyDisconnectedAllRequests(e);
        }

        @Override
        public void onSuccess(Task client, String result) {
            // Text that does not parse as a NetworkResponse is logged and dropped.
            Logger.d("WebSocketClient", "[" + client.getId() + "] onMessage(" + result + ")");
            try {
                final NetworkResponse response = new NetworkResponse(result);
                if (response.isServerPush()) {
                    handlePush(client, response);
                } else {
                    handleResponse(client, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public static final class ClientBuilder {

        String endpoint;
        Task client;

        public ClientBuilder setClient(Task client) {
            this.client = client;
            return this;
        }

        public ClientBuilder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Without setClient, the transport is an OkHttpWebSocket.
         */
        public WebSocketClient build() {
            if (client == null) {
                client = new OkHttpWebSocket();
            }

            return new WebSocketClient(endpoint, client);
        }

    }

    /**
     * Returns at once. The connect runs on the executor after any tasks already queued.
     */
    public void connect(ErrorCallback callback) {
        Logger.d("WebSocketClient", "connect(" + endpoint + ")");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectInternal(callback);
            }
        });
    }

    /**
     * Builds the request's frame, registers the callback under its transaction id (before the
     * send, so even a very fast reply finds it) and queues the send. A request with no callback is
     * still sent. A frame that cannot be built is not sent, and the callback is told so.
     */
    public void sendRequest(WebSocketRequest request, WebSocketCallback callback) {
        Logger.d("WebSocketClient", "send()");
        final String transactionId = request.getTransactionId();

        Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        Map<String, Object> payload = request.getPayload();

        if (headers == null) {
            headers = new HashMap<String, Object>();
        }
        // The transaction id also travels in the headers. A null headers map is replaced with a
        // new one first.
        headers.put("X-TCGB-Transaction-Id", transactionId);

        JSONObject requestHead = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are omitted rather than sent as null.
            requestHead.putOpt("productId", request.getProductId());
            requestHead.putOpt("apiId", request.getApiId());
            requestHead.putOpt("version", request.getVersion());
            requestHead.putOpt("appId", request.getAppId());
            requestHead.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            requestHead.putOpt("headers", JsonUtil.toJSONObject(headers));
            // payload goes out as a JSON string, not as a nested object.
            requestHead.putOpt("payload", JsonUtil.toJSONString(payload));
        } catch (JSONException e) {
            Logger.e("WebSocketClient", "The request frame could not be built: " + e.getMessage());
            if (callback != null) {
                callback.onResponse(client, null, GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.websocket.WebSocketClient", 3, e.getMessage()));
            }
            return;
        }

        if (transactionId != null) {
            pendingRequests.put(transactionId, callback != null ? callback : NO_CALLBACK);
        }
        queueSend(transactionId, requestHead.toString(), callback);
    }

    /**
     * Takes the request's callback out of the pending ones and returns it, or null when its reply
     * or error was already handed on. Whoever takes it is the one to call it.
     */
    public WebSocketCallback cancelRequest(String transactionId) {
        return transactionId == null ? null : pendingRequests.remove(transactionId);
    }

    public String getName() {
        return client.getId();
    }

    /**
     * Queues the send. It waits behind any connect in progress and connects first if needed.
     */
    public void sendText(String text, WebSocketCallback callback) {
        queueSend(null, text, callback);
    }

    private void queueSend(final String transactionId, String text, WebSocketCallback callback) {
        Logger.d("WebSocketClient", "send(" + text + ")");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                sendWhenConnected(transactionId, text, callback);
            }
        });
    }

    public Task getClient() {
        return client;
    }

    public boolean isConnected() {
        if (client == null) {
            return false;
        }

        // Read under the same lock that guards connect, send and cancel.
        synchronized (lock) {
            return client.isRunning();
        }
    }

}
