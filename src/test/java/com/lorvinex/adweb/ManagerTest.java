/*
 * Calls Manager's init entry with a fixed app key, version and channel and counts the /init
 * requests it makes, checking the permission stop, the delayed ad, the special ad type, the fetch
 * gates and the one-time client report.
 */
package com.lorvinex.adweb;

import static com.lorvinex.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lorvinex.fwb.WA;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.store.PrefsStore;
import com.lorvinex.fwb.model.AdInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.*;
import org.robolectric.shadows.ShadowLog;

public class ManagerTest extends Base {
    private long inits(boolean broadcast) throws Exception {
        long before = count("/init");
        Manager.getInit().receiveDpMessage(app, "key1", "1.0", "c1", true, broadcast);
        drain();
        // Gives 0 when a gate stopped the fetch and 1 when one was made.
        return count("/init") - before;
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void missingPermissionStopsAll() throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Keeping only the first five requested permissions drops WRITE_EXTERNAL_STORAGE, which
        // the first Error log names; no /init is made and no broadcast is sent.
        info.requestedPermissions = Arrays.copyOf(info.requestedPermissions, 5);
        assertEquals(0, inits(true));
        assertTrue(ShadowLog.getLogsForTag("Error").get(0).msg.endsWith("WRITE_EXTERNAL_STORAGE"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void fetchesAndShowsAdLater() throws Exception {
        long sends = count("/sendreport");
        assertEquals(1, inits(false));
        assertEquals("c1", AdPrefs.getString(app, ""));
        assertTrue(last("/init").startsWith("{\"appkey\":\"key1\",\"channel\":\"c1\",\"version\":\"1.0\""));
        // The ad appears five seconds after the answer: none at four, one at five, counted as one
        // send.
        idle(4);
        assertEquals(0, notes().size());
        idle(1);
        assertEquals(1, notes().size());
        assertEquals(1, AdPrefs.getSendCount(app, P, 0));
        await(() -> count("/sendreport") > sends);
        assertTrue(last("/sendreport").startsWith("{\"channel\":\"c1\",\"count\":1,"));
    }

    @Test
    public void specialAdAndNonRemovable() throws Exception {
        // Ad type 8 makes the notification open WA with the ad and the app key, and clears the web
        // flag.
        init("\"adtype\": 8", "\"removable\": 0");
        inits(false);
        idle(5);
        Intent intent = shadowOf(notes().get(0).contentIntent).getSavedIntent();
        assertEquals(WA.class.getName(), intent.getComponent().getClassName());
        assertEquals(101, ((AdInfo) intent.getSerializableExtra("adentity")).getAdId());
        assertEquals("c1", intent.getStringExtra("appkey"));
        assertFalse(AdPrefs.isOpenWeb(app, P, true));
    }

    @Test
    public void frontInstalledOrFailedShowNothing() throws Exception {
        init("\"pushfront\": 1");
        assertEquals(1, inits(false));
        // reset() mid-test restores the unmodified /init answer; the last time is zeroed before
        // each further fetch so that the interval gate lets it through.
        reset();
        install("com.example.game");
        AdPrefs.setLastTime(app, P, 0);
        assertEquals(1, inits(false));
        SERVER.fail("/init", true);
        AdPrefs.setLastTime(app, P, 0);
        assertEquals(1, inits(false));
        idle(6);
        assertEquals(0, notes().size());
    }

    @Test
    public void fetchGatesAndDailyReset() throws Exception {
        install("com.example.game");
        AdPrefs.setWeekTime(app, P, at(7, 0) / 1000);
        AdPrefs.setSendCount(app, P, 2);
        // Today's week time with two sends made blocks the fetch; a zero week time starts a new
        // day and fetches; an immediate repeat is blocked by the interval.
        assertEquals(0, inits(false));
        AdPrefs.setWeekTime(app, P, 0);
        assertEquals(1, inits(false));
        assertEquals(0, inits(false));
        AdPrefs.setLastTime(app, P, 0);
        AdPrefs.setOpenWeb(app, P, false);
        assertEquals(0, inits(false));
        // All-push set to 1 lets the fetch through despite the cleared web flag; no network still
        // blocks it.
        AdPrefs.setAllPush(app, P, 1);
        assertEquals(1, inits(false));
        AdPrefs.setLastTime(app, P, 0);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(0, inits(false));
    }

    @Test
    public void broadcastAndClientReport() throws Exception {
        SERVER.fail("/clientinfo", true);
        long reports = count("/clientinfo");
        inits(true);
        String flag = P + "_" + Constants.KEY_REPORT_CLIENT;
        // A failed client report leaves this flag set, and the broadcast starts MS with the app
        // key; the next success clears it and later calls send no more, so two reports in all.
        assertTrue(PrefsStore.getBoolean(app, P, flag, false, M));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MS.class.getName(), started.getComponent().getClassName());
        assertEquals("key1", started.getStringExtra("appkey"));
        SERVER.fail("/clientinfo", false);
        inits(false);
        assertFalse(PrefsStore.getBoolean(app, P, flag, true, M));
        inits(false);
        assertEquals(reports + 2, count("/clientinfo"));
    }

    @Test
    public void timeByString() {
        // "08:30" becomes today at 08:30 in local milliseconds.
        assertEquals(at(8, 30), Manager.getTimeByString("08:30"));
    }
}
