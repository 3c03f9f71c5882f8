package com.lorvinex.fwb.core.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvinex.fwb.model.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The downloads not finished yet, one JSON entry each under the package name (the URL when there
 * is none), so that they can be started again when the network returns.
 */
public final class DownloadTaskStore {
    private DownloadTaskStore() {
    }

    private static SharedPreferences file(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    static String keyOf(DownloadTask task) {
        return task.getPackageName() != null ? task.getPackageName() : task.getUrl();
    }

    public static void put(Context context, String file, DownloadTask task) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", task.getId());
            json.put("packageName", task.getPackageName());
            json.put("iconUrl", task.getIconUrl());
            json.put("name", task.getName());
            json.put("url", task.getUrl());
            json.put("isRemove", task.getIsRemove());
            json.put("isKeep", task.isKeep());
        } catch (JSONException e) {
        }
        file(context, file).edit().putString(keyOf(task), json.toString()).commit();
    }

    public static void remove(Context context, String file, DownloadTask task) {
        file(context, file).edit().remove(keyOf(task)).commit();
    }

    /** The task of an entry; null for an installed package or an entry that does not parse. */
    public static DownloadTask parse(String entry) {
        try {
            JSONObject json = new JSONObject(entry);
            if (json.optBoolean("installed")) {
                return null;
            }
            return new DownloadTask(json.getInt("id"), json.optString("packageName", null),
                    json.optString("iconUrl", null), json.optString("name", null), json.getString("url"),
                    json.optInt("isRemove", 1), json.optBoolean("isKeep"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** Saves that the package is installed: its cached download is not started again. */
    public static void save(Context context, String file, String packageName) {
        SharedPreferences prefs = file(context, file);
        if (prefs.contains(packageName)) {
            prefs.edit().putString(packageName, "{\"installed\":true}").commit();
        }
    }
}
