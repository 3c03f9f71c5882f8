/*
 * One ad from the list answer. fromJson fills it and the getters only read, so an AdInfo does not
 * change after parsing. Serializable lets SA receive it as the "ad" intent extra.
 */
package com.lorvinex.coverad.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One cover ad of the list answer: an app to download, or a page to open (pageUrl). */
public class AdInfo implements Serializable {
    /**
     * Fixed, so the sending and receiving sides agree on the serialized form even after a rebuild.
     */
    private static final long serialVersionUID = 1L;

    private int adId;
    private int advertiserId;
    private String appPackage;
    private String name;
    private String text;
    private String icon;
    private String downloadUrl;
    private String pageUrl;
    private String notifyKeep;

    /** Throws for an entry without an ad id. */
    public static AdInfo fromJson(JSONObject json) throws JSONException {
        AdInfo info = new AdInfo();
        info.adId = json.getInt("adid");
        // A missing field takes org.json's default: 0 for advertiserid and the empty string for
        // the text fields, never null.
        info.advertiserId = json.optInt("advertiserid");
        info.appPackage = json.optString("apppackage");
        info.name = json.optString("name");
        info.text = json.optString("text");
        info.icon = json.optString("icon");
        info.downloadUrl = json.optString("downloadurl");
        info.pageUrl = json.optString("pageurl");
        // Kept as a string; AdItem turns it into a boolean by comparing it with "true".
        info.notifyKeep = json.optString("notifykeep", "false");
        return info;
    }

    public int getAdId() {
        return adId;
    }

    public int getAdvertiserId() {
        return advertiserId;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getNotifyKeep() {
        return notifyKeep;
    }
}
