package com.lorvinex.fwa.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Posts the SDK's notifications, all on one channel. */
public final class NotificationBuilder {
    private static final String CHANNEL_ID = "lorvinex_ads";
    private final Context context;
    private final NotificationManager manager;

    private NotificationBuilder(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** A builder over the context's app. */
    public static NotificationBuilder getInstance(Context context) {
        return new NotificationBuilder(context.getApplicationContext());
    }

    /**
     * A click on the notification sends the intent: as a broadcast when it names one of the app's
     * receivers, else as an activity start. The icon URL is not fetched; the small icon stands.
     */
    public void showNotification(int id, int icon, String ticker, String title, String text, Intent intent,
                                 int flags, String iconUrl, long when) {
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pending = isReceiver(intent)
                ? PendingIntent.getBroadcast(context, id, intent, piFlags)
                : PendingIntent.getActivity(context, id, intent, piFlags);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setWhen(when)
                .build();
        notification.flags |= flags;
        manager.notify(id, notification);
    }

    private boolean isReceiver(Intent intent) {
        try {
            return intent.getComponent() != null
                    && context.getPackageManager().getReceiverInfo(intent.getComponent(), 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
