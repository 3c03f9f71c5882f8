/*
 * Handles the "下载" button of the prompt WA shows when the downloader app is missing: it records
 * the wanted APK in the saved list and then fetches the downloader itself from packageUrl.
 */
package com.lorvinex.fwb;

import android.content.DialogInterface;

class DownloadDialogListener implements DialogInterface.OnClickListener {
	private WA activity;
	private int id;
	private String iconUrl;
	private String fileName;
	private String fileUrl;
	private String packageName;
	private String packageUrl;

	DownloadDialogListener(WA activity, int id, String iconUrl,
			String fileName, String fileUrl, String packageName,
			String packageUrl) {
		this.activity = activity;
		this.id = id;
		this.iconUrl = iconUrl;
		this.fileName = fileName;
		this.fileUrl = fileUrl;
		this.packageName = packageName;
		this.packageUrl = packageUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The ad's own APK is not downloaded here. It is only appended, with its report JSON, to
		// the list file.
		activity.saveDownloadRecord(id, iconUrl, fileName, fileUrl, packageName);

		activity.downloadDoubao(id, packageUrl);

	}
}
