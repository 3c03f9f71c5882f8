/*
 * Process-wide singleton that decides when a push ad may be shown. run is the periodic entry: it
 * resets daily counters when the local date changes and waits out the interval since the last
 * show. It then checks shouldShowAd and queues a fetch whose ManagerFetchCallback saves config and
 * calls handleAd. handleAd repeats the interval and rule checks, then sends the ad through
 * ScheduleHandler to scheduleAd, which posts a DelayedSendTask. setContext must be called before
 * run or handleAd, since both read preferences through mContext.
 */
package com.lorvinex.adweb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.UrlCheck;
import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.api.UrlBuilder;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.RequestQueue;
import com.lorvinex.fwb.util.pkg.PackageUtil;
import com.lorvinex.fwb.util.prefs.SecurePrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the main push manager.
 */
public final class PushManager implements Runnable {
	private static PushManager  _instance   = null;
	private Handler             handler     = null;
    Context                     mContext     = null;
	String                      mChannel     = null;
	ServiceHelper               pservice    = null;

	private PushManager() {
		// ScheduleHandler uses the no-argument Handler constructor, which binds to the Looper of
		// the creating thread, so the first getInstance call must come from a thread that has one.
		this.handler = new ScheduleHandler(this);
	}

	/**
	 * Returns the minutes still to wait. For interval 60 and a last show 25 minutes ago, the
	 * 1,500,000 ms difference gives 25 whole minutes, so 35 is returned; zero or less means the
	 * wait is over. With no stored time it saves now and returns the full interval, so the first
	 * check waits one whole interval.
	 */
	private int needDelayLength(int interval) {
		long current = System.currentTimeMillis();
		long last = AdPrefs.getLastTime(mContext, Constants.APP_ID, 0L);
		if (last == 0) {
			AdPrefs.setLastTime(mContext, Constants.APP_ID, current);
		} else {
			long diff = current - last;
			int remind = (int) (diff / (1000 * 60));
			interval -= remind;
		}
		return interval;
	}

	public static PushManager getInstance() {
		if (_instance == null) {
			_instance = new PushManager();
		}
		return _instance;
	}

	/**
	 * A missing sectiondate array keeps the stored window, and every later setting is still
	 * saved. Keys carry the "push" prefix, for example pushnum; firsttime and
	 * allpush do not.
	 */
	synchronized void saveConfig(Context context, JSONObject obj) {
		try {
			String section = "push".replace("_sdk.4.6", "");
			try {
			// Each sectiondate element is read separately, so a one-element array saves the start,
			// then fails on the end and keeps the old end.
			AdPrefs.setSectionDateStart(
                    context,
                    Constants.APP_ID,
                    obj.optJSONArray(section.toString() + "sectiondate".replace("_sdk.4.6", "")).get(0)
                            .toString());
			AdPrefs.setSectionDateEnd(
                    context,
                    Constants.APP_ID,
                    obj.optJSONArray(section.toString() + "sectiondate".replace("_sdk.4.6", "")).get(1)
                            .toString());
			} catch (Exception e) {
			}
			// Absent numeric fields are not skipped: optInt supplies the fallback, so a reply
			// without pushnum stores 2 and one without pushinterval stores 60.
			AdPrefs.setNum(context, Constants.APP_ID, obj.optInt(section.toString() + "num".replace("_sdk.4.6", ""), 2));
			AdPrefs.setFirstTime(context, Constants.APP_ID, obj.optInt("firsttime".replace("_sdk.4.6", ""), 60));
			AdPrefs.setInterval(context, Constants.APP_ID, obj.optInt(section.toString() + "interval".replace("_sdk.4.6", ""), 60));
			AdPrefs.setBackground(context, Constants.APP_ID, obj.optInt(section.toString() + "background".replace("_sdk.4.6", ""), 0));
			AdPrefs.setFrontCount(context, Constants.APP_ID, obj.optInt(section.toString() + "front".replace("_sdk.4.6", ""), 0));
			AdPrefs.setAllPush(context, Constants.APP_ID, obj.optInt("allpush".replace("_sdk.4.6", ""), 0));

		} catch (Exception e) {
		}
	}

