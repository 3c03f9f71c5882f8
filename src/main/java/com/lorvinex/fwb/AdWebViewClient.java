/*
 * Manages the ad page's WebView on behalf of WA. It lifts the network-image block once a page
 * finishes, dismisses WA's loading dialog, and replaces a failed page with the error description
 * as HTML. It also decides which links stay inside the WebView. It reads WA's webView,
 * progressDialog and adEntity fields directly, and setupWebView assigns all three before
 * installing this client.
 */
package com.lorvinex.fwb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
	private WA activity;

	AdWebViewClient(WA activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// 页面加载完成后再加载网络图片
		activity.webView.getSettings().setBlockNetworkImage(false);

		// The dialog is dismissed only while it is showing and the activity is not finishing. Any
		// exception from the dismiss is swallowed, so a torn-down window cannot break the rest of
		// the callback.
		try {
			if (activity.progressDialog != null
					&& activity.progressDialog.isShowing()
					&& activity != null && !activity.isFinishing()) {
				activity.progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

		// The failed page is stopped and cleared, and the error description string is loaded in
		// its place as HTML with no base URL.
		try {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			view.stopLoading();
			view.clearView();

			view.loadDataWithBaseURL(null, description, "text/html", "UTF-8",
					null);
		} catch (Exception e) {
		}

	}

	// Only the ad's own site opens here, where the page can call the bridge "android"; any other
	// link opens in the browser
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only hosts are compared, so any path on either ad host stays in the view. A URL with no
		// host, such as a tel: link, gives null here and goes to an external app.
		String host = Uri.parse(url).getHost();
		if (host != null && (host.equals(Uri.parse(activity.adEntity.getWapUrl()).getHost())
				|| host.equals(Uri.parse(activity.adEntity.getWapUrlGprs()).getHost()))) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		try {
			// If no app handles the URL, the exception is swallowed and the link is dropped.
			// Returning true keeps the WebView from loading it as well.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
		}
		return true;
	}
}
