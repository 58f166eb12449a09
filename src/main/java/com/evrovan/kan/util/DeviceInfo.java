/*
 * Static lookups of the app version, device identifiers, screen size and installed packages; each
 * reads a platform service on every call and caches nothing. Failures become fallback values
 * rather than exceptions: "" or 0 for the version, null for identifiers, and false for an absent
 * package.
 */
package com.evrovan.kan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备及应用信息工具类. The values are gathered into constants.DeviceInfo at app start.
 */
public class DeviceInfo {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Null when the phone-state permission is not granted.
     */
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        // The application context is used, so the Wi-Fi service lookup is not tied to whatever
        // activity was passed in.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // A null connection info gives null rather than a crash.
        return wifiInfo == null ? null : wifiInfo.getMacAddress();
    }

    /**
     * Width, separator, height, in pixels: "1080*1920".
     */
    public static String getResolution(Context context, String separator) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The metrics follow the current orientation, so a landscape phone reports "1920*1080".
        return metrics.widthPixels + separator + metrics.heightPixels;
    }

    public static String getSdkVersion(int sdkInt) {
        // Only formats the level it is given, for example 35 becomes "35"; it never reads Build
        // itself.
        return String.valueOf(sdkInt);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Success of the lookup is the answer: the returned info is discarded, and a missing
            // package surfaces as NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
