/*
 * Builds the JSON bodies for the server requests. The init and per-ad bodies read the app key,
 * channel and version from the encrypted prefs file PREFS_NAME under CIPHER_KEY, so they reflect
 * whatever was stored there earlier; a missing entry becomes "". Each body carries an SDK version
 * and the device id. Only the init builder lets JSONException escape; the others swallow it and
 * return whatever was filled in.
 */
package com.lorvinex.fwb.util.api;

import android.content.Context;
import android.os.Build;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.core.store.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/** The request bodies. */
public final class UrlBuilder {
    private UrlBuilder() {
    }

    /**
     * Reads one decrypted entry; the result is "" when the entry is absent or its stored code will
     * not decrypt.
     */
    private static String stored(Context context, String key) {
        return PrefsStore.getString(context, Constants.PREFS_NAME, key, "", Constants.CIPHER_KEY);
    }

    /** The init request: what receiveDpMessage stored, with the device. */
    public static JSONObject build(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appkey", stored(context, Constants.KEY_APP_KEY));
        json.put("channel", stored(context, Constants.KEY_CHANNEL));
        json.put("version", stored(context, Constants.KEY_VERSION));
        json.put("adsdkversion", Constants.SDK_VERSION);
        json.put("devid", DeviceUtil.getDeviceId(context));
        json.put("sequence", Constants.currentSequence);
        return json;
    }

    /** The client report. */
    public static JSONObject build(Context context, String appKey, String sdkVersion) {
        JSONObject json = new JSONObject();
        try {
            json.put("appkey", appKey);
            json.put("adsdkversion", sdkVersion);
            json.put("devid", DeviceUtil.getDeviceId(context));
            // Model and OS release come from android.os.Build.
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
        }
        return json;
    }

    /** A report on one ad: its click or its open. */
    public static JSONObject build(Context context, String adId) {
        JSONObject json = new JSONObject();
        try {
            json.put("adid", adId);
            json.put("appkey", stored(context, Constants.KEY_APP_KEY));
            json.put("adsdkversion", Constants.SDK_VERSION);
            json.put("devid", DeviceUtil.getDeviceId(context));
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * Gives the same body as the per-ad report, so an open report and a click report carry the
     * same content.
     */
    public static JSONObject buildOpenParams(Context context, String adId) {
        return build(context, adId);
    }
}
