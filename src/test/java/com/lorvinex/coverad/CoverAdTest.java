/*
 * Tests the cover ad component against the stub server's cover.json: init's argument checks, the
 * return codes of showAd as the list is fetched, cached, expired or empty, parsing, closing and
 * release, display at screen-on and the package receiver SR. It then drives the SA activity
 * itself, checking its countdown, fling, confirm dialog, download, notification and install
 * intent, and the WA page it opens for a page ad. Index 0 of the list is ad 301.
 */
package com.lorvinex.coverad;

import static com.lorvinex.TestServer.SERVER;
import static com.lorvinex.TestServer.await;
import static com.lorvinex.TestServer.count;
import static com.lorvinex.TestServer.drain;
import static com.lorvinex.TestServer.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorvinex.coverad.common.prefs.PrefsStore;
import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.coverad.model.AdInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoverAdTest {
    private static final String KEY = "coverkey01";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void destroy() throws Exception {
        // Release comes first so that no SA stays open; the list answer is restored because some
        // tests replace it.
        CoverAdComponent.destory(app);
        flush();
        SERVER.answer("/cover/list", list());
    }

    private static String list() throws Exception {
        return Files.readString(Paths.get("stubs/data/cover.json"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the requests queued so far, and those that their answers queue. */
    private static void flush() {
        drain();
        drain();
    }

    /**
     * The start follows an asynchronous list fetch, so this polls before popping it.
     */
    private Intent started() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static int adOf(Intent intent) {
        return ((AdInfo) intent.getSerializableExtra(SA.EXTRA_AD)).getAdId();
    }

    private void installed(String pkg) throws Exception {
        new SR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        // SR does its work on a PackageInstallThread; joining every such thread makes that work
        // finish before the test asserts.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof PackageInstallThread) {
                t.join();
            }
        }
    }

    private ActivityController<SA> build(int index, String notifyKeep) throws Exception {
        // The {server} placeholder becomes the stub URL, and notifykeep is set as a string on the
        // chosen ad before it is passed as EXTRA_AD.
        JSONObject ad = new JSONObject(list().replace("{server}", SERVER.url())).getJSONArray("ads")
                .getJSONObject(index).put("notifykeep", notifyKeep);
        return Robolectric.buildActivity(SA.class, new Intent(app, SA.class).putExtra(SA.EXTRA_AD, AdInfo.fromJson(ad)));
    }

    private SA sa(int index, String notifyKeep) throws Exception {
        return build(index, notifyKeep).setup().get();
    }

    private static ViewGroup layer(SA sa) {
        // The button's parent is the layer whose first child is the countdown text.
        return (ViewGroup) sa.findViewById(CoverLayer.BUTTON_ID).getParent();
    }

    private static void fling(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, then 300 and 600 within 20 ms, makes a fast downward swipe; the idle runs
        // what the swipe posts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        idle();
    }

    @Test
    public void initChecksItsArguments() {
        assertEquals("context is null", assertThrows(IllegalArgumentException.class,
                () -> CoverAdComponent.init(null, KEY)).getMessage());
        // A null key, seven characters, and seven characters wrapped in spaces are all rejected;
        // KEY has ten.
        for (String key : new String[] {null, "1234567", " 1234567 "}) {
            assertEquals("appkey is error", assertThrows(IllegalArgumentException.class,
                    () -> CoverAdComponent.init(app, key)).getMessage());
        }
        CoverAdComponent first = CoverAdComponent.init(app, KEY);
        // Once initialised, init returns the same instance without checking its arguments.
        assertSame(first, CoverAdComponent.init(null, null));
    }

    @Test
    public void showAdFetchesTheListThenShowsEachAdInTurn() {
        // Before init showAd returns 1; the first call after it returns 2 while the list is
        // fetched and its first ad started, and later calls return 0 as the cached list alternates
        // 301 and 302, with a single list request throughout.
        assertEquals(1, CoverAdComponent.showAd(app));
        CoverAdComponent.init(app, KEY);
        long lists = count("/cover/list");
        assertEquals(2, CoverAdComponent.showAd(app));
        assertEquals(301, adOf(started()));
        assertTrue(last("/cover/list").contains("\"adsdkversion\":\"1.9\""));
        assertEquals(0, CoverAdComponent.showAd(app));
        assertEquals(302, adOf(started()));
        assertEquals(0, CoverAdComponent.showAd(app));
        assertEquals(301, adOf(started()));
        flush();
        assertEquals(lists + 1, count("/cover/list"));
    }

    @Test
    public void showAdRefetchesAnExpiredOrEmptyList() throws Exception {
        // This answer makes each list count as expired, so every showAd also refetches: two
        // requests after the first show, three after the next.
        SERVER.answer("/cover/list", list().replace("600", "0"));
        CoverAdComponent.init(app, KEY);
        long lists = count("/cover/list");
        CoverAdComponent.showAd(app);
        started();
        flush();
        assertEquals(lists + 2, count("/cover/list"));
        assertEquals(0, CoverAdComponent.showAd(app));
        flush();
        assertEquals(lists + 3, count("/cover/list"));
        CoverAdComponent.destory(app);
        shadowOf(app).clearNextStartedActivities();
        // An empty list makes showAd return 2 and fetch again on each call while starting nothing.
        SERVER.answer("/cover/list", "{\"ads\":[]}");
        CoverAdComponent.init(app, KEY);
        for (long i = 4; i < 6; i++) {
            assertEquals(2, CoverAdComponent.showAd(app));
            flush();
            assertEquals(lists + i, count("/cover/list"));
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showAdWaitsWithoutNetworkAndFailsWithoutSa() {
        CoverAdComponent.init(app, KEY);
        long lists = count("/cover/list");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // Without a network showAd still returns 2 but makes no request.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(2, CoverAdComponent.showAd(app));
        flush();
        assertEquals(lists, count("/cover/list"));
        shadowOf(cm).setActiveNetworkInfo(on);
        CoverAdComponent.showAd(app);
        started();
        shadowOf(app).checkActivities(true);
        // With SA removed and activity checks on, the start fails and showAd returns 4.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, SA.class));
        assertEquals(4, CoverAdComponent.showAd(app));
    }

    @Test
    public void parseAdsSkipsAdsWithoutAdvertiserAndDropsABadBatch() throws Exception {
        String ok = "{adid:3,advertiserid:5}";
        // Ads with advertiserid 0 or -1 are skipped, while one entry without adid, or one that is
        // not an object, makes the whole batch null.
        assertEquals(3, ((AdInfo) CoverAdComponent.parseAds(new JSONArray(
                "[{adid:1,advertiserid:0},{adid:2,advertiserid:-1}," + ok + "]")).get(0)).getAdId());
        assertNull(CoverAdComponent.parseAds(new JSONArray("[" + ok + ",{advertiserid:5}]")));
        assertNull(CoverAdComponent.parseAds(new JSONArray("[" + ok + ",1]")));
    }

    @Test
    public void closeFinishesSaAndDestoryReleases() throws Exception {
        CoverAdComponent.init(app, KEY);
        SA sa = sa(0, "false");
        CoverAdComponent.close(app);
        idle();
        // close finishes the open SA; destory does too and puts showAd back to 1 until the next
        // init, after which it gives 2 again.
        assertTrue(sa.isFinishing());
        sa = sa(0, "false");
        CoverAdComponent.destory(app);
        idle();
        assertTrue(sa.isFinishing());
        assertEquals(1, CoverAdComponent.showAd(app));
        CoverAdComponent.init(app, KEY);
        assertEquals(2, CoverAdComponent.showAd(app));
    }

    @Test
    public void screenOnShowsAnAdWhileSet() {
        CoverAdComponent.init(app, KEY);
        CoverAdComponent.setShowAtScreenOn(true);
        // The setting is stored in prefs and so survives destory and a new init.
        assertTrue(PrefsStore.getBoolean(app, CoverScreenConfig.dpCoverKey, CoverScreenConfig.showOnUserKey, false));
        CoverAdComponent.destory(app);
        CoverAdComponent.init(app, KEY);
        CoverAdComponent.showAd(app);
        started();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // A screen-on broadcast shows the next ad, 302, only while the setting is on.
        assertEquals(302, adOf(shadowOf(app).getNextStartedActivity()));
        CoverAdComponent.setShowAtScreenOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installOfAPackageDropsItsAdsWithoutReportUnlessDownloaded() throws Exception {
        CoverAdComponent.init(app, KEY);
        CoverAdComponent.showAd(app);
        started();
        long installs = count("/cover/install");
        // Installing com.example.page drops its ad from the rotation, so 301 comes next instead of
        // 302, and no /cover/install report is made.
        installed("com.example.page");
        CoverAdComponent.showAd(app);
        assertEquals(301, adOf(started()));
        flush();
        assertEquals(installs, count("/cover/install"));
    }

    @Test
    public void saFadesInThenAFlingCloses() throws Exception {
        ActivityController<SA> controller = build(0, "false").create();
        SA sa = controller.get();
        TextView countdown = (TextView) layer(sa).getChildAt(0);
        // Before start and resume the countdown stays invisible and a fling is ignored; a second
        // after becoming visible it shows, and a fling finishes SA.
        assertEquals(View.INVISIBLE, countdown.getVisibility());
        fling(layer(sa));
        assertFalse(sa.isFinishing());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        fling(layer(sa));
        assertTrue(sa.isFinishing());
    }

    @Test
    public void saReportsTheShowAndClosesAfterCountdown() throws Exception {
        long shows = count("/cover/show");
        SA sa = sa(0, "false");
        TextView countdown = (TextView) layer(sa).getChildAt(0);
        // The countdown starts at 5, the show is reported with adid 301, and SA finishes itself
        // with the text at 0.
        assertEquals("5", countdown.getText().toString());
        await(() -> count("/cover/show") > shows);
        assertEquals(301, new JSONObject(last("/cover/show")).getInt("adid"));
        await(sa::isFinishing);
        assertEquals("0", countdown.getText().toString());
    }

    @Test
    public void confirmReportsClickDownloadsNotifiesAndInstalls() throws Exception {
        String[] paths = {"/cover/click", "/cover/downstart", "/cover/downsuccess", "/cover/install"};
        long[] before = new long[4];
        for (int i = 0; i < 4; i++) {
            before[i] = count(paths[i]);
        }
        SA sa = sa(0, "false");
        // Each round clicks the button and confirms; both start an install intent for a file with
        // the stub APK's bytes.
        for (int i = 0; i < 2; i++) {
            sa.findViewById(CoverLayer.BUTTON_ID).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent install = started();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/cover.apk")),
                    Files.readAllBytes(Paths.get(install.getData().getPath())));
        }
        installed("com.example.cover");
        await(() -> count("/cover/install") > before[3]);
        // Two clicks but only one download start and one success: the second round downloads
        // nothing new. Each report carries adid 301.
        long[] want = {2, 1, 1, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(paths[i], before[i] + want[i], count(paths[i]));
            assertEquals(301, new JSONObject(last(paths[i])).getInt("adid"));
        }
        assertEquals("com.example.cover", new JSONObject(last("/cover/install")).getString("packagename"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // After the download a notification with this text is posted; with notifykeep "true" the
        // same flow leaves none.
        assertEquals("下载完成，点击安装", n.extras.getString(Notification.EXTRA_TEXT));
        nm.cancelAll();
        sa = sa(0, "true");
        sa.findViewById(CoverLayer.BUTTON_ID).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelLeavesTheAd() throws Exception {
        long clicks = count("/cover/click");
        SA sa = sa(0, "false");
        sa.findViewById(CoverLayer.BUTTON_ID).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling closes only the dialog: SA stays, no click is reported and nothing starts.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(sa.isFinishing());
        flush();
        assertEquals(clicks, count("/cover/click"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pageAdOpensWaWithLoadProgress() throws Exception {
        SA sa = sa(1, "false");
        // Ad index 1 opens a page: the click finishes SA and starts WA, whose layout holds a
        // progress text and then a WebView.
        sa.findViewById(CoverLayer.BUTTON_ID).performClick();
        idle();
        assertTrue(sa.isFinishing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WA.class.getName(), intent.getComponent().getClassName());
        WA wa = Robolectric.buildActivity(WA.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) wa.findViewById(android.R.id.content)).getChildAt(0);
        TextView tip = (TextView) layout.getChildAt(0);
        WebView web = (WebView) layout.getChildAt(1);
        assertEquals(SERVER.url() + "/files/page.html", shadowOf(web).getLastLoadedUrl());
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // Progress 42 shows in the tip text; at 100 the tip is hidden.
        client.onProgressChanged(web, 42);
        assertEquals("已加载 >> 42%", tip.getText().toString());
        client.onProgressChanged(web, 100);
        assertEquals(View.GONE, tip.getVisibility());
    }
}
