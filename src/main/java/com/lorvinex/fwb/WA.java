/*
 * Activity that shows one ad's web page and handles the downloads the page asks for. onCreate
 * builds an empty RelativeLayout. When a network is present, setupWebView reads the AdInfo and app
 * key from the intent, builds a fresh WebView exposing LocalMethod as "android", and loads the
 * Wi-Fi or mobile URL. It then reports the open unless a report time is already stored. Page
 * downloads reach download, which uses the built-in DownloadManager, or downloadByDou, which uses
 * the external com.doubao service or a prompt. The adEntity, appKey, webView and progressDialog
 * fields are shared with the separate listener and client classes.
 */
package com.lorvinex.fwb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvinex.adweb.AdPrefs;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.UrlCheck;
import com.lorvinex.fwb.util.api.ApiUrls;
import com.lorvinex.fwb.util.api.UrlBuilder;
import com.lorvinex.fwb.core.device.DeviceUtil;
import com.lorvinex.fwb.util.pkg.PackageUtil;
import com.lorvinex.fwb.core.download.DownloadManager;
import com.lorvinex.fwb.util.net.FetchRequest;
import com.lorvinex.fwb.util.net.NetworkUtil;
import com.lorvinex.fwb.util.net.RequestQueue;
import com.lorvinex.fwb.core.storage.StorageUtil;
import com.lorvinex.fwb.util.notify.AdTracker;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.model.DownloadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WA extends Activity {

	/**
	 * Same object as the activity, kept as a field so the bridge and listeners can pass a Context.
	 */
	Context context = this;
	WebView webView;
	String appKey;
	/**
	 * Stays null until setupWebView runs. The bridge, clients and listeners dereference it, so
	 * they rely on a page having been set up.
	 */
	AdInfo adEntity = null;
	private RelativeLayout rootLayout;
	/**
	 * Shown by setupWebView and dismissed by AdWebViewClient when the page finishes or fails.
	 */
	ProgressDialog progressDialog = null;

	public WA() {
		super();
	}

	/**
	 * Builds the JSON string sent with a download. Example: adId 7 and URL u give
	 * {"downCount":[{"adid":7,"packageurl":"u"}],"appkey":…,"adsdkversion":…,"devid":…}. A
	 * JSONException is swallowed, and whatever keys were added before it are still returned.
	 */
	final String buildDownloadJson(int adId, String packageUrl) {

		JSONObject json = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			JSONObject array0 = new JSONObject();
			array0.put("adid".replace("_lorvinex.4.6", ""), adId);
			array0.put("packageurl".replace("_lorvinex.4.6", ""), packageUrl);
			array.put(array0);

			json.put("downCount".replace("_lorvinex.4.6", ""), array);

			json.put("appkey".replace("_lorvinex.4.6", ""), this.appKey);
			json.put("adsdkversion".replace("_lorvinex.4.6", ""),
					Constants.sdkVersion);
			json.put("devid".replace("_lorvinex.4.6", ""),
					DeviceUtil.getDeviceId(context));
		} catch (JSONException e) {

		}

		return json.toString();
	}

	/**
	 * Runs from both onCreate and onNewIntent, so it first drops any showing dialog and the
	 * previous WebView. Network images stay blocked until AdWebViewClient.onPageFinished lifts the
	 * block.
	 */
	private void setupWebView(Intent intent) {

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = ProgressDialog.show(WA.this, "提示",
				"正在加载数据...");

		// A new intent's page replaces the one shown
		if (webView != null) {
			rootLayout.removeView(webView);
			webView.destroy();
		}

		// Creation is retried once; a second failure propagates out of this method.
		try {
			webView = new WebView(WA.this);
		} catch (Exception e) {
			webView = null;
			webView = new WebView(WA.this);
		}

		/* WebView Settings */
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setCacheMode(0);
		webView.getSettings().setBlockNetworkImage(true);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		LocalMethod bridge = new LocalMethod(this);
		webView.addJavascriptInterface(bridge, "android");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// The ad and key come from each new intent and replace the previous ones; the loads below
		// depend on them.
		adEntity = (AdInfo) intent.getSerializableExtra("adentity");
		appKey = intent.getStringExtra("appkey");

		webView.setWebChromeClient(new WebChromeClient());
		webView.setDownloadListener(new WebDownloadListener(this));
		webView.setWebViewClient(new AdWebViewClient(this));

		// Wi-Fi loads getWapUrl. Any other type above zero prefers getWapUrlGprs and falls back to
		// getWapUrl when that is empty. A type of zero or below loads nothing. The tracking call
		// depends on sdkVersion: legacyVersion uses trackOpenLegacy, sdkVersionAlias uses
		// trackOpen, and any other version sends no tracking. An exception finishes the activity,
		// but the layout and report steps below still run.
		try {
			if (NetworkUtil.getNetworkType(this) == NetworkUtil.WIFI) {
				webView.loadUrl(adEntity.getWapUrl());

				if (Constants.sdkVersion.equals(Constants.legacyVersion)) {
					AdTracker.getInstance(this.context).trackOpenLegacy(adEntity, appKey,
							16);
				} else if (Constants.sdkVersion
						.equals(Constants.sdkVersionAlias)) {
					AdTracker.getInstance(this.context).trackOpen(adEntity, appKey,
							16);
				}
			} else if (NetworkUtil.getNetworkType(this) > 0) {

				String url = null;
				if (UrlCheck.isEmpty(adEntity.getWapUrlGprs())) {
					url = adEntity.getWapUrl();
				} else {
					url = adEntity.getWapUrlGprs();
				}

				webView.loadUrl(url);

				if (Constants.sdkVersion.equals(Constants.legacyVersion)) {
					AdTracker.getInstance(this.context).trackOpenLegacy(adEntity, appKey,
							16);
				} else if (Constants.sdkVersion
						.equals(Constants.sdkVersionAlias)) {
					AdTracker.getInstance(this.context).trackOpen(adEntity, appKey,
							16);
				}

			}
		} catch (Exception e) {
			finish();
		}

		RelativeLayout.LayoutParams relLayoutparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		relLayoutparams.addRule(RelativeLayout.ABOVE, 100);

		// The WebView is attached only after it is configured and loading has started.
		rootLayout.addView(webView, relLayoutparams);

		// The open-web flag is stored only for ads whose removable value is 0.
		if (adEntity.getRemovable() == 0) {
			AdPrefs.setOpenWeb(context, Constants.APP_ID, true);
		}

		// A stored value is the time FetchReportCallback saved after a successful report. The
		// default of 0 means this ad id has never been reported.
		long already_open = AdPrefs.getJsonLong(this,
				Constants.APP_ID, Constants.alreadyOpenList, "" + adEntity.getAdId(),
				0l);
		// Taken before queuing the request, so the stored value is the open time rather than the
		// response time.
		long ctime = System.currentTimeMillis();

		if (already_open <= 0l) {
			RequestQueue reportQueue = RequestQueue.getInstance();
			FetchRequest request = new FetchRequest();
			request.setup(
					this.context,
					ApiUrls.getOpenReportUrl(),
					appKey,
					UrlBuilder.buildOpenParams(this.context,
							String.valueOf(adEntity.getAdId())).toString());
			request.setCallback(new FetchReportCallback(WA.this, ctime));
			reportQueue.add(request);
		}

	}

	// Appends the download entry to the downloader's init_download.txt list
	void saveDownloadRecord(int id, String iconUrl, String apkName,
			String apkUrl, String packageName) {

		// The "send" entry embeds the report string from buildDownloadJson, built from id and
		// apkUrl.
		JSONObject json = new JSONObject();
		try {
			json.put("id".replace("_lorvinex.4.6", ""), id);
			json.put("iconUrl".replace("_lorvinex.4.6", ""), iconUrl);
			json.put("apkName".replace("_lorvinex.4.6", ""), apkName);
			json.put("apkUrl".replace("_lorvinex.4.6", ""), apkUrl);
			json.put("packageName".replace("_lorvinex.4.6", ""), packageName);
			json.put("send".replace("_lorvinex.4.6", ""),
					buildDownloadJson(id, apkUrl));
		} catch (JSONException e) {
			json = null;
		}

		// If building the record fails, json is null and nothing is written. Without an SD card
		// the record is dropped as well.
		if (json != null) {
			if (StorageUtil.getInstance().hasSdCard()) {
				String path = StorageUtil.getInstance().getDirPath(
						"/dou/info".replace("_lorvinex.4.6", ""))
						+ "/init_download.txt".replace("_lorvinex.4.6", "");
				// The whole list is read, parsed, appended to and rewritten. FileOutputStream
				// truncates the file, so the new array replaces the old content.
				String content = StorageUtil.getInstance().readFile(path);
				try {
					// No list file yet: this record starts the list
					JSONArray array = UrlCheck.isEmpty(content) ? new JSONArray() : new JSONArray(content);
					array.put(json);
					String data = array.toString();
					File file = new File(path);
					try {
						if (!file.exists()) {
							file.createNewFile();
						}
						FileOutputStream stream = new FileOutputStream(file);
						stream.write(data.getBytes("UTF-8"));
						stream.flush();
						stream.close();
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				} catch (JSONException e) {
					// If the existing content is not a JSON array, the file is deleted and this
					// record is lost too. The next call then starts a new list.
					StorageUtil.getInstance().deleteFile(path);
				}
			}
		}
	}

	/**
	 * Downloads the downloader APK itself under the package name com.doubao. It saves to
	 * apkCacheDir when an SD card exists, and otherwise passes an empty directory name. The
	 * removable value 1 and keep false are fixed here.
	 */
	void downloadDoubao(int id, String packageUrl) {

		if (StorageUtil.getInstance().hasSdCard()) {
			StorageUtil.getInstance().setDownloadDir(this, Constants.apkCacheDir);
		} else {
			StorageUtil.getInstance().setDownloadDir(this, "");
		}
		DownloadTask task = new DownloadTask(id, "com.doubao",
				null, "豆包", packageUrl, 1, false);
		DownloadManager.getInstance().startDownload(this, task,
				new DoubaoDownloadCallback(this));
	}

	/**
	 * Plain download through DownloadManager. Removable defaults to 1 and keep to false; the ad's
	 * own values apply only when packageName equals the ad's package. Example: the four-argument
	 * bridge call passes a null packageName, so the defaults are used.
	 */
	public void download(int id, String iconUrl, String fileName,
			String fileUrl, String packageName) {

		Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
		int isRemove = 1;
		boolean isKeep = false;
		if (adEntity.getPackageName().equals(packageName)) {
			isRemove = adEntity.getRemovable();
			isKeep = adEntity.isNotifiKeep();
		}
		DownloadTask downloadTask = new DownloadTask(id, packageName, iconUrl,
				fileName, fileUrl, isRemove, isKeep);
		if (StorageUtil.getInstance().hasSdCard()) {
			StorageUtil.getInstance().setDownloadDir(this, Constants.apkCacheDir);
		} else {
			StorageUtil.getInstance().setDownloadDir(this, "");
		}
		DownloadManager.getInstance().startDownload(WA.this.context, downloadTask,
				new PlainDownloadCallback(this));

	}

	public void downloadByDou(int id, String iconUrl, String fileName,
			String fileUrl, String packageName, String packageUrl) {
		// Without an SD card the external downloader is never used, whether or not it is
		// installed.
		if (!StorageUtil.getInstance().hasSdCard())
			download(id, iconUrl, fileName, fileUrl, packageName);
		else {

			if (PackageUtil.isInstalled(context, "com.doubao")) {

				try {

					Toast.makeText(context, "开始高速下载...", Toast.LENGTH_SHORT)
							.show();
					// This value is keyed by adEntity.getId(), not by the id argument. A value
					// above 0 means the first handoff for this ad has already happened.
					long already_down = AdPrefs.getJsonLong(this,
							Constants.APP_ID, Constants.alreadyDownloadList,
							"" + adEntity.getId(), 0l);

					// Explicit action and package, so only the com.doubao app's DownloadService
					// receives the file details.
					Intent serviceIntent = new Intent();
					serviceIntent
							.setAction("com.doubao.download.DownloadService");
					serviceIntent.setPackage("com.doubao");

					serviceIntent.putExtra("iconUrl", iconUrl);
					serviceIntent.putExtra("fileName", fileName);
					serviceIntent.putExtra("fileUrl", fileUrl);
					serviceIntent.putExtra("packageName", packageName);

					// Only the first handoff per ad maps packageName to id, stores the time and
					// attaches sendJson. Later handoffs start the service without the report.
					if (already_down <= 0l && packageName != null) {
						AdPrefs.setKeyedInt(context,
								Constants.APP_ID, packageName, id);
						AdPrefs.putJsonLong(this,
								Constants.APP_ID,
								Constants.alreadyDownloadList, ""
										+ adEntity.getId(),
								System.currentTimeMillis());

						serviceIntent.putExtra("sendJson",
								buildDownloadJson(id, fileUrl));
					}

					context.startService(serviceIntent);

				} catch (ActivityNotFoundException e) {
				}

			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("下载豆包高速下载器");
				// The negative "下载" button fetches the downloader and records this APK. The
				// positive "取消" button still downloads this APK directly.
				builder.setNegativeButton("下载", new DownloadDialogListener(
						this, id, iconUrl, fileName, fileUrl, packageName, packageUrl));
				builder.setPositiveButton("取消", new DirectDownloadListener(
						this, id, iconUrl, fileName, fileUrl, packageName));
				builder.show();

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setContentView(rootLayout);

		// With no network the page is never set up, so adEntity stays null. The dialog's buttons
		// open wireless settings or close the activity.
		if (NetworkUtil.getNetworkType(this) <= 0) {
			new AlertDialog.Builder(WA.this)
					.setTitle("提示")
					.setMessage("当前无网络，请先连接网络")
					.setNeutralButton("确定",
							new WirelessSettingsListener(this))
					.setNegativeButton("取消", new CloseDialogListener(this))
					.show();
		} else {
			setupWebView(getIntent());
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent replaces the ad shown in this same activity.
		setupWebView(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The WebView is stopped and cleared but not destroyed here; the fields are then nulled.
		if (webView != null) {
			webView.stopLoading();
			webView.clearView();
		}

		webView = null;
		rootLayout = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 检测按下的是否是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView != null && webView.canGoBack()) {
				// 如果有上一个页面则跳转到上一个页面
				webView.goBack();
			} else {
				// 关闭当前页面
				if (webView != null) {
					webView.clearView();
				}
				finish();
			}
			// 表示该点击事件已经消耗，不用再继续传播下去
			return true;
		}

		// 如果不为返回键则继续传播继续
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Exposed to page script as "android". Each annotated method is callable from the loaded
	 * page's JavaScript, and downloads route through WA.download or WA.downloadByDou.
	 */
	public static class LocalMethod {
		private WA activity;

		public LocalMethod(WA activity) {

			this.activity = activity;

		}

		@JavascriptInterface
		public void closeWindow() {
			this.activity.finish();
		}

		@JavascriptInterface
		public void debug(String msg) {
			// Prints to standard output only.
			System.out.println(msg);
		}

		@JavascriptInterface
		public void downloadApk(int id, String iconUrl, String fileName,
				String fileUrl, String packageName) {
			activity.download(id, iconUrl, fileName, fileUrl, packageName);
		}

		/**
		 * This overload has no package name, so download applies the default removable 1 and keep
		 * false.
		 */
		@JavascriptInterface
		public void downloadApk(int id, String iconUrl, String fileName,
				String fileUrl) {

			activity.download(id, iconUrl, fileName, fileUrl, null);
		}

		@JavascriptInterface
		public void downloadApkByDou(int id, String iconUrl, String fileName,
				String fileUrl, String packageName, String packageUrl) {
			activity.downloadByDou(id, iconUrl, fileName, fileUrl, packageName,
					packageUrl);
		}

		@JavascriptInterface
		public String getAdSdkVersion() {

			return Constants.sdkVersion;
		}

		@JavascriptInterface
		public String getAppkey() {

			return activity.appKey;
		}

		@JavascriptInterface
		public String getDeviceId() {

			return DeviceUtil.getDeviceId(this.activity.context);
		}

		@JavascriptInterface
		public boolean isInstall(String packageName) {

			return PackageUtil.isInstalled(this.activity.context, packageName);
		}
	}
}
