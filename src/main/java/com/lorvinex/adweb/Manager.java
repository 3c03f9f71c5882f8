package com.lorvinex.adweb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.api.UrlBuilder;
import com.lorvinex.fwb.core.store.PrefsStore;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.NetworkUtil;
import com.lorvinex.fwb.util.net.RequestQueue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
    private static Manager instance;
    Context context;
    private Handler handler = new ManagerHandler(this);

    final synchronized void postInfo(Context context, AdInfo adInfo) {
        int firstTime = AdPrefs.getFirstTime(context, Constants.PREFS_NAME, 60) * 1000;
        this.handler.sendMessage(this.handler.obtainMessage(1, firstTime, 0, adInfo));
    }

    final synchronized void postInfoDelayed(Context context, AdInfo adInfo, long j) {
        this.handler.postDelayed(new AdSendTask(this, context, adInfo), j);
    }


    private boolean hasRequiredPermissions(Context context) {
        try {
            String[] strArr = context.getPackageManager().getPackageInfo(context.getPackageName(), 4096).requestedPermissions;
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < strArr.length; i++) {
                arrayList.add(strArr[i]);
            }
            if (!arrayList.contains("android.permission.INTERNET_sdkmark.4.6".replace("_sdkmark.4.6", ""))) {
                Log.e("Error", "缺少 android.permission.INTERNET_sdkmark.4.6".replace("_sdkmark.4" +
                                                                                     ".6", ""));
                return false;
            } else if (!arrayList.contains("android.permission.READ_PHONE_STATE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                      ".4.6", ""))) {
                Log.e("Error", "缺少android.permission.READ_PHONE_STATE_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!arrayList.contains("android.permission.ACCESS_COARSE_LOCATION_sdkmark.4.6".replace("_sdkmark" +
                                                                                                           ".4.6", "")
                          )) {
                Log.e("Error",
                      "缺少 android.permission.ACCESS_COARSE_LOCATION_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!arrayList.contains("android.permission.ACCESS_WIFI_STATE_sdkmark.4.6".replace("_sdkmark.4.6",
                                                                                                      ""))) {
                Log.e("Error", "缺少 android.permission.ACCESS_WIFI_STATE_sdkmark.4.6".replace("_sdkmark" +
                                                                                               ".4.6", ""));
                return false;
            } else if (!arrayList.contains("android.permission.ACCESS_NETWORK_STATE_sdkmark.4.6".replace("_sdkmark"
                                                                                                          +
                                                                                                          ".4.6", "")
                          )) {
                Log.e("Error",
                      "缺少 android.permission.ACCESS_NETWORK_STATE_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!arrayList.contains("android.permission.WRITE_EXTERNAL_STORAGE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                            ".4.6",
                                                                                                            ""))) {
                Log.e("Error", "缺少 android.permission.WRITE_EXTERNAL_STORAGE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                         ".4.6", ""));
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public static Manager getInit() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    public static long getTimeByString(String str) {
        Date date = null;
        try {
            Date date2 = new Date(System.currentTimeMillis());
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm_sdkmark.4.6".replace("_sdkmark.4.6", "")).parse(new SimpleDateFormat("yyyy-MM-dd_sdkmark.4.6".replace(
                    "_sdkmark.4.6"
                    , "")).format(
                    date2) + " " + str);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return date.getTime();
    }


    public void getAppInfo(Context context, String str) {
        try {
            RequestQueue instance = RequestQueue.getInstance();
            FetchRequest fetchRequest = new FetchRequest();
            fetchRequest.setup(context, ApiUrls.getInitUrl(), str, UrlBuilder.build(context).toString());
            fetchRequest.setCallback(new AdsFetchCallback(this, context));
            instance.add(fetchRequest);
        } catch (JSONException e) {
        }
    }

    public void receiveDpMessage(Context context,
                                 String str, String version, String channel) {
        receiveDpMessage(context, str, version, channel, true, true);
    }

    public synchronized void receiveDpMessage(Context context,
                                              String str, String version, String channel, boolean z, boolean z2) {
        long todayStartTimeMillis;
        if (hasRequiredPermissions(context)) {
            PrefsStore.putString(context, Constants.PREFS_NAME, Constants.KEY_APP_KEY,
                    str, Constants.CIPHER_KEY);
            Calendar instance = Calendar.getInstance();
            instance.set(Calendar.HOUR_OF_DAY, 7);
            instance.set(Calendar.MINUTE, 0);
            instance.set(Calendar.SECOND, 0);
            todayStartTimeMillis = instance.getTimeInMillis() / 1000;

            // A new day (counted from 07:00) resets the daily counters
            if (todayStartTimeMillis != AdPrefs.getWeekTime(context, Constants.PREFS_NAME, 0)) {
                AdPrefs.setWeekTime(context, Constants.PREFS_NAME, todayStartTimeMillis);
                AdPrefs.setSendCount(context, Constants.PREFS_NAME, 0);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_CLICK_TIMES);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_DAILY_RECORDS);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES);
                AdPrefs.setOpenWeb(context, Constants.PREFS_NAME, true);
            }


            instance.clear();
            this.context = context;
            Constants.currentSequence = DeviceUtil.getSequence(context).next();
            PrefsStore.putString(context, Constants.PREFS_NAME,
                    Constants.KEY_CHANNEL, channel, Constants.CIPHER_KEY);
            PrefsStore.putString(context, Constants.PREFS_NAME,
                    Constants.KEY_VERSION, version, Constants.CIPHER_KEY);
            todayStartTimeMillis = AdPrefs.getLastTime(context, Constants.PREFS_NAME, 0);
            int firstTime = AdPrefs.getFirstTime(context, Constants.PREFS_NAME, 60);

            if (z) {
                if (System.currentTimeMillis() > (((long) (firstTime * 1000)) + todayStartTimeMillis)) {
                    if (!AdPrefs.isOpenWeb(context, Constants.PREFS_NAME, true) && AdPrefs.getAllPush(context, Constants.PREFS_NAME, 0) != 1) {
                    } else {
                        firstTime = AdPrefs.getSendCount(context, Constants.PREFS_NAME, 0);
                        int num = AdPrefs.getNum(context, Constants.PREFS_NAME, 2);
                        if (NetworkUtil.getNetworkType(this.context) > 0 && firstTime < num) {
                            AdPrefs.setLastTime(this.context, Constants.PREFS_NAME, ((System.currentTimeMillis() / 1000) * 1000));
                            getAppInfo(context, str);
                        }

                    }
                }
            }

            if (z2) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName());
                intent.putExtra("appkey", str);
                context.sendBroadcast(intent);
                AdPrefs.setPushCount(context, Constants.PREFS_NAME, 0);
            } else {
                AdPrefs.setPushCount(context, Constants.PREFS_NAME, 1);
            }
            if (PrefsStore.getBoolean(context, Constants.PREFS_NAME,
                    Constants.PREFS_NAME + "_" + Constants.KEY_REPORT_CLIENT, true, Constants.CIPHER_KEY)) {
                RequestQueue instance2 = RequestQueue.getInstance();
                String uri = UrlBuilder.build(context, str, Constants.SDK_VERSION).toString();
                FetchRequest fetchRequest = new FetchRequest();
                fetchRequest.setup(this.context, ApiUrls.getClientInfoUrl(), str, uri);
                fetchRequest.setCallback(new ClientInfoCallback(this, context));
                instance2.add(fetchRequest);
            }

        }

    }

    public synchronized void saveInfo(Context context, JSONObject jSONObject) {
        try {
            String str = "push_sdkmark.4.6".replace("_sdkmark.4.6", "");
            try {
            AdPrefs.setSectionDateStart(context, Constants.PREFS_NAME,
                    jSONObject.optJSONArray(str + "sectiondate_sdkmark.4.6".replace("_sdkmark.4.6", ""))
                            .get(0).toString());
            AdPrefs.setSectionDateEnd(context, Constants.PREFS_NAME, jSONObject.optJSONArray(str + "sectiondate_sdkmark.4.6".replace("_sdkmark.4.6", "")).get(1).toString());
            } catch (Exception e) {
            }
            AdPrefs.setNum(context, Constants.PREFS_NAME,
                    jSONObject.optInt(str + "num_sdkmark.4.6".replace("_sdkmark.4.6", ""), 2));
            AdPrefs.setFirstTime(context, Constants.PREFS_NAME,
                    jSONObject.optInt("firsttime_sdkmark.4.6".replace("_sdkmark.4.6", ""), 60));
            AdPrefs.setInterval(context, Constants.PREFS_NAME,
                    jSONObject.optInt(str + "interval_sdkmark.4.6".replace("_sdkmark.4.6", ""), 60));
            AdPrefs.setBackground(context, Constants.PREFS_NAME,
                    jSONObject.optInt(str + "background_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));
            AdPrefs.setFrontCount(context, Constants.PREFS_NAME,
                    jSONObject.optInt(str + "front_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));
            AdPrefs.setAllPush(context, Constants.PREFS_NAME,
                    jSONObject.optInt("allpush_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));

        } catch (Exception e) {
        }

    }
}
