package com.lorvinex.adweb;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.model.DownloadTask;
import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.api.UrlBuilder;
import com.lorvinex.fwb.core.download.DownloadManager;
import com.lorvinex.fwb.core.store.DownloadTaskStore;
import com.lorvinex.fwb.core.store.PrefsStore;
import com.lorvinex.fwb.util.notify.AdTracker;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.RequestQueue;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MR extends BroadcastReceiver {
    // Returns the first manifest-declared service that extends the given class, or the class itself.
    private static Class resolveServiceClass(Context context, Class cls) {
        String str = context.getApplicationInfo().packageName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(str, 4);
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    Class<?> cls2;
                    try {
                        cls2 = Class.forName(services[i].name);
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    if (cls.isAssignableFrom(cls2)) {
                        return cls2;
                    }
                }
            }
            return cls;
        } catch (PackageManager.NameNotFoundException e2) {
            return cls;
        }
    }

    private static void sendCachedEvents(Context context) {
        Map<String, ?> all = context.getSharedPreferences(Constants.DOWNLOAD_TASK_PREFS, 0).getAll();
        for (Object obj : all.keySet()) {
            DownloadTask parse = (DownloadTask) DownloadTaskStore.parse((String) all.get(obj));
            if (parse != null) {
                DownloadManager.getInstance().enqueue(context, parse);
            }
        }
    }

    private void reportInstall(Context context, String str, int i, String str2) {
        try {
            JSONArray jSONArray = new JSONArray(PrefsStore.getString(context, Constants.PREFS_NAME, Constants.KEY_INSTALL_COUNT, "[]", Constants.CIPHER_KEY));
            boolean z = false;
            int i2 = 0;
            while (true) {
                if (i2 >= jSONArray.length()) {
                    break;
                }
                if (jSONArray.optJSONObject(i2).optInt("adid_sdkmark.4.6".replace("_sdkmark.4.6", "")) == i) {
                    z = true;
                }
                i2++;
            }
            if (!z) {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("adid_sdkmark.4.6".replace("_sdkmark.4.6", ""), i);
                jSONObject.put("packageName_sdkmark.4.6".replace("_sdkmark.4.6", ""), str2);
                jSONArray.put(jSONObject);
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("installCount_sdkmark.4.6".replace("_sdkmark.4.6", ""), jSONArray);
            jSONObject2.put("appkey_sdkmark.4.6".replace("_sdkmark.4.6", ""), str);
            jSONObject2.put("adsdkversion_sdkmark.4.6".replace("_sdkmark.4.6", ""), Constants.SDK_VERSION);
            jSONObject2.put("devid_sdkmark.4.6".replace("_sdkmark.4.6", ""), DeviceUtil.getDeviceId(context));
            RequestQueue instance = RequestQueue.getInstance();
            FetchRequest fetchRequest = new FetchRequest();
            fetchRequest.setup(context, ApiUrls.getInstallCountUrl(), str, jSONObject2.toString());
            fetchRequest.setCallback(new AdPrefs(this, context, jSONArray));
            instance.add(fetchRequest);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean z;
        if (intent.getAction().equals(Constants.ACTION_OPEN_URL)) {
            Intent intent2 = new Intent();
            intent2.setFlags(335544320);
            AdInfo adInfo = null;
            String str = null;
            String str2 = null;
            try {
                str = intent.getStringExtra("url_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                str2 = intent.getStringExtra("appkey_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                adInfo = (AdInfo) intent.getSerializableExtra("adentity_sdkmark.4.6".replace("_sdkmark.4.6", ""));
            } catch (Exception e) {
            }
            if (adInfo != null) {
                try {
                    intent2.setClassName("com.tencent.mm_sdkmark.4.6".replace("_sdkmark.4.6", ""), "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                    intent2.setData(Uri.parse(str));
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e2) {
                    intent2.setComponent(null);
                    intent2.setAction("android.intent.action.VIEW");
                    intent2.setData(Uri.parse(str));
                    context.startActivity(intent2);
                }
                AdTracker.getInstance(context).track(adInfo, str2, 16);
                if (adInfo.getRemovable() == 0) {
                    AdPrefs.setOpenWeb(context, Constants.PREFS_NAME, true);
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (AdPrefs.getJsonLong(context, Constants.PREFS_NAME, Constants.KEY_CLICK_TIMES, new StringBuilder().append(adInfo.getAdId()).toString(), 0) <= 0) {
                    RequestQueue instance = RequestQueue.getInstance();
                    FetchRequest fetchRequest = new FetchRequest();
                    fetchRequest.setup(context, ApiUrls.getAdcpmUrl(), str2,
                                       UrlBuilder.build(context, String.valueOf(adInfo.getAdId())).toString());
                    fetchRequest.setCallback(new PushRecordCallback(this, context, adInfo, currentTimeMillis));
                    instance.add(fetchRequest);
                }
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                        ".4.6", ""))) {
            if (PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.KEY_DISABLED, 0, Constants.CIPHER_KEY) == 0 &&
                PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.KEY_SUSPENDED, 0, Constants.CIPHER_KEY) == 0) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                                                 .getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    intent.setClass(context, resolveServiceClass(context, MS.class));
                    intent.putExtra("changenet_sdkmark.4.6".replace("_sdkmark.4.6", ""), 0);
                    context.startService(intent);
                    sendCachedEvents(context);
                }
            }
        } else if (intent.getAction()
                          .equals("android.intent.action.PACKAGE_ADDED_sdkmark.4.6".replace("_sdkmark.4.6", ""))) {
            "MR_sdkmark.4.6".replace("_sdkmark.4.6", "");
            "android.intent.action.PACKAGE_ADDED_sdkmark.4.6".replace("_sdkmark.4.6", "");
            String str3 = intent.getData().getSchemeSpecificPart();
            DownloadTaskStore.save(context, Constants.DOWNLOAD_TASK_PREFS, str3);
            String string = AdPrefs.getString(context, "");
            int i = PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.PREFS_NAME + "_" + str3, 0, Constants.CIPHER_KEY);
            long jsonLong = AdPrefs.getJsonLong(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES, str3, 0);
            "MR_sdkmark.4.6".replace("_sdkmark.4.6", "");
            new StringBuilder().append("lastOpenTime > _sdkmark.4.6".replace("_sdkmark.4.6", "")).append(
                jsonLong).append  ("  ").append(i);
            if (jsonLong <= 0) {
                z = false;
            } else {
                z = true;
            }

            // Report the install only the first time this package is seen
            if (!z) {
                AdPrefs.putJsonLong(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES, str3, System.currentTimeMillis());

                reportInstall(context, string, i, str3);
            }

            AdPrefs.removeString(context, Constants.PREFS_NAME, str3);

            if (i > 0) {
                AdTracker.getInstance(context).report(i);
                try {
                    PackageManager packageManager = context.getPackageManager();
                    new Intent();
                    Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(str3);
                    launchIntentForPackage.addFlags(268435456);
                    context.startActivity(launchIntentForPackage);
                } catch (Exception e3) {
                }
            }
        } else if (intent.getAction().equals(context.getPackageName())) {
            intent.setClass(context, resolveServiceClass(context, MS.class));
            context.startService(intent);
        }
    }
}
