/*
 * Keeps one process-wide ad component that caches a downloaded ad list and shows entries from it
 * on request. init creates the singleton, and showAd either shows the ad at adIndex from the cache
 * or, when the network or cache is not ready, records the time and sets pendingShow. loadAdList
 * submits an HTTP request only when the cache is empty or expireTime has passed. onAdListLoaded
 * replays a pending show if it was asked for within the last ten seconds, and destory broadcasts
 * the close action and releases the singleton.
 */
package com.lorvinex.coverad;

import android.content.Context;
import android.content.Intent;

import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwa.common.text.StringUtils;
import com.lorvinex.coverad.common.json.ApiUrls;
import com.lorvinex.coverad.common.json.JsonBuilder;
import com.lorvinex.fwa.common.net.HttpManager;
import com.lorvinex.fwa.common.net.HttpRequest;
import com.lorvinex.fwa.common.net.NetworkUtils;
import com.lorvinex.coverad.common.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告组件入口类
 */
public final class CoverAdComponent extends AdComponent {
	
	private static CoverAdComponent instance = null;
	
	Date expireTime = null;
	List cachedAds; // 已下载的广告数据列表
	int adIndex = 0;

	/** 延迟展示请求的时间 */
	private long lastShowTime;

	/** 是否有等待重新展示的请求 */
	private boolean pendingShow = false;
	
	private CoverAdComponent(Context context, String appKey) {
		super(context, appKey);
	}

	@Override
	protected final void release() {
		super.release();
		instance = null;
		cachedAds = null;
	}

	private int showAdInternal(Context context) {
		int ret = 0;
		if (context != null && NetworkUtils.isNetworkAvailable(context)) {
			if (cachedAds != null && cachedAds.size() != 0) {
				// Wraps to 0 when the index has passed the end, e.g. after removeAd shrank the
				// list from 3 entries to 2 while adIndex was 2.
				if( adIndex >= cachedAds.size() ) 
					adIndex = 0;
				// 显示广告
				if(showAdAt(cachedAds, adIndex)) {
					requestAdList(true);
					ret = 0;
				} else {
					// 展示广告失败
					ret = 4;
				}
			} else {
				// 广告列表尚未下载, 记录请求稍后重试
				lastShowTime = new Date().getTime();
				pendingShow = true;
				requestAdList(true);
				ret = 2;
			}
		} else {
			// 网络异常, 记录请求稍后重试
			lastShowTime = new Date().getTime();
			pendingShow = true;
			ret = 2;
		}
		// Returns 0 when shown, 2 when the request is deferred for a retry and 4 when display
		// failed; showAd adds 1 for no instance and turns any exception into 4.
		return ret;
	}

	public static int showAd(Context context) {
		if(instance == null) {
			return 1;
		}
		try {
			return instance.showAdInternal(context);
		} catch (Exception e) {
			return 4;
		}
	}
	
	public static void destory(Context context) {
		if(instance != null) {
			if(context != null) {
				close(context);
				instance.release();
			}
		}
	}
	
	public static void close(Context context) {
		Intent intent = new Intent(CoverScreenConfig.closeAction);
		context.sendBroadcast(intent);
	}

	/**
	 * 初始化组件
	 */
	public static CoverAdComponent init(Context context, String appKey) {
		
		// A second call returns the existing instance and ignores the new context and key.
		if (instance != null) {
			return instance;
		}
		if (context == null) {
			throw new IllegalArgumentException("context is null_sdktag.1.9".replace("_sdktag.1.9", ""));
		}
		// The key must have at least 8 characters after trimming.
		if (appKey == null || appKey.trim().length() < 8) {
			throw new IllegalArgumentException("appkey is error_sdktag.1.9".replace("_sdktag.1.9", ""));
		}
		instance = new CoverAdComponent(context, appKey);
		return instance;
	}
	
	public static CoverAdComponent getInstance() {
		return instance;
	}
	
	public static void setShowAtScreenOn(boolean b) {
		// Before init the setting is neither applied nor stored.
		if(instance == null) 
			return;
		CoverAdComponent.showAtScreenOn = b;
		PrefsStore.putBoolean(instance.getContext(), CoverScreenConfig.dpCoverKey, CoverScreenConfig.showOnUserKey, b);
	}

	@Override
	protected final void loadAdList() {
		if (isLoading) {
			getContext();
			return;
		}
		// Fetches only when the cache is expired or empty; a call while a request is in flight
		// returns at once.
		if (expireTime == null || expireTime.getTime() <= new Date().getTime()
				|| cachedAds == null || cachedAds.size() <= 0) {
			isLoading = true;
			JSONObject json = JsonBuilder.build(getContext(), CoverScreenConfig.sdkVersion);
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setup(getContext(), ApiUrls.getCoverScreenAdListUrl(), getAppKey(), json.toString());
			httpRequest.setCallback(new AdListCallback(this));
			getContext();
			HttpManager.getInstance().submit(httpRequest);
		} else {
			getContext();
		}
	}
	
	protected final void setAdIndex(int index) {
		this.adIndex = index;
	}
	
	protected final void removeAd(String pkgName) {
		if(StringUtils.isEmpty(pkgName) || cachedAds == null) return;
		// Removes every entry with that package; Iterator.remove avoids a
		// ConcurrentModificationException during the loop.
		for(Iterator i=cachedAds.iterator(); i.hasNext(); ) {
			AdInfo ai = (AdInfo)i.next();
			if(pkgName.equals(ai.getAppPackage())) 
				i.remove();
		}
	}
	
	@Override
	protected final void onAdListLoaded() {
		super.onAdListLoaded();
		// The flag is cleared even when the request is too old. Example: asked 4 s ago is at or
		// after now minus 10 s, so it is shown; asked 15 s ago, it is dropped.
		if (pendingShow) {
			pendingShow = false;
			Date preShowDate = new Date(lastShowTime);
			Date redshowDate = new Date();
			redshowDate.setTime(redshowDate.getTime() - 10 * 1000);
			if (preShowDate.getTime() >= redshowDate.getTime()) {
				// 请求未超过10秒, 重新调用广告展示
				showAdInternal(getContext());
			}
		}
	}

	/**
	 * Returns null for a null array or when any entry fails to parse, which drops the whole batch;
	 * entries with advertiserId 0 or less are skipped.
	 */
	static List parseAds(JSONArray array) {
		List list = null;
		if (array != null) {
			List parsed = new ArrayList();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					AdInfo ad = AdInfo.fromJson(json);
					if (ad != null && ad.getAdvertiserId() > 0) {
						parsed.add(ad);
					}
				}
				list = parsed;
			} catch (Exception e) {
			}
		}
		return list;
	}
}
