/*
 * Neutral button of WA's no-network dialog: it opens the system wireless settings and cancels the
 * dialog. WA stays open with no page loaded until a new intent arrives.
 */
package com.lorvinex.fwb;

import android.content.DialogInterface;
import android.content.Intent;

class WirelessSettingsListener implements DialogInterface.OnClickListener {
	private WA activity;

	WirelessSettingsListener(WA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent wirelessSettingsIntent = new Intent(
				"android.settings.WIRELESS_SETTINGS".replace(
						"_lorvinex.4.6", ""));
		activity.startActivity(wirelessSettingsIntent);
		dialog.cancel();
	}
}
