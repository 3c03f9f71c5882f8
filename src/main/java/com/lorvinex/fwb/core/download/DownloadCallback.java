package com.lorvinex.fwb.core.download;

import android.content.Context;

import com.lorvinex.fwb.model.DownloadTask;

/** What a download tells its starter, on the main thread. */
public interface DownloadCallback {
    /** The package's file is downloaded. */
    void callBack(String packageName);

    /** The download into path begins. */
    default void onStart(DownloadTask task, String path) {
    }

    /** The download ended; by default a complete file is offered to the user for install. */
    default void onFinish(Context context, DownloadTask task, String path, boolean completed) {
        if (completed) {
            DownloadManager.install(context, path);
        }
    }
}
