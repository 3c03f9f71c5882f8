/*
 * Drives the MS service and PushManager directly and reads the remaining delay of MS's private
 * scheduledFuture to see when it will run next. Before each run, ServiceHelper schedules a
 * 1-second report, so a result of 1 means the run did not reschedule. fetch then drains the /init
 * request the run made, so its answer can set the delay.
 */
package com.lorvinex.adweb;

import static com.lorvinex.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.store.PrefsStore;

import java.lang.reflect.Field;
import java.util.concurrent.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

public class MSTest extends Base {
    private ServiceController<MS> service;

    @After
    public void stop() {
        service.destroy();
    }

    private MS start(String key) {
        PrefsStore.putString(app, P, Constants.KEY_CHANNEL, key, M);
        // The channel key is stored before create because startCommand checks it: a bad key makes
        // MS stop itself.
        service = Robolectric.buildService(MS.class).create().startCommand(0, 1);
        return service.get();
    }

    private long delay() throws Exception {
        Field f = MS.class.getDeclaredField("scheduledFuture");
        f.setAccessible(true);
        // The remaining milliseconds are rounded to whole seconds, so 3599987 ms reads as 3600.
        return Math.round(((ScheduledFuture<?>) f.get(service.get())).getDelay(TimeUnit.MILLISECONDS) / 1000.0);
    }

    /** Runs PushManager as MS's executor would, and gives the delay that it set (1 if none). */
    private long run() throws Exception {
        new ServiceHelper(service.get()).scheduleReport(1);
        PushManager.getInstance().run();
        return delay();
    }

    private long fetch() throws Exception {
        run();
        drain();
        return delay();
    }

    private void open(String start) {
        AdPrefs.setWeekTime(app, P, at(7, 0) / 1000);
        AdPrefs.setLastTime(app, P, System.currentTimeMillis() - 61 * 60000);
        AdPrefs.setSectionDateStart(app, P, start);
        AdPrefs.setSectionDateEnd(app, P, "24:00");
    }

    @Test
    public void startAndServiceHelper() throws Exception {
        assertTrue(shadowOf(start("bad key")).isStoppedBySelf());
        assertFalse(shadowOf(start("c1")).isStoppedBySelf());
        // A good key schedules the first run 60 seconds out; a later start without extras keeps
        // the current delay, while a changenet extra resets it to 60.
        assertEquals(60, delay());
        new ServiceHelper(service.get()).scheduleReport(3600);
        service.startCommand(0, 2);
        assertEquals(3600, delay());
        service.withIntent(new Intent().putExtra("changenet", 0)).startCommand(0, 3);
        assertEquals(60, delay());
        new ServiceHelper(service.get()).stopService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void runResetsDailyAndWaits() throws Exception {
        start("c1");
        AdPrefs.setSendCount(app, P, 2);
        AdPrefs.setOpenWeb(app, P, false);
        AdPrefs.putJsonLong(app, P, Constants.KEY_CLICK_TIMES, "101", 5);
        // Without a week time, the run resets the daily send count, web flag and click times,
        // records now as the last time and waits an hour.
        assertEquals(3600, run());
        assertEquals(0, AdPrefs.getSendCount(app, P, 2));
        assertTrue(AdPrefs.isOpenWeb(app, P, false));
        assertEquals(0, AdPrefs.getJsonLong(app, P, Constants.KEY_CLICK_TIMES, "101", 0));
        assertTrue(System.currentTimeMillis() - AdPrefs.getLastTime(app, P, 0) < 5000);
        AdPrefs.setLastTime(app, P, System.currentTimeMillis() - 25 * 60000 - 30000);
        // A last run 25.5 minutes ago gives a wait of exactly 35 minutes.
        assertEquals(35 * 60, run());
    }

    @Test
    public void runGatesThenShowsAd() throws Exception {
        start("c1");
        // Each gate in turn makes the run wait an hour: a window starting after 24:00, two sends
        // already made today, the web flag cleared.
        open("24:01");
        assertEquals(3600, run());
        open("00:00");
        AdPrefs.setSendCount(app, P, 2);
        assertEquals(3600, run());
        AdPrefs.setSendCount(app, P, 0);
        AdPrefs.setOpenWeb(app, P, false);
        assertEquals(3600, run());
        AdPrefs.setOpenWeb(app, P, true);
        init("\"pushsectiondate\": [\"00:00\", \"24:00\"]");
        long sends = count("/sendreport");
        // With the window served by /init, the run fetches instead of rescheduling; the answer
        // shows one ad, counts one send, stores a num of 3 and sets an hour's wait.
        assertEquals(1, run());
        drain();
        assertEquals(3600, delay());
        assertEquals(1, notes().size());
        assertEquals(1, AdPrefs.getSendCount(app, P, 0));
        assertEquals(3, AdPrefs.getNum(app, P, 0));
        await(() -> count("/sendreport") > sends);
        assertTrue(last("/sendreport").startsWith("{\"channel\":\"c1\",\"count\":1,"));
    }

    @Test
    public void installedOrFailedFetch() throws Exception {
        start("c1");
        install("com.example.game");
        open("00:00");
        assertEquals(3600, fetch());
        SERVER.fail("/init", true);
        open("00:00");
        // An installed package gives an hour, a failed /init ten minutes, and no network no
        // reschedule at all; none of the three shows an ad.
        assertEquals(600, fetch());
        open("00:00");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(1, fetch());
        assertEquals(0, notes().size());
    }

    @Test
    public void configWithoutWindowKeepsTheRest() throws Exception {
        init("\"pushsectiondate\": 0", "\"pushnum\": 4");
        start("c1");
        open("00:00");
        fetch();
        assertEquals(1, notes().size());
        assertEquals(4, AdPrefs.getNum(app, P, 0));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void badWindowTimeGivesDefault() throws Exception {
        start("c1");
        open("00:00");
        AdPrefs.setSectionDateEnd(app, P, "late");
        // The unparsable end time is expected to act as 22:00, so the result depends on the clock
        // when the test runs.
        assertEquals(System.currentTimeMillis() < at(22, 0) ? 1 : 3600, run());
    }

    @Test
    public void serviceRunsAgainTwoHoursLater() throws Exception {
        start("c1");
        open("00:00");
        new ServiceHelper(service.get()).scheduleReport(0);
        // scheduleReport(0) runs MS's task at once on its own thread; the loop polls for up to 10
        // seconds until it sets the next delay, two hours.
        for (int i = 0; i < 500 && delay() <= 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(7200, delay());
    }
}
