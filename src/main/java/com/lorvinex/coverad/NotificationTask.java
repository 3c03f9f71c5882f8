package com.lorvinex.coverad;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;

import com.lorvinex.coverad.common.AdItem;
import com.lorvinex.fwa.common.notification.NotificationBuilder;

import java.io.File;

/**
 * 下载完成后显示点击安装的通知
 */
final class NotificationTask implements Runnable{

    private DownloadCallbackImpl owner;
    private String path;
    private AdItem item;

    NotificationTask(DownloadCallbackImpl mOwner,String mPath,AdItem mItem) {
        super();
        owner = mOwner;
        path = mPath;
        item = mItem;
    }

    public final void run() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)),
                "application/vnd.android.package-archive_acmeads.1.9".replace("_acmeads.1.9", ""));

        NotificationBuilder
                .getInstance(owner.activity.getContext())
                .showNotification(item.getId() + 12345,
                        android.R.drawable.ic_menu_share,
                        item.getName(),
                        item.getName(),
                        "下载完成，点击安装_acmeads.1.9".replace("_acmeads.1.9", ""),
                        intent,
                        Notification.FLAG_AUTO_CANCEL,
                        item.getIcon(), System.currentTimeMillis());
    }
}
