package com.lorvinex.fwb.core.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The SD card's folders, and the folder that downloads go to. */
public final class StorageUtil {
    private static final StorageUtil INSTANCE = new StorageUtil();
    private File downloadDir;

    private StorageUtil() {
    }

    public static StorageUtil getInstance() {
        return INSTANCE;
    }

    public boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The folder at this path on the SD card, made when missing. */
    public String getDirPath(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir.getPath();
    }

    /** The file's text, or "" when it can't be read. */
    public String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Downloads go to this SD card folder, or to the app's own files with an empty path. */
    public synchronized void setDownloadDir(Context context, String path) {
        downloadDir = path == null || path.isEmpty() ? context.getFilesDir() : new File(getDirPath(path));
    }

    public synchronized File getDownloadDir(Context context) {
        return downloadDir != null ? downloadDir : context.getFilesDir();
    }
}
