/*
 * Robolectric tests build the WA activity from an intent carrying an ad record and the app key
 * "k1". They check the URL it loads, the dialogs it shows, what its JavaScript bridge returns, and
 * which downloads, activities and services it starts. Each test first sets the network type, the
 * external storage state and whether the com.doubao package is installed, all through shadows,
 * because WA reads them while it is being set up. Server request counts are read before an action
 * and compared after it, and await waits for results that arrive off the main thread. drain runs
 * after every test.
 */
package com.lorvinex.fwb;

import static com.lorvinex.TestServer.await;
import static com.lorvinex.TestServer.count;
import static com.lorvinex.TestServer.drain;
import static com.lorvinex.TestServer.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.lorvinex.TestServer;
import com.lorvinex.adweb.AdPrefs;
import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.store.PrefsStore;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.notify.AdTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WATest {
    /**
     * Base URL for files on the test server; every ad page, gprs URL and APK used in these tests
     * is built from it.
     */
    private static final String F = TestServer.SERVER.url() + "/files/";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The JSON id is always adId + 1, so ad 611 has id 612, the value the web-download test
     * expects to be stored. An empty gprs value makes WA load wapurl on a mobile network.
     */
    private static AdInfo ad(int adId, int removable, String gprs) throws Exception {
        return new AdInfo(new JSONObject().put("adid", adId).put("id", adId + 1).put("removable", removable)
                .put("packagename", "com.example.game").put("name", "G").put("wapurl", F + "page.html").put("wapurlgprs", gprs));
    }

    @After
    public void answerRequests() throws Exception {
        drain();
    }

    private WA open(AdInfo ad) {
        // setup() runs create, start and resume, so WA has already chosen its network path and
        // registered its bridge when this returns.
        return Robolectric.buildActivity(WA.class, new Intent(app, WA.class).putExtra("adentity", ad).putExtra("appkey", "k1")).setup().get();
    }

    private void net(int type) {
        // A negative type clears the active network, so WA sees no connection; any other value
        // installs a connected network of that ConnectivityManager type.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void sd(boolean on) {
        ShadowEnvironment.setExternalStorageState(on ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
    }

    private void doubao() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.doubao";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private static WA.LocalMethod js(WA wa) {
        // WA registers the bridge under the name "android", the name a page's script would use.
        return (WA.LocalMethod) shadowOf(wa.webView).getJavascriptInterface("android");
    }

    /**
     * Waits for an activity start, then takes it, checks it is a VIEW intent on an existing file
     * and returns that path. Each call therefore consumes one started activity.
     */
    private String offered() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(new File(i.getData().getPath()).isFile());
        return i.getData().getPath();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling the main looper lets the click handler's work run before the assertions that
        // follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void specialAdOpensPageOnWifiTracksAndReportsOnce() throws Exception {
        net(ConnectivityManager.TYPE_WIFI);
        AdPrefs.setOpenWeb(app, Constants.APP_ID, false);
        // Counts are taken first so the checks below only measure requests made in this test.
        long tracks = count("/track"), reports = count("/openreport");
        AdTracker.getInstance(app).showSpecialAd(ad(601, 0, F + "gprs"), "k1");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Sending the notification's pending intent queues the WA start, and the test builds WA
        // from that same intent, so the extras are the ones AdTracker attached.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Intent i = shadowOf(app).getNextStartedActivity();
        WA wa = Robolectric.buildActivity(WA.class, i).setup().get();
        assertEquals(F + "page.html", shadowOf(wa.webView).getLastLoadedUrl());
        assertTrue(AdPrefs.isOpenWeb(app, Constants.APP_ID, false));
        // The open report is recorded asynchronously; waiting for a stored time for ad 601 ensures
        // it has happened before the report count is checked.
        await(() -> AdPrefs.getJsonLong(app, Constants.APP_ID, Constants.alreadyOpenList, "601", 0) > 0);
        assertEquals(reports + 1, count("/openreport"));
        assertTrue(last("/openreport").contains("\"adid\":\"601\""));
        await(() -> count("/track") == tracks + 1);
        assertTrue(last("/track").contains("\"adid\":601"));
        assertTrue(last("/track").contains("\"event\":16"));
        // Opening ad 601 again adds a second track request but no second open report, because 601
        // is already in the open list.
        open((AdInfo) i.getSerializableExtra("adentity"));
        await(() -> count("/track") == tracks + 2);
        assertEquals(reports + 1, count("/openreport"));
    }

    @Test
    public void mobileLoadsGprsUrlElseWapUrl() throws Exception {
        net(ConnectivityManager.TYPE_MOBILE);
        AdPrefs.setOpenWeb(app, Constants.APP_ID, false);
        // On a mobile network, ad 602 has a gprs URL, so that URL loads; ad 603 has an empty one,
        // so its wapurl loads instead.
        assertEquals(F + "gprs", shadowOf(open(ad(602, 1, F + "gprs")).webView).getLastLoadedUrl());
        assertEquals(F + "page.html", shadowOf(open(ad(603, 1, "")).webView).getLastLoadedUrl());
        // The default of true would make this fail if the flag were missing. The false set above
        // survives, whereas the removable=0 ad in the first test set it to true.
        assertFalse(AdPrefs.isOpenWeb(app, Constants.APP_ID, true));
    }

    @Test
    public void noNetworkDialogOpensSettingsOrCloses() throws Exception {
        net(-1);
        long reports = count("/openreport");
        WA wa = open(ad(604, 0, ""));
        // Without a network WA creates no WebView and shows a dialog instead.
        assertNull(wa.webView);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button opens wireless settings and keeps the activity open. The negative
        // button then finishes it, and no open report is sent either way.
        click(d, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(wa.isFinishing());
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(wa.isFinishing());
        assertEquals(reports, count("/openreport"));
    }

    @Test
    public void bridgeAnswersAndCloses() throws Exception {
        // A fixed ANDROID_ID gives getDeviceId a known value to return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        WA wa = open(ad(605, 1, ""));
        WA.LocalMethod js = js(wa);
        assertEquals("4.6", js.getAdSdkVersion());
        assertEquals("k1", js.getAppkey());
        assertEquals("dev9", js.getDeviceId());
        assertFalse(js.isInstall("com.doubao"));
        doubao();
        assertTrue(js.isInstall("com.doubao"));
        js.closeWindow();
        assertTrue(wa.isFinishing());
    }

    @Test
    public void downloadApkSavesToFolderAndOffersInstall() throws Exception {
        sd(true);
        WA wa = open(ad(606, 1, ""));
        // With storage mounted, the file is saved under apkCacheDir, and the length check expects
        // all 60 bytes of the served file.
        js(wa).downloadApk(7, "", "A", F + "app.apk");
        String p = offered();
        assertTrue(p.endsWith(Constants.apkCacheDir + "/app.apk"));
        assertEquals(60, new File(p).length());
        // With storage removed, the overload that also takes a package name saves cover.apk under
        // the app's files directory.
        sd(false);
        js(wa).downloadApk(7, "", "A", F + "cover.apk", "com.example.game");
        assertEquals(new File(app.getFilesDir(), "cover.apk").getPath(), offered());
    }

    @Test
    public void byDouWithDoubaoStartsItsServiceAndKeepsAdIdOnce() throws Exception {
        sd(true);
        doubao();
        WA wa = open(ad(607, 1, ""));
        // With storage mounted and com.doubao installed, WA does not download anything itself. It
        // starts the DownloadService action, passing the URL, package, icon, name and a sendJson
        // body that carries adid 9 and the app key.
        js(wa).downloadApkByDou(9, "ic", "A", F + "app.apk", "com.x", F + "cover.apk");
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals("com.doubao.download.DownloadService", s.getAction());
        assertEquals(F + "app.apk", s.getStringExtra("fileUrl"));
        assertEquals("com.x", s.getStringExtra("packageName"));
        assertEquals("ic", s.getStringExtra("iconUrl"));
        assertEquals("A", s.getStringExtra("fileName"));
        JSONObject send = new JSONObject(s.getStringExtra("sendJson"));
        assertEquals(9, send.getJSONArray("downCount").getJSONObject(0).getInt("adid"));
        assertEquals("k1", send.getString("appkey"));
        // The ad id is saved under the prefs name plus "_" plus the package, and is read back with
        // the cipher key.
        assertEquals(9, PrefsStore.getInt(app, Constants.PREFS_NAME, Constants.PREFS_NAME + "_com.x", 0, Constants.CIPHER_KEY));
        // A second request for the same package still starts the service, but without sendJson, so
        // the download count for ad 9 is sent only once.
        js(wa).downloadApkByDou(9, "ic", "A", F + "app.apk", "com.x", F + "cover.apk");
        assertFalse(shadowOf(app).getNextStartedService().hasExtra("sendJson"));
    }

    @Test
    public void byDouWithoutSdCardDownloadsPlainly() throws Exception {
        sd(false);
        doubao();
        // Without storage, the service is skipped even though com.doubao is installed, and the APK
        // is downloaded and offered directly.
        js(open(ad(608, 1, ""))).downloadApkByDou(9, "", "A", F + "app.apk", "com.x", F + "cover.apk");
        assertTrue(offered().endsWith("/app.apk"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void byDouDialogSavesRecordAndFetchesDoubaoOrDownloadsDirectly() throws Exception {
        sd(true);
        // The record file WA writes when the dialog's negative button is pressed.
        File list = new File(Environment.getExternalStorageDirectory(), "dou/info/init_download.txt");
        WA.LocalMethod js = js(open(ad(609, 1, "")));
        // com.doubao is not installed here, so a dialog appears instead of a service start.
        js.downloadApkByDou(9, "ic", "A", F + "app.apk", "com.x", F + "cover.apk");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button stores a JSON array record with the package and APK URL, then
        // downloads cover.apk.
        click(d, AlertDialog.BUTTON_NEGATIVE);
        JSONObject rec = new JSONArray(Files.readString(list.toPath())).getJSONObject(0);
        assertEquals("com.x", rec.getString("packageName"));
        assertEquals(F + "app.apk", rec.getString("apkUrl"));
        assertTrue(offered().endsWith("/cover.apk"));
        // After the file is overwritten with text that is not a JSON array, the next negative
        // click deletes it instead of appending, and a download is still offered.
        Files.writeString(list.toPath(), "x");
        click(d, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(list.exists());
        offered();
        // The positive button downloads the ad's own APK directly.
        click(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(offered().endsWith("/app.apk"));
    }

    @Test
    public void webDownloadUsesDoubaoServiceOrPlainDownloadThenCloses() throws Exception {
        sd(true);
        WA wa = open(ad(610, 1, ""));
        // Without com.doubao, a web download falls back to a plain download, and the activity then
        // finishes.
        shadowOf(wa.webView).getDownloadListener().onDownloadStart(F + "app.apk", "", "", "", 60);
        assertTrue(offered().endsWith("/app.apk"));
        assertTrue(wa.isFinishing());
        doubao();
        wa = open(ad(611, 1, ""));
        shadowOf(wa.webView).getDownloadListener().onDownloadStart(F + "app.apk", "", "", "", 60);
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(F + "app.apk", s.getStringExtra("fileUrl"));
        // With com.doubao, the service starts and the stored number for com.example.game is 612.
        // That is ad 611's id field (611 + 1), not its adid.
        assertEquals(612, PrefsStore.getInt(app, Constants.PREFS_NAME, Constants.PREFS_NAME + "_com.example.game", 0, Constants.CIPHER_KEY));
        assertTrue(wa.isFinishing());
    }

    @Test
    public void linksOffTheAdSiteOpenInBrowser() throws Exception {
        WA wa = open(ad(613, 1, ""));
        WebViewClient client = shadowOf(wa.webView).getWebViewClient();
        // Links on the ad's own server stay in the WebView (false); a link to another host is
        // handed to an activity (true).
        assertFalse(client.shouldOverrideUrlLoading(wa.webView, F + "next.html"));
        assertTrue(client.shouldOverrideUrlLoading(wa.webView, "https://other.example/x"));
        assertEquals("https://other.example/x", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backKeyGoesBackOrCloses() throws Exception {
        WA wa = open(ad(612, 1, ""));
        // When there is history, back consumes the key and calls goBack once; when there is none,
        // the activity finishes.
        shadowOf(wa.webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(wa.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(wa.webView).getGoBackInvocations());
        assertFalse(wa.isFinishing());
        shadowOf(wa.webView).setCanGoBack(false);
        wa.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(wa.isFinishing());
    }
}
