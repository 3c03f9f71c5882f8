/*
 * Reads and writes single values in a named SharedPreferences file, which is opened by name on
 * every call. Each write is its own edit and uses commit, so the value is written to disk before
 * the call returns, and the caller waits for it.
 */
package com.lorvinex.coverad.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    private PrefsStore() {
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences file(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        file(context, file).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue) {
        return file(context, file).getBoolean(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        file(context, file).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return file(context, file).getString(key, defValue);
    }
}
