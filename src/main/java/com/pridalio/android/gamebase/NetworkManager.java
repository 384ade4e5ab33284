package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.task.ErrorCallback;

import java.util.concurrent.ScheduledExecutorService;

/** Interim: the network part replaces this with the real NetworkManager. */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    public static NetworkManager getInstance() { return instance; }
    public void initialize(String serverUrl, ScheduledExecutorService executor) { }
    public void connect(ErrorCallback callback) { }
}
