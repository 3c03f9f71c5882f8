/*
 * The emptiness check is left entirely to UrlCheck.isEmpty.
 */
package com.lorvinex.fwa.common.text;

import com.lorvinex.fwb.util.UrlCheck;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return UrlCheck.isEmpty(s);
    }
}
