package com.lorvinex.coverad;

/**
 * 关闭Activity
 */
final class ActivityCloseTaskAlt implements Runnable{

	private SA activity;

	ActivityCloseTaskAlt(SA downloadActivity) {
		super();
		activity = downloadActivity;
	}

	public final void run() {
		activity.closeActivity();
	}
}
