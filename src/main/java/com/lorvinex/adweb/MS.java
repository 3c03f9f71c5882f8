package com.lorvinex.adweb;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorvinex.fwb.util.UrlCheck;
import com.lorvinex.fwb.core.util.TimeUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MS extends Service {

    private ScheduledExecutorService executor = null;
    private ScheduledFuture scheduledFuture = null;
    private String appKey = null;
    private PushManager reportTask=null;

    final void scheduleReport(int delaySeconds) {
        new StringBuilder().append("S_下次推送时间   _sdkmark.4.6".replace("_sdkmark.4.6", ""))
                           .append(TimeUtil.format("yyyy-MM-dd HH:mm_sdkmark.4.6".replace("_sdkmark.4.6", ""),
                                                   System.currentTimeMillis() + ((long) (delaySeconds * 1000))));
        if (reportTask == null) {
            reportTask = PushManager.getInstance();
            reportTask.setChannel(appKey);
            reportTask.setContext(this);
            reportTask.setListener(new ServiceHelper(this));
        }
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // Replace any pending schedule with a new one
        if (!(scheduledFuture == null || scheduledFuture.isDone())) {
            scheduledFuture.cancel(true);
        }
        scheduledFuture = executor.scheduleWithFixedDelay(reportTask, delaySeconds, 7200, TimeUnit.SECONDS);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }


    @Override
    public void onStart(Intent intent, int i) {
        super.onStart(intent, i);
        appKey = AdPrefs.getString(this, "");
        if (UrlCheck.isBlocked(appKey)) {
            stopSelf();
        } else if (((intent != null && intent.getIntExtra("changenet_sdkmark.4.6".replace("_sdkmark" +
                                                                                        ".4.6", ""), -1) == 0) ||
                    scheduledFuture == null) || scheduledFuture.isDone()) {
            scheduleReport(60);
        }
    }
}
