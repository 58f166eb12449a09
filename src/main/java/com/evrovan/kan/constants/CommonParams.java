/*
 * Adds the app's shared identification fields from the global DeviceInfo to an outgoing request as
 * query-string parameters. UpdateFiles uses it for the update check.
 */
package com.evrovan.kan.constants;

import com.lidroid.xutils.http.RequestParams;
import com.evrovan.kan.KanApplication;

public class CommonParams {

    /**
     * 添加公共参数
     */
    public static void addCommonParams(RequestParams params) {
        // A null params is ignored. Each value is read from getAppConfig() at call time, so it
        // reflects the current DeviceInfo.
        if (params != null) {
            DeviceInfo deviceInfo = KanApplication.getAppConfig();
            params.addQueryStringParameter("ap_version", "" + deviceInfo.versionCode);
            params.addQueryStringParameter("ap_version_name", "" + deviceInfo.currentVersion);
            params.addQueryStringParameter("ap_channel", deviceInfo.channel);
            params.addQueryStringParameter("ap_imei", deviceInfo.imei);
            params.addQueryStringParameter("ap_uuid", deviceInfo.uuid);
            params.addQueryStringParameter("ap_pkgname", deviceInfo.packageName);
        }
    }
}
