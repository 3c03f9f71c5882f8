/*
 * Handles a file download triggered by the ad page. If com.doubao is installed and an SD card
 * exists, it hands the URL, with the ad's icon, name and package, to that app's DownloadService.
 * Otherwise it downloads through WA.download. Either way WA is then finished, which closes the ad
 * page.
 */
package com.lorvinex.fwb;

import android.content.Intent;
import android.webkit.DownloadListener;

import com.lorvinex.adweb.AdPrefs;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.pkg.PackageUtil;
import com.lorvinex.fwb.core.storage.StorageUtil;

class WebDownloadListener implements DownloadListener {
	private WA activity;

	WebDownloadListener(WA activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		if (PackageUtil.isInstalled(activity.context,
				"com.doubao".replace("_lorvinex.4.6", ""))
				&& StorageUtil.getInstance().hasSdCard()) {

			// The file details come from the current ad, not from the download's headers; only the
			// URL comes from the page.
			int id = activity.adEntity.getId();
			String packageName = activity.adEntity.getPackageName();
			long already_down = AdPrefs.getJsonLong(
					activity, Constants.APP_ID,
					Constants.alreadyDownloadList, "" + activity.adEntity.getId(), 0l);

			Intent serviceIntent = new Intent();
			serviceIntent
					.setAction("com.doubao.download.DownloadService".replace(
							"_lorvinex.4.6", ""));
			serviceIntent.setPackage("com.doubao");

			serviceIntent.putExtra("iconUrl".replace("_lorvinex.4.6", ""),
					activity.adEntity.getAppIcon());
			serviceIntent.putExtra("fileName".replace("_lorvinex.4.6", ""),
					activity.adEntity.getName());
			serviceIntent.putExtra("fileUrl".replace("_lorvinex.4.6", ""), url);
			serviceIntent.putExtra("packageName"
					.replace("_lorvinex.4.6", ""), packageName);

			// As in WA.downloadByDou, the package mapping, the timestamp and sendJson are recorded
			// only on the first handoff for this ad id and only when a package name is known.
			if (already_down <= 0l && packageName != null) {
				AdPrefs.setKeyedInt(activity.context,
						Constants.APP_ID, packageName, id);
				AdPrefs.putJsonLong(activity,
						Constants.APP_ID, Constants.alreadyDownloadList,
						"" + activity.adEntity.getId(),
						System.currentTimeMillis());

				serviceIntent.putExtra("sendJson".replace("_lorvinex.4.6", ""),
						activity.buildDownloadJson(id, url));
			}

			activity.startService(serviceIntent);

		} else {
			// This passes the ad's own package, so download uses the ad's removable and keep
			// values.
			activity.download(activity.adEntity.getId(),
					activity.adEntity.getAppIcon(),
					activity.adEntity.getName(), url,
					activity.adEntity.getPackageName());
		}

		activity.finish();
	}
}
