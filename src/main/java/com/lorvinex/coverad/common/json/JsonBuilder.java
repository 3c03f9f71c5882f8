/*
 * Builds the JSON bodies of cover ad requests. build gives the fields every body shares, the SDK
 * version passed in and the device id; buildAdJson adds the ad and advertiser ids on top of build
 * with the cover SDK version. A JSONException from put is dropped, so a body object is always
 * returned.
 */
package com.lorvinex.coverad.common.json;

import android.content.Context;

import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwb.core.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The cover ad's request bodies. */
public final class JsonBuilder {
    private JsonBuilder() {
    }

    /**
     * SR.reportInstallPkInfo calls this directly and adds its own adid and packagename.
     */
    public static JSONObject build(Context context, String sdkVersion) {
        JSONObject json = new JSONObject();
        try {
            json.put("adsdkversion", sdkVersion);
            json.put("devid", DeviceUtil.getDeviceId(context));
        } catch (JSONException e) {
        }
        return json;
    }

    /** A report on one ad: shown, clicked, its download started or done, its app installed. */
    public static JSONObject buildAdJson(Context context, int adId, int advertiserId) {
        // Ad 7 of advertiser 3 gives the keys adsdkversion "1.9", devid, adid 7 and advertiserid
        // 3.
        JSONObject json = build(context, CoverScreenConfig.sdkVersion);
        try {
            json.put("adid", adId);
            json.put("advertiserid", advertiserId);
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * The download start and download success bodies are identical; only the URL they are sent to
     * tells them apart.
     */
    public static JSONObject buildDownStartJson(Context context, AdInfo info) {
        return buildAdJson(context, info.getAdId(), info.getAdvertiserId());
    }

    public static JSONObject buildDownSuccessJson(Context context, AdInfo info) {
        return buildAdJson(context, info.getAdId(), info.getAdvertiserId());
    }
}
