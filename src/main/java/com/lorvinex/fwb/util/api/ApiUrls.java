package com.lorvinex.fwb.util.api;

/** The ad server's URLs, all under one address: the system property lorvinex.server. */
public final class ApiUrls {
    public static final String SERVER_PROPERTY = "lorvinex.server";
    /** The stand-in ad server of stubs/ on this machine. */
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private ApiUrls() {
    }

    public static String getServer() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public static String getInitUrl() {
        return getServer() + "/init";
    }

    public static String getClientInfoUrl() {
        return getServer() + "/clientinfo";
    }

    public static String getAdcpmUrl() {
        return getServer() + "/adcpm";
    }

    public static String getInstallCountUrl() {
        return getServer() + "/installcount";
    }

    public static String getOpenReportUrl() {
        return getServer() + "/openreport";
    }

    public static String getSendReportUrl() {
        return getServer() + "/sendreport";
    }

    public static String getTrackUrl() {
        return getServer() + "/track";
    }
}
