/*
 * Reports whether external storage is mounted, and how much free space the external and internal
 * data volumes hold, in whole megabytes.
 */
package com.galnovik.Bokeh.Utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageCheck {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableExternalMemorySizeMB() {
        return availableMB(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getAvailableInternalMemorySizeMB() {
        return availableMB(Environment.getDataDirectory().getPath());
    }

    private static long availableMB(String path) {
        StatFs stat = new StatFs(path);
        // Free blocks times block size, rounded down to megabytes: 5000 blocks of 4096 bytes give
        // 20480000 bytes, which is 19 MB.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
    }
}
