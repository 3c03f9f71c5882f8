package com.lorvinex.fwb.util.net;

/** The answer to a FetchRequest, on the main thread: success and the body (null on failure). */
public interface FetchCallback {
    void onFetch(boolean success, String result);
}
