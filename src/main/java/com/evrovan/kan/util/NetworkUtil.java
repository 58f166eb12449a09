/*
 * Static connectivity checks against ConnectivityManager. isNetworkConnected scans every network
 * the system reports and returns true if any is connected. isMobileNetwork and isWifiNetwork look
 * only at the active network's type. Each returns false when the manager or the network info it
 * needs is unavailable.
 */
package com.evrovan.kan.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关信息工具类
 *
 */
public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getName();

    /**
     * 是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Any connected network counts, not just the default one, so a connected secondary
        // interface also yields true.
        NetworkInfo[] ni = cm.getAllNetworkInfo();
        if (ni == null) {
            return false;
        }
        for (int i = 0; i < ni.length; i++) {
            if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否移动网络连接
     */
    public static boolean isMobileNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        // Only the active network's type is compared here, not whether it is actually connected.
        NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
        if (netWorkInfo == null) {
            return false;
        }
        return netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE;

    }

    /**
     * 是否Wifi连接
     */
    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        }
        // Same type test as isMobileNetwork, against TYPE_WIFI instead.
        NetworkInfo netWorkInfo = connManager.getActiveNetworkInfo();
        if (netWorkInfo == null) {
            return false;
        }
        return netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

}
