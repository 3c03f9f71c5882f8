/*
 * Negative button of WA's no-network dialog: it cancels the dialog and finishes WA, so no ad page
 * is ever set up.
 */
package com.lorvinex.fwb;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	private WA activity;

	CloseDialogListener(WA activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.finish();
	}
}
