package com.lorvinex.coverad;

import java.util.TimerTask;

/**
 * 在UI线程执行刷新任务
 */
final class UiThreadTimerTask extends TimerTask {

    final AdDialogController controller;

    UiThreadTimerTask(AdDialogController adDialogController) {
        controller = adDialogController;
    }

    @Override
    public final void run() {
        controller.activity.runOnUiThread(new RefreshTask(this));
    }
}
