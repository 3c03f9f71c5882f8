package com.lorvinex.fwa.common.download;

import android.content.Context;

import com.lorvinex.coverad.common.AdItem;
import com.lorvinex.fwb.model.DownloadTask;

/**
 * What a cover ad's download (an AdItem, through DownloadManager) tells: its start and its end.
 * The installer is left to the subclass.
 */
public class DownloadCallback implements com.lorvinex.fwb.core.download.DownloadCallback {
    public void onDownloadStart(AdItem item, String path, int downLength) {
    }

    public void onDownloadFinish(AdItem item, String path, boolean completed, boolean isErr) {
    }

    @Override
    public void callBack(String packageName) {
    }

    @Override
    public final void onStart(DownloadTask task, String path) {
        onDownloadStart((AdItem) task, path, 0);
    }

    @Override
    public final void onFinish(Context context, DownloadTask task, String path, boolean completed) {
        onDownloadFinish((AdItem) task, path, completed, !completed);
    }
}
