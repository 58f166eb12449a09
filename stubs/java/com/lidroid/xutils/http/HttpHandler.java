/*
 * Stand-in for xUtils 2, which no registry serves (see README): a running request or download,
 * which delivers its callbacks on the main thread until it is cancelled.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;

public class HttpHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /**
     * Stops the request: its connection is closed and no further callback arrives.
     */
    public void cancel() {
        cancelled = true;
        HttpURLConnection running = connection;
        if (running != null) {
            running.disconnect();
        }
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void post(final Runnable callback) {
        mainHandler.post(() -> {
            if (!cancelled) {
                callback.run();
            }
        });
    }
}
