package com.lorvinex.coverad;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    private AdDialogController dialog;

    ButtonClickListener(AdDialogController adDialogController) {
        dialog = adDialogController;
    }

    @Override
    public final void onClick(View v) {
        dialog.onButtonClick();
    }
}
