package com.evrovan.kan.constants;

import com.lidroid.xutils.http.RequestParams;
import com.evrovan.kan.KanApplication;

public class CommonParams {

    /**
     * 添加公共参数
     */
    public static void addCommonParams(RequestParams params) {
        // A null params object is skipped without error. Values are read from the shared config at
        // call time, and a null version code or name becomes the text "null".
        if (params != null) {
            DeviceInfo deviceInfo = KanApplication.getAppConfig();
            params.a("ap_version", "" + deviceInfo.versionCode);
            params.a("ap_version_name", "" + deviceInfo.currentVersion);
            params.a("ap_channel", deviceInfo.channel);
            params.a("ap_imei", deviceInfo.imei);
            params.a("ap_uuid", deviceInfo.uuid);
            params.a("ap_pkgname", deviceInfo.packageName);
        }
    }
}
