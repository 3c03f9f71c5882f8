/*
 * The method reference turns a ResponseCallback into a FetchCallback, passing each success flag
 * and body through unchanged.
 */
package com.lorvinex.fwa.common.net;

import com.lorvinex.fwb.util.net.FetchCallback;
import com.lorvinex.fwb.util.net.FetchRequest;

/** A FetchRequest that answers a ResponseCallback. */
public class HttpRequest extends FetchRequest {
    public void setCallback(ResponseCallback callback) {
        super.setCallback((FetchCallback) callback::onResponse);
    }
}
