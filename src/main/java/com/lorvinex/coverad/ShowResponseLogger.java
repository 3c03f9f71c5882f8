package com.lorvinex.coverad;

import com.lorvinex.fwa.common.net.ResponseCallback;

final class ShowResponseLogger implements ResponseCallback {
	ShowResponseLogger(SA downloadActivity) {
	}

	@Override
	public final void onResponse(final boolean state, final String msg) {
		new StringBuilder().append("服务器返回（sendShowRequest）：").append(msg);
	}
}
