/*
 * Runnable that calls refresh on the controller of the given UiThreadTimerTask.
 */
package com.lorvinex.coverad;

final class RefreshTask implements Runnable {
	private UiThreadTimerTask host;
	
	RefreshTask(UiThreadTimerTask timerTask) {
		host = timerTask;
	}

	@Override
	public final void run() {
		host.controller.refresh();
	}
}
