package com.lorvinex.coverad;

import android.content.DialogInterface;
import android.view.View;

import com.lorvinex.coverad.model.AdInfo;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private AdDialogController dialog;
    private View view;
    private AdInfo info;

    ConfirmClickListener(AdDialogController adDialogController, View view, AdInfo info) {
        dialog = adDialogController;
        this.view = view;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface d, int which) {
        dialog.handleConfirm(view, info);
        dialog.activity.onAdConfirmed(info);
        dialog.onDialogClosed();
    }
}
