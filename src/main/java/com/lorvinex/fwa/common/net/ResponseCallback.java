package com.lorvinex.fwa.common.net;

/** The answer to an HttpRequest, on the main thread. */
public interface ResponseCallback {
    void onResponse(boolean state, String msg);
}
