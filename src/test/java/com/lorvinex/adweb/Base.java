/*
 * Sets up the adweb tests on Robolectric: before and after each test, queued requests are
 * answered, /init is served from the unmodified stub file and the failure flags of three paths are
 * cleared, so no test's stub changes reach the next.
 */
package com.lorvinex.adweb;

import static com.lorvinex.TestServer.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.pm.PackageInfo;

import com.lorvinex.TestServer;
import com.lorvinex.fwb.config.Constants;

import java.nio.file.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The adweb tests' shared part: the app, the stand-in's state put back around each test, helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Base {
    static final String P = Constants.PREFS_NAME, M = Constants.CIPHER_KEY, SERVED = SERVER.url();
    final Application app = RuntimeEnvironment.getApplication();

    List<Notification> notes() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Answers /init with init.json, each "key": value given replacing that key's value. */
    void init(String... pairs) throws Exception {
        String json = Files.readString(Paths.get("stubs/data/init.json"));
        for (String pair : pairs) {
            // The key is the text before the first colon; its first value, up to a comma or
            // newline or a one-line bracketed array, is replaced, so "\"pushnum\": 4" turns the
            // first pushnum value into 4.
            json = json.replaceFirst(pair.split(":")[0] + ": (\\[.*]|[^,\\n]*)", pair);
        }
        SERVER.answer("/init", json);
    }

    @Before
    @After
    public void reset() throws Exception {
        // Draining first lets requests left by the previous test get their answers before the stub
        // is reset.
        TestServer.drain();
        init();
        for (String path : new String[] {"/init", "/clientinfo", "/installcount"}) {
            SERVER.fail(path, false);
        }
    }

    /** Today at this time, in milliseconds. */
    long at(int hour, int minute) {
        // Uses the default time zone and today's date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
