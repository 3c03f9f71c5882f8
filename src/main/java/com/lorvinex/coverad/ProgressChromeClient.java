/*
 * Mirrors WebView load progress onto the WA owner: progress is scaled by 100 before setProgress
 * (50 becomes 5000), a percentage tip is shown, and the tip is cleared at 100.
 */
package com.lorvinex.coverad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	private WA owner;
	
	ProgressChromeClient(WA wa) {
		owner = wa;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		owner.setProgress(newProgress * 100);
		
		WA.setTipText(owner, "已加载 >> _sdktag.1.9".replace("_sdktag.1.9", "") + newProgress + "%");
		if (newProgress >= 100)
			WA.setTipText(owner, null);
	}
}
