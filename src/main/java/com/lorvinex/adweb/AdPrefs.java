/*
 * Static helpers that keep the SDK's per-app counters, limits, times and flags in the single
 * preferences file Constants.PREFS_NAME, passing Constants.CIPHER_KEY to SecurePrefs or
 * PrefsEditor. Nearly every entry is named appId + "_" + a key constant, so one file can hold
 * settings for several app ids. The channel and the install-count list are stored under bare
 * constants. PushManager, the send tasks and the fetch callbacks read and write these values.
 * Structured data such as click times is kept as a JSON object string, handled by loadJson and
 * putJsonLong. An instance also serves as a fetch callback that rewrites the stored install-count
 * list from the outcome of a request.
 */
package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.net.FetchCallback;
import com.lorvinex.fwb.util.net.KeyEncoder;
import com.lorvinex.fwb.util.prefs.PrefsEditor;
import com.lorvinex.fwb.util.prefs.SecurePrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two fields are used only by onFetch; the static helpers need no instance.
 */
public class AdPrefs implements FetchCallback {
    Context             context;
    JSONArray           jsonArray;

    public AdPrefs() {
    }

    /**
     * Holds the context to write with and the list to store back if the request fails.
     */
    AdPrefs(MR mr, Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    /**
     * Reads the channel string, which unlike the other entries has no app-id prefix, so every app
     * id shares it; AdSendTask passes the result to the ad tracker and the report uploader.
     */
    public static String getString(Context context, String defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = Constants.KEY_CHANNEL;
        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, defValue, tag);
    }



    /**
     * Deletes an appId_key entry. Unlike the other helpers, it goes through PrefsEditor with a
     * name first passed through KeyEncoder.encode with the cipher key. PushManager.run uses it to
     * clear the click-time and daily-record entries at the daily reset.
     */
    public static void removeString(Context context, String appId, String key) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + key;
        String tag = Constants.CIPHER_KEY;

