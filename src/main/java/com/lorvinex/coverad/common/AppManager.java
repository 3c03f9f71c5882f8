/*
 * A single shared instance that installs a downloaded APK by passing the context and path to
 * DownloadManager.install, adding nothing of its own.
 */
package com.lorvinex.coverad.common;

import android.content.Context;

import com.lorvinex.fwb.core.download.DownloadManager;

public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /** Opens the installer for the downloaded APK at path. */
    public void installApk(Context context, String path) {
        DownloadManager.install(context, path);
    }
}
