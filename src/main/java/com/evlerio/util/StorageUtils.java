/*
 * Reports on external storage and builds the path of a hidden app data folder on it. A static
 * initializer opens StatFs once on the external storage directory. The byte counts read from that
 * StatFs, so they need it to be non-null. The path helpers check the mount state on every call and
 * return null when storage is not mounted.
 */
package com.evlerio.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {
    /**
     * Stays null if the StatFs constructor threw during class loading. It is built only once, so
     * it describes the storage as it was at that time.
     */
    private static StatFs statFs;
    public static final String insertCardMessage = "Please insert the memory card";

    static {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // StatFs throws when the storage can not be read, e.g. unmounted; statFs then stays null.
        try {
            statFs = new StatFs(absolutePath);
        } catch (IllegalArgumentException e) {
        }
    }

    private static String getRootPath() {
        return Environment.getRootDirectory().getAbsolutePath();
    }

    private static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    private static long getTotalBytes() {
        // Each factor is cast to long before multiplying so large volumes do not overflow int. For
        // example, 1,000,000 blocks of 4096 bytes give 4,096,000,000, which is above
        // Integer.MAX_VALUE.
        return ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
    }

    private static long getAvailableBytes() {
        return ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
    }

    private static String getMountedStoragePath() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return null;
    }

    public static String getAppDataPath() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getMountedStoragePath());
        stringBuilder.append(File.separator);
        stringBuilder.append(".weepay");
        return stringBuilder.toString();
    }

    private static File toMountedFile(String path) {
        if (path == null) {
            return null;
        }
        // An empty path returns null just as an unmounted card does. A File is returned only for a
        // non-empty path while storage is mounted.
        if ("".equals(path) || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return new File(path);
    }

    private static void createAppDataDirectory() {
        // mkdirs also creates any missing parent folders. Its boolean result, false when the
        // folder already exists or cannot be made, is ignored here.
        new File(getAppDataPath()).mkdirs();
    }
}
