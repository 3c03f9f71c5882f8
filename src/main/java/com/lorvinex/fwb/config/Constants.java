package com.lorvinex.fwb.config;

/**
 * The SDK's names and settings. One prefs file, encrypted with CIPHER_KEY, holds every entry; its
 * name is also the appId prefix of the per-app entries, so PREFS_NAME and APP_ID are one value.
 */
public final class Constants {
    public static final String SDK_VERSION = "4.6";
    public static final String sdkVersion = SDK_VERSION;
    public static final String sdkVersionAlias = SDK_VERSION;
    public static final String legacyVersion = "4.5";

    public static final String PREFS_NAME = "lorvinex_ad";
    public static final String APP_ID = PREFS_NAME;
    public static final String CIPHER_KEY = "lorvinex.4.6";

    public static final String ACTION_OPEN_URL = "com.lorvinex.action.OPEN_URL";
    public static final String DOWNLOAD_TASK_PREFS = "lorvinex_download_tasks";
    public static final String apkCacheDir = "/lorvinex/apk";

    public static final String DEFAULT_SECTION_START = "08:00";
    public static final String DEFAULT_SECTION_END = "22:00";

    public static final String KEY_APP_KEY = "appkey";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_VERSION = "version";
    public static final String KEY_FIRST_TIME = "firsttime";
    public static final String KEY_LAST_TIME = "lasttime";
    public static final String KEY_SECTION_START = "section_start";
    public static final String KEY_SECTION_END = "section_end";
    public static final String KEY_BACKGROUND = "background";
    public static final String KEY_PUSH_COUNT = "push_count";
    public static final String KEY_FRONT = "front";
    public static final String KEY_NUM = "num";
    public static final String KEY_SEND_COUNT = "send_count";
    public static final String KEY_ALL_PUSH = "allpush";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_WEEK_TIME = "week_time";
    public static final String KEY_OPEN_WEB = "open_web";
    public static final String KEY_DISABLED = "disabled";
    public static final String KEY_SUSPENDED = "suspended";
    public static final String KEY_OPEN_TIMES = "open_times";
    public static final String KEY_DAILY_EXTRA_RECORDS = "daily_extra_records";
    /** Whether the client still has to be reported. */
    public static final String KEY_REPORT_CLIENT = "report_client";
    /** The ads whose click was reported, with the time. */
    public static final String KEY_CLICK_TIMES = "click_times";
    /** The installs not yet reported. */
    public static final String KEY_INSTALL_COUNT = "install_records";
    public static final String KEY_DAILY_RECORDS = "daily_records";
    public static final String alreadyOpenList = "already_open";
    public static final String alreadyDownloadList = "already_download";

    /** The sequence number of the last receiveDpMessage call. */
    public static int currentSequence;

    private Constants() {
    }
}
