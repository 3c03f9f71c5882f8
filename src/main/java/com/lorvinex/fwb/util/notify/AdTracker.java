package com.lorvinex.fwb.util.notify;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.lorvinex.adweb.MR;
import com.lorvinex.fwa.common.notification.NotificationBuilder;
import com.lorvinex.fwb.WA;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.RequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the push ads as notifications and reports what happens to them. */
public final class AdTracker {
    /** The event that track reports for an app installed from an ad. */
    public static final int EVENT_INSTALL = 32;
    private final Context context;

    private AdTracker(Context context) {
        this.context = context;
    }

    /** A tracker over the context's app. */
    public static AdTracker getInstance(Context context) {
        return new AdTracker(context.getApplicationContext());
    }

    /** A notification whose click is MR's ACTION_OPEN_URL broadcast for the ad's page. */
    public void showAd(AdInfo ad, String channel) {
        Intent intent = new Intent(Constants.ACTION_OPEN_URL);
        intent.setClass(context, MR.class);
        intent.putExtra("url", ad.getWapUrl());
        intent.putExtra("appkey", channel);
        intent.putExtra("adentity", ad);
        notify(ad, intent);
    }

    /** A notification whose click opens the ad's page in WA. */
    public void showSpecialAd(AdInfo ad, String channel) {
        Intent intent = new Intent(context, WA.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appkey", channel);
        intent.putExtra("adentity", ad);
        notify(ad, intent);
    }

    private void notify(AdInfo ad, Intent intent) {
        int flags = ad.getRemovable() == 0 ? Notification.FLAG_NO_CLEAR : Notification.FLAG_AUTO_CANCEL;
        NotificationBuilder.getInstance(context).showNotification(ad.getAdId(), android.R.drawable.ic_dialog_info,
                ad.getName(), ad.getName(), "点击查看", intent, flags, ad.getAppIcon(), System.currentTimeMillis());
    }

    /** Reports an event of the ad: 16 is its click or open. */
    public void track(AdInfo ad, String appKey, int event) {
        send(ad.getAdId(), appKey, event);
    }

    public void trackOpen(AdInfo ad, String appKey, int event) {
        track(ad, appKey, event);
    }

    public void trackOpenLegacy(AdInfo ad, String appKey, int event) {
        track(ad, appKey, event);
    }

    /** Reports that the app of this ad was installed. */
    public void report(int adId) {
        send(adId, null, EVENT_INSTALL);
    }

    private void send(int adId, String appKey, int event) {
        try {
            JSONObject json = new JSONObject();
            json.put("adid", adId);
            json.put("appkey", appKey);
            json.put("event", event);
            json.put("devid", DeviceUtil.getDeviceId(context));
            FetchRequest request = new FetchRequest();
            request.setup(context, ApiUrls.getTrackUrl(), appKey, json.toString());
            RequestQueue.getInstance().add(request);
        } catch (JSONException e) {
        }
    }
}
