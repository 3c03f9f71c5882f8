/*
 * Supplies two device values: the system's ANDROID_ID string, with "" in place of null, and a
 * counter kept in the private prefs file "lorvinex_sequence" that survives app restarts.
 * getSequence wraps a new SharedPreferences handle on each call, so the count lives only in the
 * file.
 */
package com.lorvinex.fwb.core.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static Sequence getSequence(Context context) {
        return new Sequence(context.getSharedPreferences("lorvinex_sequence", Context.MODE_PRIVATE));
    }

    /** A number that rises by one with each next(), kept across starts. */
    public static final class Sequence {
        private final SharedPreferences prefs;

        Sequence(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /**
         * Reads the count, adds one and writes it back with a synchronous commit; the first call
         * on a new install returns 1.
         */
        public synchronized int next() {
            int next = prefs.getInt("sequence", 0) + 1;
            prefs.edit().putInt("sequence", next).commit();
            return next;
        }
    }
}
