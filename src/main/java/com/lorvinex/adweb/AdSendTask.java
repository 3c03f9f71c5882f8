/*
 * Runnable that shows one fetched ad while the daily send count is still under the limit, taking
 * the special display path for ad type 8. It then reports the send with the new count and saves
 * that count. The channel comes from stored preferences, not from a manager.
 */
package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.api.ReportUploader;
import com.lorvinex.fwb.util.notify.AdTracker;

final class AdSendTask implements Runnable {
    private AdInfo  me;

    private Context mContext;

    AdSendTask(Manager mg, Context context, AdInfo adInfo) {
        mContext = context;
        me = adInfo;
    }

    @Override
    public final void run() {

        int sendCount = AdPrefs.getSendCount(mContext, Constants.APP_ID, 0);
        int limit = AdPrefs.getNum(mContext, Constants.APP_ID, 2);

        if (sendCount < limit && me != null) {

            String channel = AdPrefs.getString(mContext, "");
            if (me.getAdType() == 8) {
                AdTracker.getInstance(mContext).showSpecialAd(me, channel);
            } else {
                AdTracker.getInstance(mContext).showAd(me, channel);
            }
            ReportUploader.report(mContext, channel, sendCount + 1);

            // A non-removable ad turns the open-web flag off, so later shows need allpush to be
            // non-zero until the daily reset.
            if (me.getRemovable() == 0) {
                AdPrefs.setOpenWeb(mContext, Constants.APP_ID, false);
            }
            AdPrefs.setSendCount(mContext, Constants.APP_ID, sendCount + 1);
        }
    }
}
