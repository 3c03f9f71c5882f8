package com.lorvinex.coverad;

import com.lorvinex.fwa.common.net.ResponseCallback;

final class ClickResponseLogger implements ResponseCallback {
	ClickResponseLogger(SA downloadActivity) {
	}

	@Override
	public final void onResponse(final boolean state, final String msg) {
		new StringBuilder().append("服务器返回（sendClickRequest）：").append(msg);
	}
}
