/*
 * There is one instance, so every caller shares one submit path. submit only adds the request to
 * the queue; the answer arrives later through the request's own callback.
 */
package com.lorvinex.fwa.common.net;

import com.lorvinex.fwb.util.net.RequestQueue;

/** Runs HttpRequests on the SDK's one RequestQueue. */
public final class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void submit(HttpRequest request) {
        RequestQueue.getInstance().add(request);
    }
}
