/*
 * Holds one push ad read from a JSON object; the constructor copies each field once, and none of
 * them changes afterwards. optInt and optString fill missing keys with 0 or "", except removable,
 * which defaults to 1. Because the class is Serializable, an ad can ride in an Intent extra, as
 * AdTracker's "adentity" does.
 */
package com.lorvinex.fwb.model;

import org.json.JSONObject;

import java.io.Serializable;

/** One push ad of the init answer's "ads" list. */
public class AdInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int adId;
    private final int id;
    private final int adType;
    private final int removable;
    private final String packageName;
    private final String name;
    private final String appIcon;
    private final String wapUrl;
    private final String wapUrlGprs;
    private final boolean notifiKeep;

    public AdInfo(JSONObject json) {
        adId = json.optInt("adid");
        id = json.optInt("id");
        adType = json.optInt("adtype");
        // With the default of 1, an ad without the key gets an auto-cancelling notification; only
        // 0 makes one the user can't clear.
        removable = json.optInt("removable", 1);
        packageName = json.optString("packagename");
        name = json.optString("name");
        appIcon = json.optString("appicon");
        wapUrl = json.optString("wapurl");
        wapUrlGprs = json.optString("wapurlgprs");
        // optBoolean yields false when the key is absent.
        notifiKeep = json.optBoolean("notifikeep");
    }

    public int getAdId() {
        return adId;
    }

    public int getId() {
        return id;
    }

    public int getAdType() {
        return adType;
    }

    public int getRemovable() {
        return removable;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public String getWapUrlGprs() {
        return wapUrlGprs;
    }

    public boolean isNotifiKeep() {
        return notifiKeep;
    }
}
