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
        String packageName = context.getApplicationInfo().packageName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (int i = 0; i < services.length; i++) {
                    Class<?> serviceClass;
                    try {
                        serviceClass = Class.forName(services[i].name);
                    } catch (ClassNotFoundException e) {
                        continue;
                    }
                    if (cls.isAssignableFrom(serviceClass)) {
                        return serviceClass;
                    }
                }
            }
            return cls;
        } catch (PackageManager.NameNotFoundException e) {
            return cls;
        }
    }

    private static void sendCachedEvents(Context context) {
        Map<String, ?> all = context.getSharedPreferences(Constants.DOWNLOAD_TASK_PREFS, Context.MODE_PRIVATE).getAll();
        for (String key : all.keySet()) {
            DownloadTask task = DownloadTaskStore.parse((String) all.get(key));
            if (task != null) {
                DownloadManager.getInstance().enqueue(context, task);
            }
        }
    }

    private void reportInstall(Context context, String appKey, int adId, String packageName) {
        try {
            JSONArray installs = new JSONArray(PrefsStore.getString(context, Constants.PREFS_NAME, Constants.KEY_INSTALL_COUNT, "[]", Constants.CIPHER_KEY));
            boolean listed = false;
            for (int i = 0; i < installs.length(); i++) {
                if (installs.optJSONObject(i).optInt("adid_sdkmark.4.6".replace("_sdkmark.4.6", "")) == adId) {
                    listed = true;
                }
            }
            if (!listed) {
                JSONObject install = new JSONObject();
                install.put("adid_sdkmark.4.6".replace("_sdkmark.4.6", ""), adId);
                install.put("packageName_sdkmark.4.6".replace("_sdkmark.4.6", ""), packageName);
                installs.put(install);
            }
            JSONObject report = new JSONObject();
            report.put("installCount_sdkmark.4.6".replace("_sdkmark.4.6", ""), installs);
            report.put("appkey_sdkmark.4.6".replace("_sdkmark.4.6", ""), appKey);
            report.put("adsdkversion_sdkmark.4.6".replace("_sdkmark.4.6", ""), Constants.SDK_VERSION);
            report.put("devid_sdkmark.4.6".replace("_sdkmark.4.6", ""), DeviceUtil.getDeviceId(context));
            RequestQueue queue = RequestQueue.getInstance();
            FetchRequest fetchRequest = new FetchRequest();
            fetchRequest.setup(context, ApiUrls.getInstallCountUrl(), appKey, report.toString());
            fetchRequest.setCallback(new AdPrefs(this, context, installs));
            queue.add(fetchRequest);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Constants.ACTION_OPEN_URL)) {
            Intent open = new Intent();
            open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AdInfo adInfo = null;
            String url = null;
            String appKey = null;
            try {
                url = intent.getStringExtra("url_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                appKey = intent.getStringExtra("appkey_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                adInfo = (AdInfo) intent.getSerializableExtra("adentity_sdkmark.4.6".replace("_sdkmark.4.6", ""));
            } catch (Exception e) {
            }
            if (adInfo != null) {
                try {
                    open.setClassName("com.tencent.mm_sdkmark.4.6".replace("_sdkmark.4.6", ""), "com.tencent.mm.ui.qrcode.GetQRCodeInfoUI_sdkmark.4.6".replace("_sdkmark.4.6", ""));
                    open.setData(Uri.parse(url));
                    context.startActivity(open);
                } catch (ActivityNotFoundException e) {
                    open.setComponent(null);
                    open.setAction(Intent.ACTION_VIEW);
                    open.setData(Uri.parse(url));
                    context.startActivity(open);
                }
                AdTracker.getInstance(context).track(adInfo, appKey, 16);
                if (adInfo.getRemovable() == 0) {
                    AdPrefs.setOpenWeb(context, Constants.PREFS_NAME, true);
                }
                long currentTimeMillis = System.currentTimeMillis();
                if (AdPrefs.getJsonLong(context, Constants.PREFS_NAME, Constants.KEY_CLICK_TIMES, String.valueOf(adInfo.getAdId()), 0) <= 0) {
                    RequestQueue queue = RequestQueue.getInstance();
                    FetchRequest fetchRequest = new FetchRequest();
                    fetchRequest.setup(context, ApiUrls.getAdcpmUrl(), appKey,
                                       UrlBuilder.build(context, String.valueOf(adInfo.getAdId())).toString());
                    fetchRequest.setCallback(new PushRecordCallback(this, context, adInfo, currentTimeMillis));
                    queue.add(fetchRequest);
                }
            }
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE_sdkmark.4.6".replace("_sdkmark" +
                                                                                                        ".4.6", ""))) {
            if (PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.KEY_DISABLED, 0, Constants.CIPHER_KEY) == 0 &&
                PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.KEY_SUSPENDED, 0, Constants.CIPHER_KEY) == 0) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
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
            String packageName = intent.getData().getSchemeSpecificPart();
            DownloadTaskStore.save(context, Constants.DOWNLOAD_TASK_PREFS, packageName);
            String appKey = AdPrefs.getString(context, "");
            int adId = PrefsStore.getInt(context, Constants.PREFS_NAME, Constants.PREFS_NAME + "_" + packageName, 0, Constants.CIPHER_KEY);
            long lastOpenTime = AdPrefs.getJsonLong(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES, packageName, 0);
            "MR_sdkmark.4.6".replace("_sdkmark.4.6", "");
            new StringBuilder().append("lastOpenTime > _sdkmark.4.6".replace("_sdkmark.4.6", "")).append(
                lastOpenTime).append  ("  ").append(adId);

            // Report the install only the first time this package is seen
            if (lastOpenTime <= 0) {
                AdPrefs.putJsonLong(context, Constants.PREFS_NAME, Constants.KEY_OPEN_TIMES, packageName, System.currentTimeMillis());

                reportInstall(context, appKey, adId, packageName);
            }

            AdPrefs.removeString(context, Constants.PREFS_NAME, packageName);

            if (adId > 0) {
                AdTracker.getInstance(context).report(adId);
                try {
                    PackageManager packageManager = context.getPackageManager();
                    Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(packageName);
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntentForPackage);
                } catch (Exception e) {
                }
            }
        } else if (intent.getAction().equals(context.getPackageName())) {
            intent.setClass(context, resolveServiceClass(context, MS.class));
            context.startService(intent);
        }
    }
}
