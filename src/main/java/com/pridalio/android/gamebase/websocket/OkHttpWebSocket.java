package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.task.Task;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Task backed by an OkHttp WebSocket. Each connect builds a fresh OkHttpClient and
 * socket, and the listener callbacks arrive on OkHttp's threads.
 */
class OkHttpWebSocket implements Task {
    private Listener listener;
    private WebSocket socket;
    private boolean connected;

    // Socket timeout settings

    /** Timeout for reading data from the network */
    private long readTimeoutMillis = 0L;
    /** Timeout for writing data to the network */
    private long writeTimeoutMillis = 0L;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Sends text as a text frame. socket is only set by connect, so calling this before
     * any connect throws NullPointerException.
     */
    @Override
    public void send(String text) {
        Logger.d("OkHttpWebSocket", "send()");
        socket.send(text);
    }

    /**
     * timeout is the connect limit in milliseconds, and also the limit for the server's answer to
     * the upgrade request: a server that takes the connection but never answers fails the connect
     * with a SocketTimeoutException instead of holding it forever. OkHttp drops the read limit
     * once the socket is upgraded, so an idle connection is not cut by it. The write limit of 0
     * means no timeout.
     */
    @Override
    public void connect(String url, long timeout) {
        Logger.d("OkHttpWebSocket", "connect()");

        OkHttpClient client = new OkHttpClient.Builder()
                                              .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                                              .readTimeout(Math.max(readTimeoutMillis, timeout), TimeUnit.MILLISECONDS)
                                              .writeTimeout(writeTimeoutMillis, TimeUnit.MILLISECONDS)
                                              .build();

        Request request = new Request.Builder().url(url).build();
        SocketListener socketListener = new SocketListener();
        // Cleared before the handshake starts, so an onOpen that comes quickly is not undone.
        connected = false;
        socket = client.newWebSocket(request, socketListener);

        // shutdown() still lets the already enqueued handshake run, but the pool's threads can
        // exit afterwards because each connect builds its own client.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public boolean isRunning() {
        return connected;
    }

    @Override
    public String getId() {
        return "OkHttpWebSocket";
    }

    @Override
    public void cancel() {
        Logger.d("OkHttpWebSocket", "disconnect()");
        WebSocket socket = this.socket;
        if (socket != null) {
            try {
                // 1000 is the WebSocket normal-closure code. Any exception from close is ignored.
                socket.close(1000, "Goodbye!");
            } catch (Exception e) { }
        }
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onClosed(WebSocket webSocket,
                             int code,
                             String reason) {
            Logger.d("OkHttpWebSocket", "onClosed()");

            connected = false;

            // A close from either side reaches the listener as onError with its close code and
            // reason.
            if (listener != null) {
                listener.onError(OkHttpWebSocket.this, code, reason);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket,
                              int code,
                              String reason) {
            // Answering the peer's close with our own completes the close handshake, after which
            // onClosed fires.
            Logger.d("OkHttpWebSocket", "onClosing");

            // WebSocket을 종료.
            OkHttpWebSocket.this.cancel();
        }

        @Override
        public void onFailure(WebSocket webSocket,
                              Throwable t,
                              Response response) {
            Logger.d("OkHttpWebSocket", "onFailure(" + t.getMessage() + "), response: " + response);
            t.printStackTrace();

            connected = false;

            if (listener != null) {
                // The listener accepts only Exception, so Errors and other Throwables are
                // rewrapped by message and lose their type.
                Exception e = t instanceof Exception ? (Exception)t : new Exception(t.getMessage());
                listener.onException(OkHttpWebSocket.this, e);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket,
                              String text) {
            Logger.d("OkHttpWebSocket", "onMessage()");

            if (listener != null) {
                listener.onSuccess(OkHttpWebSocket.this, text);
            }
        }

        /**
         * Binary frames are ignored. Only text messages reach the listener.
         */
        @Override
        public void onMessage(WebSocket webSocket,
                              ByteString bytes) {
        }

        @Override
        public void onOpen(WebSocket webSocket,
                           Response response) {
            Logger.d("OkHttpWebSocket", "onOpen(): " + webSocket);

            // This is set before onComplete so the listener already sees isRunning() as true.
            connected = true;

            if (listener != null) {
                listener.onComplete(OkHttpWebSocket.this);
            }
        }

    }
}
