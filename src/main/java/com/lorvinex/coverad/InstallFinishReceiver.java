package com.lorvinex.coverad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到广播时关闭Activity
 */
final class InstallFinishReceiver extends BroadcastReceiver{

	private SA activity;

	InstallFinishReceiver(SA downloadActivity) {
		super();
		activity = downloadActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
