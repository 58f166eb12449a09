/*
 * Sets up process-wide state when the app process starts. onCreate first stores the instance in a
 * static field. It then fills one DeviceInfo record with version, device and market ids,
 * resolution, SDK, channel, package name, user agent, model and manufacturer, and registers a
 * NetChangeReceiver for connectivity broadcasts. Other code reads the record through the static
 * getAppConfig, so onCreate must have run before that call.
 */
package com.evrovan.kan;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.net.NetChangeReceiver;
import com.evrovan.kan.util.MarketUuidUtil;
import com.evrovan.kan.util.ChannelUtils;
import com.evrovan.kan.widget.kanwebview.WebViewUrlUtil;
import com.umeng.analytics.MobclickAgent;

public class KanApplication extends Application {
    private static KanApplication instance;
    private DeviceInfo appConfig;
    private NetChangeReceiver netChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs, so it comes before anything else in
        // startup.
        instance = this;
        initAppConfig();
        registerNetChangeReceiver();

    }

    private void registerNetChangeReceiver() {
        netChangeReceiver = new NetChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiver, intentFilter);
    }

    void initAppConfig() {
        // A fresh record is built on every call, and each field is filled once here; nothing else
        // in this class updates it afterwards.
        appConfig = new DeviceInfo();
        appConfig.currentVersion = com.evrovan.kan.util.DeviceInfo.getVersionName(this);
        appConfig.imei = com.evrovan.kan.util.DeviceInfo.getDeviceId(this);
        appConfig.uuid = MarketUuidUtil.getMarketUuid(this);
        appConfig.ssuv = MarketUuidUtil.getShortMarketUuid(this);
        appConfig.versionCode = String.valueOf(com.evrovan.kan.util.DeviceInfo.getVersionCode(this));
        appConfig.resolution = com.evrovan.kan.util.DeviceInfo.getResolution(this, "*");
        appConfig.sdkVersion = com.evrovan.kan.util.DeviceInfo.getSdkVersion(Build.VERSION.SDK_INT);
        appConfig.channel = ChannelUtils.getChannel(this);
        appConfig.packageName = getPackageName();
        appConfig.ua = WebViewUrlUtil.getUserAgent();
        appConfig.model = Build.MODEL;
        appConfig.manufacturer = Build.MANUFACTURER;
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    public void onTerminate() {
        // The guard skips unregistering when registration never happened.
        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
        }
        super.onTerminate();
    }

    public static KanApplication getInstance() {
        return instance;
    }

    public static DeviceInfo getAppConfig() {
        // A call made before onCreate sets instance fails with a NullPointerException.
        return getInstance().appConfig;
    }
}
