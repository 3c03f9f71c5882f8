/*
 * Builds every cover report URL by putting a fixed path under "/cover/" on the server that fwb's
 * ApiUrls returns.
 */
package com.lorvinex.coverad.common.json;

/** The cover ad's URLs, on the same server as the push ads' (fwb's ApiUrls). */
public final class ApiUrls {
    private ApiUrls() {
    }

    private static String url(String path) {
        // getServer is called on every build, not cached here. With server S, getShowCountUrl
        // gives S + "/cover/show" and getInstallCountUrl gives S + "/cover/install".
        return com.lorvinex.fwb.util.api.ApiUrls.getServer() + "/cover/" + path;
    }

    public static String getCoverScreenAdListUrl() {
        return url("list");
    }

    public static String getShowCountUrl() {
        return url("show");
    }

    public static String getClickCountUrl() {
        return url("click");
    }

    public static String getDownStartCountUrl() {
        return url("downstart");
    }

    public static String getDownSuccessCountUrl() {
        return url("downsuccess");
    }

    public static String getInstallCountUrl() {
        return url("install");
    }
}