	synchronized void handleAd(AdInfo info) {

		/**
		 * 调在interval 时间到了没有。没有的话，直接返回
		 */
		int interval = AdPrefs.getInterval(mContext, Constants.APP_ID, 60);

		int needdelaylengthinterval = needDelayLength(interval);

		if (needdelaylengthinterval > 0) {
			if (pservice != null) {
				// The remaining minutes are passed multiplied by 60.
				pservice.scheduleReport(needdelaylengthinterval * 60);
			}
			return;
		}



		if (info != null) {

			if (!UrlCheck.isEmpty(info.getPackageName())) {
				if (PackageUtil.isInstalled(mContext, info.getPackageName())) {
					info = null;
				}
			}
		}

		boolean validated = this.shouldShowAd();
		if (!validated || null == info) {

			if (pservice != null) {
				pservice.scheduleReport(AdPrefs.getInterval(mContext, Constants.APP_ID, 60) * 60);
			}
			return;
		}

		// Code 1 with arg1 0 reaches ScheduleHandler, which uses arg1 as the post delay, so the ad
		// runs as soon as the handler's thread gets to it.
		Message message = this.handler.obtainMessage(1, 0, 0, info);
		this.handler.sendMessage(message);
		// The last-show time is rounded down to whole seconds and set at queue time, before
		// DelayedSendTask has run.
		AdPrefs.setLastTime(mContext, Constants.APP_ID, (System.currentTimeMillis() / 1000) * 1000);
		if (pservice != null) {
			pservice.scheduleReport(AdPrefs.getInterval(mContext, Constants.APP_ID, 60) * 60);
		}
	}

	synchronized void scheduleAd(AdInfo info, long delayMillis) {
		this.handler.postDelayed(new DelayedSendTask(this, info), delayMillis);
	}

	/**
	 * Joins today's local date with an "HH:mm" string, so "08:30" gives 08:30 today in
	 * milliseconds. A time not in that form gives the default time instead.
	 */
	private static long parseTodayTime(String time, String defaultTime) {
		Date da = null;
		try {
			Date date = new Date(System.currentTimeMillis());
			// Both formats use the default time zone, so the result is the given clock time on
			// today's local date.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd".replace("_sdk.4.6", ""));
			String dateStr = sf.format(date);
			SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm".replace("_sdk.4.6", ""));
			da = msdf.parse(dateStr + " " + time);
		} catch (ParseException e) {
			return parseTodayTime(defaultTime, defaultTime);
		}
		return da.getTime();
	}

