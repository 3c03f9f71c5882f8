package com.lorvinex.coverad;

import com.lorvinex.coverad.common.AdItem;
import com.lorvinex.fwa.common.download.DownloadCallback;
import com.lorvinex.coverad.common.json.ApiUrls;
import com.lorvinex.coverad.common.json.JsonBuilder;
import com.lorvinex.coverad.model.AdInfo;

import org.json.JSONObject;

/**
 * 下载回调处理
 */
final class DownloadCallbackImpl extends DownloadCallback {

	private AdInfo info;
	final SA activity;

	DownloadCallbackImpl(SA downloadActivity, AdInfo adInfo) {
		this.activity = downloadActivity;
		this.info = adInfo;
	}

    /**
     * 下载开始时
     * @param item       下载项
     * @param filePath   文件路径
     * @param downLength 已下载长度
     */
	@Override
	public final void onDownloadStart(AdItem item, String filePath, int downLength) {
		super.onDownloadStart(item, filePath, downLength);
		if (!activity.reportedPackages.contains(item.getDownloadKey())){
			activity.reportedPackages.add(item.getDownloadKey());
			JSONObject adJson = JsonBuilder.buildDownStartJson(activity.context, info);
			activity.reportDownLoadAd(ApiUrls.getDownStartCountUrl(), adJson);
		}
	}

    /**
     * 下载完成时
     * @param item      下载项
     * @param filePath  文件路径
     * @param completed 是否成功
     * @param isErr     是否错误
     */
	@Override
	public final void onDownloadFinish(final AdItem item, final String filePath, final boolean completed, final boolean isErr) {
		super.onDownloadFinish(item, filePath, completed, isErr);
        if (completed) { // 完成时
			if (!"true".equals(info.getNotifyKeep())) {
				activity.handler.post(new NotificationTask(this,filePath,item));
			}
			activity.handler.post(new ReportTask(this,item,filePath));
            // 上报下载成功消息
            if (!isErr && !activity.reportedAdIds.contains(info.getAdId())){
                activity.reportedAdIds.add(info.getAdId());
                JSONObject adJson = JsonBuilder.buildDownSuccessJson(activity.context, info);
                activity.reportDownLoadAd(ApiUrls.getDownSuccessCountUrl(), adJson);
            }
        }
	}
}
