package com.lorvinex.coverad;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvinex.coverad.common.AdItem;
import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwa.common.text.StringUtils;
import com.lorvinex.fwb.core.download.DownloadManager;

import java.util.Timer;

/**
 * The cover ad's controls: the countdown that closes SA, and the button that opens the ad's page
 * in WA or asks to download its app.
 */
final class AdDialogController {
    static final int SECONDS = 5;

    final SA activity;
    private final AdInfo info;
    private final Timer timer = new Timer();
    private TextView countdown;
    private int secondsLeft = SECONDS;
    private AlertDialog dialog;

    AdDialogController(SA activity, AdInfo info) {
        this.activity = activity;
        this.info = info;
    }

    void start(TextView countdown) {
        this.countdown = countdown;
        countdown.setText(String.valueOf(secondsLeft));
        timer.schedule(new UiThreadTimerTask(this), 1000, 1000);
    }

    void stop() {
        timer.cancel();
    }

    /** One second has passed; the countdown waits while the dialog is open. */
    void refresh() {
        if (dialog != null) {
            return;
        }
        secondsLeft--;
        countdown.setText(String.valueOf(secondsLeft));
        if (secondsLeft <= 0) {
            timer.cancel();
            activity.handler.post(new ActivityCloseTask(activity));
        }
    }

    void onButtonClick() {
        if (!StringUtils.isEmpty(info.getPageUrl())) {
            activity.startActivity(new Intent(activity, WA.class).putExtra(WA.EXTRA_URL, info.getPageUrl()));
            activity.handler.post(new ActivityCloseTaskAlt(activity));
            return;
        }
        View button = activity.findViewById(CoverLayer.BUTTON_ID);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(info.getName())
                .setMessage("下载 " + info.getName() + "？")
                .setPositiveButton("下载", new ConfirmClickListener(this, button, info))
                .setNegativeButton("取消", new CancelClickListener(this))
                .show();
    }

    void onDialogClosed() {
        dialog = null;
    }

    /** Downloads the ad's app; the button stays off while it does. */
    void handleConfirm(View view, AdInfo info) {
        view.setEnabled(false);
        DownloadManager.getInstance().startDownload(activity, new AdItem(info), new DownloadCallbackImpl(activity, info));
    }
}
