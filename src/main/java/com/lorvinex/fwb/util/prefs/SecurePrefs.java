/*
 * Stores key-value pairs encrypted in a private SharedPreferences file. Each entry name and each
 * value is encrypted with KeyEncoder under the caller's tag. The same name and tag always give the
 * same code, so a lookup re-encrypts the name and decrypts the stored value. Numbers and booleans
 * are kept as their String.valueOf text and parsed back by the typed getters, and each write
 * commits synchronously.
 */
package com.lorvinex.fwb.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvinex.fwb.util.net.KeyEncoder;

/** A prefs file whose entry names and values are both encrypted with the tag (KeyEncoder). */
public final class SecurePrefs {
    private SecurePrefs() {
    }

    private static SharedPreferences file(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * A missing entry, or one that fails to decrypt under this tag, yields null.
     */
    private static String read(Context context, String file, String name, String tag) {
        String code = file(context, file).getString(KeyEncoder.encode(name, tag, true), null);
        return code == null ? null : KeyEncoder.encode(code, tag, false);
    }

    public static void put(Context context, String file, String name, String value, String tag) {
        file(context, file).edit()
                .putString(KeyEncoder.encode(name, tag, true), KeyEncoder.encode(value, tag, true)).commit();
    }

    public static void put(Context context, String file, String name, int value, String tag) {
        put(context, file, name, String.valueOf(value), tag);
    }

    public static void put(Context context, String file, String name, long value, String tag) {
        put(context, file, name, String.valueOf(value), tag);
    }

    public static void put(Context context, String file, String name, boolean value, String tag) {
        put(context, file, name, String.valueOf(value), tag);
    }

    public static String get(Context context, String file, String name, String defValue, String tag) {
        String value = read(context, file, name, tag);
        return value == null ? defValue : value;
    }

    public static int get(Context context, String file, String name, int defValue, String tag) {
        try {
            // The default goes in as text, so a missing entry parses straight back to defValue;
            // stored text that is not a number, such as "abc", also ends at defValue.
            return Integer.parseInt(get(context, file, name, String.valueOf(defValue), tag));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long get(Context context, String file, String name, long defValue, String tag) {
        try {
            return Long.parseLong(get(context, file, name, String.valueOf(defValue), tag));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static boolean get(Context context, String file, String name, boolean defValue, String tag) {
        // Unlike the number getters, unparseable text reads as false rather than defValue: a
        // stored "yes" returns false even when defValue is true.
        return Boolean.parseBoolean(get(context, file, name, String.valueOf(defValue), tag));
    }
}