        PrefsEditor.remove(context, sp_name, KeyEncoder.encode(e_name, tag, true));
    }



    /**
     * Generic int writer for any appId_key name, the same naming the dedicated setters build.
     */
    public static void setKeyedInt(Context context, String appId, String key, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + key;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }



    /**
     * Reads the first-time value that saveConfig stores from the server's firsttime field.
     */
    public static int getFirstTime(Context context, String appId, int defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_FIRST_TIME;
        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 60, tag);
    }


    public static void setFirstTime(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_FIRST_TIME;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }



    /**
     * Last-show time in epoch milliseconds; PushManager seeds it with the current time on first
     * use and rounds it down to whole seconds after queueing an ad.
     */
    public static long getLastTime(Context context, String appId, long defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_LAST_TIME;
        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 0L, tag);
    }


    public static void setLastTime(Context context, String appId, long value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_LAST_TIME;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    /**
     * Reads one numeric item out of the JSON object stored under appId_key, for example the value
     * saved per ad id by PushRecordCallback.
     */
    public static long getJsonLong(Context context, String appId, String key,
                                   String item, long defValue) {
        JSONObject obj = loadJson(context, key, appId);
        return obj.optLong(item, 0L);
    }



    /**
     * Read-modify-write of the whole JSON object: for a stored {"12":5}, item "13" with value 7
     * saves {"12":5,"13":7}, and an existing item is replaced. A JSONException leaves the stored
     * entry untouched.
     */
    public static void putJsonLong(Context context, String appId, String key,
                                   String item, long value) {
        try {
            JSONObject obj = loadJson(context, key, appId);
            obj.put(item, value);

            String sp_name = Constants.PREFS_NAME;
            String e_name = appId + "_" + key;
            String tag = Constants.CIPHER_KEY;

            SecurePrefs.put(context, sp_name, e_name, obj.toString(), tag);
        } catch (JSONException e) {
        }
    }


    /**
     * Stores the window start as the raw "HH:mm" string from the server's sectiondate array;
     * PushManager.shouldShowAd joins it with today's date.
     */
    public static void setSectionDateStart(Context context, String appId, String value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_SECTION_START;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static void setSectionDateEnd(Context context, String appId, String value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_SECTION_END;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    /**
     * 0 lets ManagerFetchCallback hand over a fetched ad; 1 makes DelayedSendTask stop the service
     * after a send.
     */
    public static void setBackground(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_BACKGROUND;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static void setPushCount(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_PUSH_COUNT;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    /**
     * Written from the server's pushfront field; AdsFetchCallback reads the same key directly and
     * posts an ad only while it is 0.
     */
    public static void setFrontCount(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_FRONT;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static void setReportClient(Context context, String appId, boolean value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_REPORT_CLIENT;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    /**
     * Daily send limit; a show is allowed while the send count is below it.
     */
    public static void setNum(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_NUM;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static int getNum(Context context, String appId, int defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_NUM;

        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 2, tag);
    }

    /**
     * Number of ads shown since the last daily reset. AdSendTask and DelayedSendTask add one per
     * show, and PushManager.run sets it back to 0.
     */
    public static void setSendCount(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_SEND_COUNT;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static int getSendCount(Context context, String appId, int defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_SEND_COUNT;

        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 0, tag);
    }

    /**
     * A non-zero value lets ads show even after the open-web flag has been turned off.
     */
    public static void setAllPush(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_ALL_PUSH;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }

    public static int getAllPush(Context context, String appId, int defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_ALL_PUSH;

        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 0, tag);
    }

    /**
     * Minutes between shows; callers multiply it by 60 before passing it to scheduleReport.
     */
    public static void setInterval(Context context, String appId, int value) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_INTERVAL;
        String tag = Constants.CIPHER_KEY;

        SecurePrefs.put(context, sp_name, e_name, value, tag);
    }



    public static int getInterval(Context context, String appId, int defValue) {
        String sp_name = Constants.PREFS_NAME;
        String e_name = appId + "_" + Constants.KEY_INTERVAL;

        String tag = Constants.CIPHER_KEY;

        return SecurePrefs.get(context, sp_name, e_name, 60, tag);
    }



    public static int getBackground(Context ctx, String key, int defaut){
        return SecurePrefs.get(ctx, Constants.PREFS_NAME, key + "_" + Constants.KEY_BACKGROUND, defaut, Constants.CIPHER_KEY);
    }



    public static long getWeekTime(Context ctx, String key, long defaut){
        return SecurePrefs.get(ctx, Constants.PREFS_NAME, key + "_" + Constants.KEY_WEEK_TIME, 0L, Constants.CIPHER_KEY);
    }

    /**
     * Stores the 07:00 seconds stamp of the local day PushManager.run last reset on, so a
     * different stamp marks a new day.
     */
    public static void setWeekTime(Context ctx, String key, long time){
        SecurePrefs.put(ctx, Constants.PREFS_NAME, key + "_" + Constants.KEY_WEEK_TIME, time, Constants.CIPHER_KEY);
    }

    public static boolean isOpenWeb(Context ctx, String key, boolean defaut){
        return SecurePrefs.get(ctx, Constants.PREFS_NAME, key + "_" + Constants.KEY_OPEN_WEB, true, Constants.CIPHER_KEY);
    }

    /**
     * Cleared when a shown ad is not removable and set back to true at the daily reset; while it
     * is false, shouldShowAd needs allpush to be non-zero.
     */
    public static void setOpenWeb(Context ctx, String key, boolean defaut){
        SecurePrefs.put(ctx, Constants.PREFS_NAME, key + "_" + Constants.KEY_OPEN_WEB, defaut, Constants.CIPHER_KEY);
    }




    /**
     * A missing entry reads as "{}", and unparsable text falls back to an empty object. Callers
     * therefore always get a usable object, and the next putJsonLong replaces the bad data.
     */
    private static JSONObject loadJson(Context context, String key, String appId) {
        String json;
        String sp_name = Constants.PREFS_NAME;
        // The appId parameter is reused to hold the full appId_key entry name.
        appId = appId + "_" + key;
        String defValue = "{}";
        String tag = Constants.CIPHER_KEY;

        json = SecurePrefs.get(context, sp_name, appId, defValue, tag);

        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            obj = new JSONObject();
        }
        return obj;
    }


    /**
     * A successful reply with a body resets the install-count list to an empty JSON array; a
     * failure or null body writes back the list held by this instance, so it is kept.
     */
    @Override
    public void onFetch(boolean success, String result) {
        if (result != null && success) {
            SecurePrefs.put(this.context, Constants.PREFS_NAME, Constants.KEY_INSTALL_COUNT, new JSONArray().toString(), Constants.CIPHER_KEY);
        } else {
            SecurePrefs.put(this.context, Constants.PREFS_NAME, Constants.KEY_INSTALL_COUNT, this.jsonArray.toString(), Constants.CIPHER_KEY);
        }
    }

}
