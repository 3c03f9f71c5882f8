/*
 * Formats a millisecond epoch time with the given pattern in the default time zone and the US
 * locale, so digits and month names do not follow the user's language.
 */
package com.lorvinex.fwb.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {
    private TimeUtil() {
    }

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
