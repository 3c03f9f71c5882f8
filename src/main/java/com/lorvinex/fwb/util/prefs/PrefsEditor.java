package com.lorvinex.fwb.util.prefs;

import android.content.Context;

public final class PrefsEditor {
    private PrefsEditor() {
    }

    /** Removes the entry stored under this (already encoded) name. */
    public static void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
