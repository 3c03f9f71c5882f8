package com.lorvinex.fwb.util;

public final class UrlCheck {
    private UrlCheck() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A key that is empty, or holds characters that can't go into a request as they are. */
    public static boolean isBlocked(String key) {
        return isEmpty(key) || !key.matches("[\\w.-]+");
    }
}
