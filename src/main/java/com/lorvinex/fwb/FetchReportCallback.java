/*
 * Handles the result of the open report queued in setupWebView. On success it stores the open time
 * under the ad's id, and setupWebView reads that value to skip further reports.
 */
package com.lorvinex.fwb;

import com.lorvinex.adweb.AdPrefs;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.net.FetchCallback;

class FetchReportCallback implements FetchCallback {
	private WA activity;
	private long startTime;

	FetchReportCallback(WA activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
	}

	@Override
	public void onFetch(boolean status, String returnStr) {
		// A failed or null response stores nothing, so the next open of this ad sends the report
		// again.
		if (returnStr != null && status) {
			AdPrefs.putJsonLong(activity,
					Constants.APP_ID,
					Constants.alreadyOpenList,
					"" + activity.adEntity.getAdId(), startTime);
		}
	}
}
