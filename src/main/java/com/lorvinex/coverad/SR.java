/*
 * Handles two broadcasts. A package install is handed to a new PackageInstallThread, so that work
 * runs off the receiver's call. Screen-on shows a cover ad only while AdComponent.showAtScreenOn
 * is true; each new AdComponent reloads that flag from prefs. reportInstallPkInfo looks up the
 * record stored for a package and posts its ad id to the install URL.
 */
package com.lorvinex.coverad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvinex.coverad.common.json.ApiUrls;
import com.lorvinex.coverad.common.json.JsonBuilder;
import com.lorvinex.coverad.common.prefs.PrefsStore;
import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.fwa.common.net.HttpManager;
import com.lorvinex.fwa.common.net.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/** Hears installed packages (from the manifest) and, registered by AdComponent, the screen coming on. */
public class SR extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            new PackageInstallThread(this, intent, context).start();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && AdComponent.showAtScreenOn) {
            CoverAdComponent.showAd(context);
        }
    }

    /** Reports the install of a package that a cover ad downloaded (ReportTask's "id,time" record). */
    void reportInstallPkInfo(Context context, String packageName) {
        // The key is the package name without its dots, so "com.example.app" is looked up as
        // "comexampleapp". A package with no record was not downloaded through a cover ad, and
        // nothing is sent.
        String record = PrefsStore.getString(context, CoverScreenConfig.dpCoverKey, packageName.replace(".", ""), null);
        if (record == null) {
            return;
        }
        JSONObject json = JsonBuilder.build(context, CoverScreenConfig.sdkVersion);
        try {
            // Only the part before the first comma is the ad id: the record "42,1000" gives adid
            // 42.
            json.put("adid", Integer.parseInt(record.split(",")[0]));
            json.put("packagename", packageName);
        } catch (JSONException e) {
        }
        CoverAdComponent component = CoverAdComponent.getInstance();
        HttpRequest request = new HttpRequest();
        // The same key rule applies as in SA.send: the key is null when no CoverAdComponent
        // exists.
        request.setup(context, ApiUrls.getInstallCountUrl(), component == null ? null : component.getAppKey(),
                json.toString());
        HttpManager.getInstance().submit(request);
    }
}
