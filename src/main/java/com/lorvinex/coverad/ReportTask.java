package com.lorvinex.coverad;

import android.util.Log;

import com.lorvinex.coverad.common.AppManager;
import com.lorvinex.coverad.common.AdItem;
import com.lorvinex.coverad.common.prefs.PrefsStore;
import com.lorvinex.coverad.config.CoverScreenConfig;

import java.util.Date;

/**
 * 记录下载完成信息并安装APK
 */
final class ReportTask implements Runnable{

    private DownloadCallbackImpl owner;
    private AdItem item;
    private String adId;

    ReportTask(DownloadCallbackImpl mOwner,AdItem mItem,String mAdId) {
        super();
        owner = mOwner;
        item = mItem;
        adId = mAdId;
    }

    public final void run(){
        PrefsStore.putString(owner.activity.getContext(), CoverScreenConfig.dpCoverKey,item.getPackageName().replace(".", ""), (item.getId()+"")+ "," + (new Date().getTime() + ""));
        try {
            AppManager.getInstance().installApk(owner.activity.getContext(),adId);
        } catch (Exception e) {
            Log.e("D", e+"");
        }
    }
}
