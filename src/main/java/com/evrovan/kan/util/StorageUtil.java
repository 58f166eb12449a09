/*
 * Helpers for the primary external storage: its path, which always ends in a separator, and
 * whether it is mounted.
 */
package com.evrovan.kan.util;

import android.os.Environment;

import java.io.File;

/**
 * 存储相关工具类
 *
 */
public class StorageUtil {
    /**
     * 获取SDCard路径
     */
    public static String getExternalStoragePath() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // Appends the separator only when it is missing, e.g. "/sdcard" becomes "/sdcard/", while
        // "/sdcard/" stays as it is.
        if (!path.substring(path.length() - 1).equals(File.separator)) {
            path += File.separator;
        }
        return path;
    }

    /**
     * sdcard是否挂载上了
     */
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }
}
