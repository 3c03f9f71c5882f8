package com.lorvinex.adweb;

import static com.lorvinex.TestServer.await;
import static com.lorvinex.TestServer.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorvinex.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstCallFetchesAndShowsOneAd() {
        long inits = count("/init");
        Manager.getInit().receiveDpMessage(app, "appkey0001", "1.0", "channel1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals(inits + 1, count("/init"));
    }
}
