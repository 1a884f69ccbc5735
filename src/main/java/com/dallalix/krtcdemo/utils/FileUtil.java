/*
 * Picks the app's storage root, preferring the external files directory when storage is mounted,
 * otherwise internal files. It also trims a folder by deleting files until their total size fits a
 * limit.
 */
package com.dallalix.krtcdemo.utils;

import android.os.Environment;

import com.dallalix.krtcdemo.BaseApp;

import java.io.File;

public class FileUtil {
    public static String providePath(String namespace) {
        return getRootPath() + File.separator + namespace;
    }

    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = BaseApp.instance().getExternalFilesDir(null);
            if (dir == null) {
                dir = BaseApp.instance().getFilesDir();
            }
            return dir.getAbsolutePath();
        } else {
            return BaseApp.instance().getFilesDir().getAbsolutePath();
        }
    }

    public static void ensureFolderSize(File directory, long maxSize) {
        File[] files = directory.listFiles();
        // An unreadable or empty directory returns at once.
        if (files == null || files.length == 0) {
            return;
        }

        long directorySize = 0L;
        for (File file : files) {
            directorySize += file.length();
        }
        if (directorySize <= maxSize) {
            return;
        }

        // Deletes the first entry listFiles gives, then recounts: with a 5 MB limit and three 2 MB
        // files, one deletion leaves 4 MB. A failed deletion stops the trimming.
        if (files[0].delete()) {
            ensureFolderSize(directory, maxSize);
        }
    }
}
