/*
 * Posts a one-shot send report to the sendreport URL through RequestQueue, carrying the channel,
 * the count, the SDK version and the device id; the channel also goes in the appkey header. No
 * callback is set, so the answer is dropped and a failure goes unseen.
 */
package com.lorvinex.fwb.util.api;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportUploader {
    private ReportUploader() {
    }

    /** Reports that a push ad was sent: count is the day's sends with this one. */
    public static void report(Context context, String channel, int count) {
        try {
            JSONObject json = new JSONObject();
            json.put("channel", channel);
            json.put("count", count);
            json.put("adsdkversion", Constants.SDK_VERSION);
            json.put("devid", DeviceUtil.getDeviceId(context));
            FetchRequest request = new FetchRequest();
            request.setup(context, ApiUrls.getSendReportUrl(), channel, json.toString());
            RequestQueue.getInstance().add(request);
        } catch (JSONException e) {
        }
    }
}
