package com.lorvinex.coverad;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private AdDialogController dialog;

    CancelClickListener(AdDialogController adDialogController) {
        dialog = adDialogController;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.onDialogClosed();
    }
}
