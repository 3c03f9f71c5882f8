/*
 * Runnable that PushManager.scheduleAd posts on its handler to show the chosen ad. Time passes
 * between scheduling and running, so it re-reads the send count and limit before showing. It then
 * reports, updates the open-web flag and the count, and may stop the service. Context and channel
 * come from PushManager's fields, so those must be set before the task runs.
 */
package com.lorvinex.adweb;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.api.ReportUploader;
import com.lorvinex.fwb.util.notify.AdTracker;

final class DelayedSendTask implements Runnable {
    private PushManager manager;
    private AdInfo      ad;

    DelayedSendTask(PushManager pm, AdInfo ad) {
        this.manager = pm;
        this.ad = ad;
    }

    @Override
    public final void run() {


        int already_dp = AdPrefs.getSendCount(manager.mContext, Constants.APP_ID, 0);

        int dp_num = AdPrefs.getNum(manager.mContext, Constants.APP_ID, 2);
        if (already_dp < dp_num && ad != null) {


            if (ad.getAdType() == 8) {
                AdTracker.getInstance(manager.mContext).showSpecialAd(ad, manager.mChannel);
            } else {
                AdTracker.getInstance(manager.mContext).showAd(ad, manager.mChannel);
            }
            ReportUploader.report(manager.mContext, manager.mChannel, already_dp + 1);


            if (ad.getRemovable() == 0) {
                AdPrefs.setOpenWeb(manager.mContext, Constants.APP_ID, false);
            }
            AdPrefs.setSendCount(manager.mContext, Constants.APP_ID, already_dp + 1);

            // Reads the same key that saveConfig fills from the pushbackground field.
            if (AdPrefs.getBackground(manager.mContext, Constants.APP_ID, 1) == 1) {


                // 0 , 1 0是后台继续推送广告 ， 1是不继续推送

                if (manager.pservice != null) {
                    manager.pservice.stopService();
                }
            }
        }
    }
}
