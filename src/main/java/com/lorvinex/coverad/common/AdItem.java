/*
 * Adapts an AdInfo to a DownloadTask so DownloadManager can fetch the ad's app, keyed by its
 * package name.
 */
package com.lorvinex.coverad.common;

import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwb.model.DownloadTask;

/** The download of a cover ad's app. */
public class AdItem extends DownloadTask {
    public AdItem(AdInfo info) {
        // Keep-notification is true only for the exact string "true", so AdInfo's default "false",
        // or any other value, gives false.
        super(info.getAdId(), info.getAppPackage(), info.getIcon(), info.getName(), info.getDownloadUrl(), 1,
                "true".equals(info.getNotifyKeep()));
    }

    public String getDownloadKey() {
        return getPackageName();
    }

    public String getIcon() {
        return getIconUrl();
    }
}
