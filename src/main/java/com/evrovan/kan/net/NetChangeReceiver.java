/*
 * Keeps the shared DeviceInfo.net value current. On each connectivity-change broadcast it
 * classifies the active network, then stores and logs the result. The pingback code also calls
 * getNetworkType directly.
 */
package com.evrovan.kan.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evrovan.kan.KanApplication;
import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.util.log.Logger;

public class NetChangeReceiver extends BroadcastReceiver {

    public static void logNetChange(String msg){
        Logger.logInfo("NetChangeReceiver", msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }

        if(!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
            return;
        }

        // Writes into the shared DeviceInfo, so later pingbacks report the new network without
        // querying again.
        DeviceInfo deviceInfo = KanApplication.getAppConfig();
        deviceInfo.net = getNetworkType(context);

        String netLog = "net->" + deviceInfo.net;
        logNetChange(netLog);
    }

    /**
     * Returns "wifi"; or "mobile_" plus the network's extra info, which becomes "mobile_unknown"
     * when that info is empty; "unknown" for any other type name; or "no_network" when nothing is
     * active or the type name is empty. Type names are matched ignoring case.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        String networkType = "";
        if (info != null && !TextUtils.isEmpty(info.getTypeName())) {
            String type = info.getTypeName();
            if (type.equalsIgnoreCase("wifi")) {
                networkType = "wifi";
            } else if (type.equalsIgnoreCase("mobile")) {
                networkType = "mobile_";
                String exInfo = info.getExtraInfo();
                if (TextUtils.isEmpty(exInfo)) {
                    networkType += "unknown";
                } else {
                    networkType += exInfo;
                }
            } else {
                networkType = "unknown";
            }
        } else {
            networkType = "no_network";
        }

        return networkType;
    }
}
