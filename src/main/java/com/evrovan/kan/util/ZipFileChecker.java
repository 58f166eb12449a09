/*
 * Treats a path as a valid zip when java.util.zip.ZipFile can open it. Null or empty paths and any
 * failure to open give false.
 */
package com.evrovan.kan.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipFileChecker {

    public static boolean isValidZip(String path){
        if (!TextUtils.isEmpty(path)) {
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(path);
                // The true result is fixed before the finally block runs, which still closes the
                // file; an error while closing is ignored.
                return true;
            } catch (ZipException e) {
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return false;
    }
}
