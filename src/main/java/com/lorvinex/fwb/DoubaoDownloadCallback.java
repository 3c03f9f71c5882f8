/*
 * Callback passed with the downloader app's own download; its constructor and both methods are
 * empty, so progress and completion trigger nothing.
 */
package com.lorvinex.fwb;

import com.lorvinex.fwb.core.download.DownloadCallback;
import com.lorvinex.fwb.model.DownloadTask;

class DoubaoDownloadCallback implements DownloadCallback {
	DoubaoDownloadCallback(WA activity) {
	}

	public void setProgressBar(DownloadTask obj) {
	}

	@Override
	public void callBack(String packageName) {
	}
}
