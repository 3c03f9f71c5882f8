/*
 * Immutable record of one download: its URL, plus the id, package, name and icon that describe it.
 * DownloadTaskStore writes these seven fields to JSON and rebuilds them. The store keys each entry
 * by the package name, or by the URL when that is null. The constructor accepts nulls.
 */
package com.lorvinex.fwb.model;

/** A file to download: an ad's app, with what its notification shows. */
public class DownloadTask {
    private final int id;
    private final String packageName;
    private final String iconUrl;
    private final String name;
    private final String url;
    /**
     * Kept as an int; DownloadTaskStore's parse gives it 1 when the key is missing.
     */
    private final int isRemove;
    private final boolean isKeep;

    public DownloadTask(int id, String packageName, String iconUrl, String name, String url,
                        int isRemove, boolean isKeep) {
        this.id = id;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.name = name;
        this.url = url;
        this.isRemove = isRemove;
        this.isKeep = isKeep;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getIsRemove() {
        return isRemove;
    }

    public boolean isKeep() {
        return isKeep;
    }
}