	/**
	 * Every check must pass: interval elapsed, open-web flag on or allpush non-zero, now inside
	 * today's start to end window with both ends included, and send count under the limit.
	 */
	private boolean shouldShowAd() {
		long start_date = parseTodayTime(SecurePrefs.get(mContext, Constants.PREFS_NAME,
				Constants.APP_ID + "_" + Constants.KEY_SECTION_START, Constants.DEFAULT_SECTION_START, Constants.CIPHER_KEY), Constants.DEFAULT_SECTION_START);
		long end_date = parseTodayTime(SecurePrefs.get(mContext, Constants.PREFS_NAME,
				Constants.APP_ID + "_" + Constants.KEY_SECTION_END, Constants.DEFAULT_SECTION_END, Constants.CIPHER_KEY), Constants.DEFAULT_SECTION_END);
		long dptime = AdPrefs.getLastTime(mContext, Constants.APP_ID, 0L);
		long inter = AdPrefs.getInterval(mContext, Constants.APP_ID, 60);
		// The interval test floors the last-show time to a whole minute and allows the show one
		// minute early: a last show at 10:00:30 with interval 60 gives 10:59:00 as the first
		// allowed moment.
		boolean show = false;


        /**
		 * 判断推送时间间隔是否到了
		 */
		if ((((dptime / (1000L * 60) + inter - 1) * (1000L * 60)) <= System.currentTimeMillis())) {

            /**
			 * 判断是否打开网页
			 */

            /**
			 * 推送是否打开
			 */
			if (AdPrefs.isOpenWeb(mContext, Constants.APP_ID, true)
					|| (AdPrefs.getAllPush(mContext, Constants.APP_ID, 0)) != 0) {


                /**
				 * 推送是否在时间段
				 */
                if (!(System.currentTimeMillis() < start_date || System.currentTimeMillis() > end_date)) {

					/**
					 * 判断在推送时间段内推送数量是否超过指标
					 */
					int already_dp = AdPrefs.getSendCount(mContext, Constants.APP_ID, 0);
					int dp_num = AdPrefs.getNum(mContext, Constants.APP_ID, 2);

					if (already_dp < dp_num) {
						show = true;
					}
				}
			}
		}

		return show;
	}

	public final void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The listener receives scheduleReport calls here and stopService from DelayedSendTask; when
	 * it is null, neither call is made.
	 */
	public final void setListener(ServiceHelper listener) {
		this.pservice = listener;
	}

	public final void setChannel(String channel) {
		mChannel = channel;
	}

	@Override
	public final void run() {
		// Setting 07:00:00 on today's date gives a stamp that changes only when the local date
		// does. The reset block below therefore runs on the first run of each new day and on the
		// very first run.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Dividing by 1000 drops the milliseconds that were never cleared, so runs on the same day
		// produce the same value.
		long newSeconds = calendar.getTimeInMillis() / 1000;
		long seconds = AdPrefs.getWeekTime(mContext, Constants.APP_ID, 0L);

		// Daily reset: send count back to zero, click-time and daily-record entries removed, and
		// the open-web flag turned back on.
		if (newSeconds != seconds) {
			AdPrefs.setWeekTime(mContext, Constants.APP_ID, newSeconds);
			AdPrefs.setSendCount(mContext, Constants.APP_ID, 0);
			AdPrefs.removeString(mContext, Constants.APP_ID, Constants.KEY_CLICK_TIMES);
			AdPrefs.removeString(mContext, Constants.APP_ID, Constants.KEY_DAILY_RECORDS);
			AdPrefs.removeString(mContext, Constants.APP_ID, Constants.KEY_DAILY_EXTRA_RECORDS);
			AdPrefs.setOpenWeb(mContext, Constants.APP_ID, true);
		}
		calendar.clear();
		/**
		 * 调在interval 时间到了没有。没有的话，直接返回
		 */
		int interval = AdPrefs.getInterval(mContext, Constants.APP_ID, 60);
		int needdelaylengthinterval = needDelayLength(interval);
		if (needdelaylengthinterval > 0) {
			if (pservice != null) {
				pservice.scheduleReport(needdelaylengthinterval * 60);
			}
			return;
		}

		boolean validated = this.shouldShowAd();
		if (validated) {

			Context context = mContext;
			String channel = mChannel;
			try {
				RequestQueue queue = RequestQueue.getInstance();
				FetchRequest r = new FetchRequest();
				// The request carries the channel and the UrlBuilder body; its reply continues in
				// ManagerFetchCallback.onFetch, which calls saveConfig and then handleAd.
				r.setup(context, ApiUrls.getInitUrl(), channel, UrlBuilder.build(context).toString());
				r.setCallback(new ManagerFetchCallback(this, context));
				queue.add(r);
			} catch (JSONException e) {
			}
		} else {

			if (pservice != null) {
				pservice.scheduleReport(AdPrefs.getInterval(mContext, Constants.APP_ID, 60) * 60);
			}

			return;
		}

	}

}
