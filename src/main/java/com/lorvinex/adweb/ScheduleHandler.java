/*
 * Handler that passes every message's AdInfo and arg1 to PushManager.scheduleAd, where arg1
 * becomes the delay in milliseconds; the message code is not checked.
 */
package com.lorvinex.adweb;

import android.os.Handler;
import android.os.Message;

import com.lorvinex.fwb.model.AdInfo;

final class ScheduleHandler extends Handler {

	private PushManager manager;

	ScheduleHandler(PushManager pm) {
		manager = pm;
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		manager.scheduleAd((AdInfo) message.obj, message.arg1);
	}

}
