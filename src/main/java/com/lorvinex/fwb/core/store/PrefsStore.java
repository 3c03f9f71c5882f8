/*
 * Passes calls straight to SecurePrefs under other method names, handing the mode argument on as
 * SecurePrefs' tag, which keys the encryption of both entry name and value. A value written with
 * one mode reads back only under the same mode; any other mode gets the default.
 */
package com.lorvinex.fwb.core.store;

import android.content.Context;

import com.lorvinex.fwb.util.prefs.SecurePrefs;

/** The same encrypted store as SecurePrefs, under the names that Manager and MR use. */
public final class PrefsStore {
    private PrefsStore() {
    }

    public static void putString(Context context, String file, String key, String value, String mode) {
        SecurePrefs.put(context, file, key, value, mode);
    }

    public static String getString(Context context, String file, String key, String defValue, String mode) {
        return SecurePrefs.get(context, file, key, defValue, mode);
    }

    /**
     * Parses the decrypted text as an int and falls back to defValue when the entry is missing or
     * not numeric.
     */
    public static int getInt(Context context, String file, String key, int defValue, String mode) {
        return SecurePrefs.get(context, file, key, defValue, mode);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defValue, String mode) {
        return SecurePrefs.get(context, file, key, defValue, mode);
    }
}
