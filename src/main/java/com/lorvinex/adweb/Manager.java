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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            List<String> permissions = Arrays.asList(requested);
            if (!permissions.contains("android.permission.INTERNET_sdkmark.4.6".replace("_sdkmark.4.6", ""))) {
                Log.e("Error", "缺少 android.permission.INTERNET_sdkmark.4.6".replace("_sdkmark.4" +
                                                                                     ".6", ""));
                return false;
            } else if (!permissions.contains("android.permission.READ_PHONE_STATE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                      ".4.6", ""))) {
                Log.e("Error", "缺少android.permission.READ_PHONE_STATE_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!permissions.contains("android.permission.ACCESS_COARSE_LOCATION_sdkmark.4.6".replace("_sdkmark" +
                                                                                                           ".4.6", "")
                          )) {
                Log.e("Error",
                      "缺少 android.permission.ACCESS_COARSE_LOCATION_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!permissions.contains("android.permission.ACCESS_WIFI_STATE_sdkmark.4.6".replace("_sdkmark.4.6",
                                                                                                      ""))) {
                Log.e("Error", "缺少 android.permission.ACCESS_WIFI_STATE_sdkmark.4.6".replace("_sdkmark" +
                                                                                               ".4.6", ""));
                return false;
            } else if (!permissions.contains("android.permission.ACCESS_NETWORK_STATE_sdkmark.4.6".replace("_sdkmark"
                                                                                                          +
                                                                                                          ".4.6", "")
                          )) {
                Log.e("Error",
                      "缺少 android.permission.ACCESS_NETWORK_STATE_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                return false;
            } else if (!permissions.contains("android.permission.WRITE_EXTERNAL_STORAGE_sdkmark.4.6".replace("_sdkmark" +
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

    public static long getTimeByString(String time) {
        Date date = null;
        try {
            Date today = new Date(System.currentTimeMillis());
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm_sdkmark.4.6".replace("_sdkmark.4.6", "")).parse(new SimpleDateFormat("yyyy-MM-dd_sdkmark.4.6".replace(
                    "_sdkmark.4.6"
                    , "")).format(
                    today) + " " + time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return date.getTime();
    }


    public void getAppInfo(Context context, String appKey) {
        try {
            RequestQueue queue = RequestQueue.getInstance();
            FetchRequest fetchRequest = new FetchRequest();
            fetchRequest.setup(context, ApiUrls.getInitUrl(), appKey, UrlBuilder.build(context).toString());
            fetchRequest.setCallback(new AdsFetchCallback(this, context));
            queue.add(fetchRequest);
        } catch (JSONException e) {
        }
    }

    public void receiveDpMessage(Context context,
                                 String appKey, String version, String channel) {
        receiveDpMessage(context, appKey, version, channel, true, true);
    }

    public synchronized void receiveDpMessage(Context context,
                                              String appKey, String version, String channel, boolean fetch, boolean startService) {
        if (hasRequiredPermissions(context)) {
            PrefsStore.putString(context, Constants.PREFS_NAME, Constants.KEY_APP_KEY,
                    appKey, Constants.CIPHER_KEY);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long todayStartSeconds = calendar.getTimeInMillis() / 1000;

            // A new day (counted from 07:00) resets the daily counters
            if (todayStartSeconds != AdPrefs.getWeekTime(context, Constants.PREFS_NAME, 0)) {
                AdPrefs.setWeekTime(context, Constants.PREFS_NAME, todayStartSeconds);
                AdPrefs.setSendCount(context, Constants.PREFS_NAME, 0);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_CLICK_TIMES);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_DAILY_RECORDS);
                AdPrefs.removeString(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES);
                AdPrefs.setOpenWeb(context, Constants.PREFS_NAME, true);
            }


            calendar.clear();
            this.context = context;
            Constants.currentSequence = DeviceUtil.getSequence(context).next();
            PrefsStore.putString(context, Constants.PREFS_NAME,
                    Constants.KEY_CHANNEL, channel, Constants.CIPHER_KEY);
            PrefsStore.putString(context, Constants.PREFS_NAME,
                    Constants.KEY_VERSION, version, Constants.CIPHER_KEY);
            long lastTime = AdPrefs.getLastTime(context, Constants.PREFS_NAME, 0);
            int firstTime = AdPrefs.getFirstTime(context, Constants.PREFS_NAME, 60);

            if (fetch) {
                if (System.currentTimeMillis() > firstTime * 1000 + lastTime) {
                    if (AdPrefs.isOpenWeb(context, Constants.PREFS_NAME, true) || AdPrefs.getAllPush(context, Constants.PREFS_NAME, 0) == 1) {
                        int sendCount = AdPrefs.getSendCount(context, Constants.PREFS_NAME, 0);
                        int num = AdPrefs.getNum(context, Constants.PREFS_NAME, 2);
                        if (NetworkUtil.getNetworkType(this.context) > 0 && sendCount < num) {
                            AdPrefs.setLastTime(this.context, Constants.PREFS_NAME, ((System.currentTimeMillis() / 1000) * 1000));
                            getAppInfo(context, appKey);
                        }

                    }
                }
            }

            if (startService) {
                Intent intent = new Intent();
                intent.setAction(context.getPackageName());
                intent.putExtra("appkey", appKey);
                context.sendBroadcast(intent);
                AdPrefs.setPushCount(context, Constants.PREFS_NAME, 0);
            } else {
                AdPrefs.setPushCount(context, Constants.PREFS_NAME, 1);
            }
            if (PrefsStore.getBoolean(context, Constants.PREFS_NAME,
                    Constants.PREFS_NAME + "_" + Constants.KEY_REPORT_CLIENT, true, Constants.CIPHER_KEY)) {
                RequestQueue queue = RequestQueue.getInstance();
                String uri = UrlBuilder.build(context, appKey, Constants.SDK_VERSION).toString();
                FetchRequest fetchRequest = new FetchRequest();
                fetchRequest.setup(this.context, ApiUrls.getClientInfoUrl(), appKey, uri);
                fetchRequest.setCallback(new ClientInfoCallback(this, context));
                queue.add(fetchRequest);
            }

        }

    }

    public synchronized void saveInfo(Context context, JSONObject json) {
        try {
            String section = "push_sdkmark.4.6".replace("_sdkmark.4.6", "");
            try {
            AdPrefs.setSectionDateStart(context, Constants.PREFS_NAME,
                    json.optJSONArray(section + "sectiondate_sdkmark.4.6".replace("_sdkmark.4.6", ""))
                            .get(0).toString());
            AdPrefs.setSectionDateEnd(context, Constants.PREFS_NAME, json.optJSONArray(section + "sectiondate_sdkmark.4.6".replace("_sdkmark.4.6", "")).get(1).toString());
            } catch (Exception e) {
            }
            AdPrefs.setNum(context, Constants.PREFS_NAME,
                    json.optInt(section + "num_sdkmark.4.6".replace("_sdkmark.4.6", ""), 2));
            AdPrefs.setFirstTime(context, Constants.PREFS_NAME,
                    json.optInt("firsttime_sdkmark.4.6".replace("_sdkmark.4.6", ""), 60));
            AdPrefs.setInterval(context, Constants.PREFS_NAME,
                    json.optInt(section + "interval_sdkmark.4.6".replace("_sdkmark.4.6", ""), 60));
            AdPrefs.setBackground(context, Constants.PREFS_NAME,
                    json.optInt(section + "background_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));
            AdPrefs.setFrontCount(context, Constants.PREFS_NAME,
                    json.optInt(section + "front_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));
            AdPrefs.setAllPush(context, Constants.PREFS_NAME,
                    json.optInt("allpush_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0));

        } catch (Exception e) {
        }

    }
}
