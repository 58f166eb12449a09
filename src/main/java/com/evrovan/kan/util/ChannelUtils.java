/*
 * Reads the distribution channel string from manifest meta-data and falls back to "", so callers
 * never get null.
 */
package com.evrovan.kan.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号, read from the application meta-data UMENG_CHANNEL in the manifest.
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString with a default also returns "" when the key is absent, so a
            // manifest without the entry yields "".
            return info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
