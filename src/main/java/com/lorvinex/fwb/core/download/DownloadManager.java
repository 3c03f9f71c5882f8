/*
 * Downloads files over HTTP one at a time on a single background thread and hands results back on
 * the main thread. startDownload records the task in the DOWNLOAD_TASK_PREFS store first, fires
 * onStart, then fetches the file. The store entry is removed only once the file arrives whole, so
 * failed tasks stay there for enqueue to start again. install is static, so a callback can open
 * the installer without an instance.
 */
package com.lorvinex.fwb.core.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.core.storage.StorageUtil;
import com.lorvinex.fwb.core.store.DownloadTaskStore;
import com.lorvinex.fwb.model.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into StorageUtil's download folder, one at a time. A task is kept in
 * DOWNLOAD_TASK_PREFS until its file is complete.
 */
public final class DownloadManager {
    private static DownloadManager instance;
    /**
     * With a single thread, a second startDownload waits until the first fetch ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** Opens the system's installer for a downloaded APK. */
    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** Starts a cached task again, with no one to tell but the installer. */
    public void enqueue(Context context, DownloadTask task) {
        startDownload(context, task, packageName -> {
        });
    }

    public void startDownload(Context context, final DownloadTask task, final DownloadCallback callback) {
        // The application context is kept because the callback runs later, after the caller may be
        // gone.
        final Context app = context.getApplicationContext();
        DownloadTaskStore.put(app, Constants.DOWNLOAD_TASK_PREFS, task);
        String name = Uri.parse(task.getUrl()).getLastPathSegment();
        final File file = new File(StorageUtil.getInstance().getDownloadDir(app), name != null ? name : task.getId() + ".apk");
        callback.onStart(task, file.getPath());
        executor.execute(() -> {
            boolean completed = fetch(task.getUrl(), file);
            // On the main thread the store entry is removed before onFinish runs, so a callback
            // that reads the store finds the finished task gone; callBack follows only on success.
            mainHandler.post(() -> {
                if (completed) {
                    DownloadTaskStore.remove(app, Constants.DOWNLOAD_TASK_PREFS, task);
                }
                callback.onFinish(app, task, file.getPath(), completed);
                if (completed) {
                    callback.callBack(task.getPackageName());
                }
            });
        });
    }

    private static boolean fetch(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                // Any status other than 200, including redirects, counts as failure, and nothing
                // has been written to the file yet.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream; a zero-length read would also end
                    // the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // A partially written file is deleted, so no truncated APK is left in the download
            // folder.
            file.delete();
            return false;
        }
    }
}
