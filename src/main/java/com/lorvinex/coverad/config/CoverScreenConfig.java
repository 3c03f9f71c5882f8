package com.lorvinex.coverad.config;

public final class CoverScreenConfig {
    public static final String sdkVersion = "1.9";
    /** The broadcast that closes an open cover ad. */
    public static final String closeAction = "com.lorvinex.coverad.CLOSE";
    /** The cover ad's prefs file. */
    public static final String dpCoverKey = "lorvinex_cover";
    public static final String showOnUserKey = "show_on_user";

    private CoverScreenConfig() {
    }
}
