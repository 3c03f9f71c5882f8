/*
 * Sends one POST with a JSON body. The caller runs setup, optionally setCallback, then passes the
 * request to RequestQueue, which calls execute off the main thread and delivers the result to the
 * callback. setup has to come first, because execute opens the stored URL. The context argument of
 * setup is not kept.
 */
package com.lorvinex.fwb.util.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A JSON body posted to a URL, with the app key as a header; RequestQueue runs it. */
public class FetchRequest {
    private String url;
    private String appKey;
    private String body;
    private FetchCallback callback;

    public void setup(Context context, String url, String appKey, String body) {
        this.url = url;
        this.appKey = appKey;
        this.body = body;
    }

    public void setCallback(FetchCallback callback) {
        this.callback = callback;
    }

    FetchCallback getCallback() {
        return callback;
    }

    /** Posts the body and returns the answer's body, or null when the server did not answer 200. */
    String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // A null app key sends no appkey header at all, as AdTracker's install report does.
            if (appKey != null) {
                connection.setRequestProperty("appkey", appKey);
            }
            // Closing the output stream ends the body before getResponseCode is asked; a null body
            // goes out as zero bytes.
            try (OutputStream out = connection.getOutputStream()) {
                out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // All bytes are decoded once at the end, so a multi-byte character split across
                // two reads stays intact; UTF-8 is used whatever charset the response declares.
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
