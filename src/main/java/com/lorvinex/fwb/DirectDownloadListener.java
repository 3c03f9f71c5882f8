/*
 * Keeps one download's details so that the "取消" button of the downloader prompt in
 * WA.downloadByDou can still start a plain download through WA.download, bypassing the external
 * downloader app.
 */
package com.lorvinex.fwb;

import android.content.DialogInterface;

class DirectDownloadListener implements DialogInterface.OnClickListener {
	private WA activity;
	private int id;
	private String iconUrl;
	private String fileName;
	private String fileUrl;
	private String packageName;

	DirectDownloadListener(WA activity, int id, String iconUrl,
			String fileName, String fileUrl, String packageName) {
		this.activity = activity;
		this.id = id;
		this.iconUrl = iconUrl;
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.packageName = packageName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.download(id, iconUrl, fileName, fileUrl, packageName);
	}
}
