/*
 * The SDK as a host app uses it, under Robolectric, which plays Android: the app's calls and no
 * more. Start the stand-in ad server first (java stubs/com/lorvinex/stubs/AdServer.java); when
 * none is running, this starts it itself on its default address.
 * Run: mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.lorvinex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorvinex.adweb.MS;
import com.lorvinex.adweb.Manager;
import com.lorvinex.coverad.CoverAdComponent;
import com.lorvinex.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        try {
            AdServer.start(8765);
        } catch (BindException e) {
            System.out.println("Using the stand-in that is running on 127.0.0.1:8765");
        }

        // The app starts: push ads.
        Manager.getInit().receiveDpMessage(app, "exampleappkey", "1.0", "examplechannel");
        letAndroidRun(8);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }

        // The cover-screen ad.
        CoverAdComponent.init(app, "exampleappkey");
        System.out.println("showAd: " + CoverAdComponent.showAd(app));
        letAndroidRun(3);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("Activity started: " + started.getComponent().getClassName());
        }
        CoverAdComponent.destory(app);
    }

    /** Delivers broadcasts, starts the started services and runs the clock for this many seconds. */
    private void letAndroidRun(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                System.out.println("Service started: " + service.getComponent().getClassName());
                Robolectric.buildService(MS.class, service).create().startCommand(0, 1);
            }
        }
    }
}
