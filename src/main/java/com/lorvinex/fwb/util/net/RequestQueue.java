/*
 * Keeps one queue for the whole process: add hands each FetchRequest to a single background
 * thread, so requests run one at a time in the order added. Each result is posted to the main
 * looper. An IOException and a non-200 answer both arrive as success false with a null body.
 */
package com.lorvinex.fwb.util.net;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests one at a time off the main thread and answers their callbacks on it. */
public final class RequestQueue {
    private static RequestQueue instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestQueue() {
    }

    public static synchronized RequestQueue getInstance() {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public void add(final FetchRequest request) {
        executor.execute(() -> {
            String result = null;
            try {
                result = request.execute();
            } catch (IOException e) {
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            final String answer = result;
            FetchCallback callback = request.getCallback();
            // A request without a callback is fire-and-forget, and nothing is posted.
            if (callback != null) {
                mainHandler.post(() -> callback.onFetch(answer != null, answer));
            }
        });
    }
}
