/*
 * Exercises the MR receiver: a click on an ad notification opens its page and reports once, a
 * connectivity broadcast starts MS, which fetches the cached download task, and a package install
 * drops that task, launches the app and reports install counts, keeping a failed report to resend
 * with the next one. Each helper ends by draining the stub server, so reports are counted before
 * asserting.
 */
package com.lorvinex.adweb;

import static com.lorvinex.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.*;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.store.*;
import com.lorvinex.fwb.model.*;
import com.lorvinex.fwb.util.notify.AdTracker;

import org.json.JSONObject;
import org.junit.*;

public class MRTest extends Base {
    private static final String PKG = "com.example.game";

    /**
     * Caches one download task for PKG whose file is the stub's app.apk; the returned prefs let a
     * test watch MS consume it.
     */
    private SharedPreferences cacheTask() {
        DownloadTaskStore.put(app, Constants.DOWNLOAD_TASK_PREFS,
                new DownloadTask(1, PKG, "", "Game", SERVED + "/files/app.apk", 1, false));
        return app.getSharedPreferences(Constants.DOWNLOAD_TASK_PREFS, 0);
    }

    private Intent settle() throws Exception {
        drain();
        return shadowOf(app).getNextStartedService();
    }

    private void added(String pkg) throws Exception {
        new MR().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        settle();
    }

    /**
     * Returns the service started in reply, or null when none was.
     */
    private Intent netChange() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return settle();
    }

    @Test
    public void clickOpensUrlAndReportsOnce() throws Exception {
        AdInfo ad = new AdInfo(new JSONObject("{adid:101,removable:0,name:G,wapurl:'http://127.0.0.1/p'}"));
        AdTracker.getInstance(app).showAd(ad, "c1");
        PendingIntent click = notes().get(0).contentIntent;
        // Cleared here so that the assertion after the click shows the click sets it again.
        AdPrefs.setOpenWeb(app, P, false);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/p")), new ResolveInfo());
        // With resolve info added for the page's VIEW intent and activity checks on, the start
        // succeeds only for a resolvable intent.
        shadowOf(app).checkActivities(true);
        long clicks = count("/adcpm");
        click.send();
        settle();
        assertEquals("http://127.0.0.1/p", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(last("/track").startsWith("{\"adid\":101,\"appkey\":\"c1\",\"event\":16,"));
        assertTrue(last("/adcpm").startsWith("{\"adid\":\"101\","));
        assertTrue(AdPrefs.isOpenWeb(app, P, false));
        // A second click on the same notification adds no /adcpm report: the count grows by one
        // over both clicks.
        click.send();
        settle();
        assertEquals(clicks + 1, count("/adcpm"));
    }

    @Test
    public void networkStartsMsAndRequeues() throws Exception {
        long gets = count("/files/app.apk");
        SharedPreferences tasks = cacheTask();
        Intent started = netChange();
        assertEquals(MS.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("changenet", -1));
        // MS fetches and drops the task asynchronously, so the test polls; exactly one GET of the
        // file follows.
        await(() -> tasks.getAll().isEmpty());
        assertEquals(gets + 1, count("/files/app.apk"));
        // A disabled flag of "1", or no active network, makes the broadcast start nothing.
        PrefsStore.putString(app, P, Constants.KEY_DISABLED, "1", M);
        assertNull(netChange());
        PrefsStore.putString(app, P, Constants.KEY_DISABLED, "0", M);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(netChange());
    }

    @Test
    public void packageAddedReportsAndLaunches() throws Exception {
        SharedPreferences tasks = cacheTask();
        AdPrefs.setKeyedInt(app, Constants.APP_ID, PKG, 101);
        PrefsStore.putString(app, P, Constants.KEY_CHANNEL, "c1", M);
        ComponentName main = new ComponentName(PKG, PKG + ".A");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The first install report fails, so its entry must be kept and sent again with the next
        // install's entry.
        SERVER.fail("/installcount", true);
        long reports = count("/installcount");
        added(PKG);
        assertNull(DownloadTaskStore.parse(tasks.getString(PKG, null)));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(last("/track").startsWith("{\"adid\":101,\"event\":32,"));
        String first = "{\"installCount\":[{\"adid\":101,\"packageName\":\"" + PKG + "\"}";
        assertTrue(last("/installcount").startsWith(first + "],\"appkey\":\"c1\","));
        SERVER.fail("/installcount", false);
        added("com.example.other");
        // The second report carries PKG's kept entry plus the new package, whose adid is 0 because
        // no app id was stored for it; success empties the stored list to "[]".
        assertTrue(last("/installcount").startsWith(first + ",{\"adid\":0,\"packageName\":\"com.example.other\"}]"));
        assertEquals("[]", PrefsStore.getString(app, P, Constants.KEY_INSTALL_COUNT, "", M));
        // Installing PKG again, once its task is gone, neither reports nor launches; only two
        // reports were made in all.
        added(PKG);
        assertEquals(reports + 2, count("/installcount"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
