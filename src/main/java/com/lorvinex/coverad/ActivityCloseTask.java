package com.lorvinex.coverad;

/**
 * 关闭Activity
 */
final class ActivityCloseTask implements Runnable{

	private SA activity;

	ActivityCloseTask(SA downloadActivity) {
		super();
		activity = downloadActivity;
	}

	public final void run() {
		activity.closeActivity();
	}
}
