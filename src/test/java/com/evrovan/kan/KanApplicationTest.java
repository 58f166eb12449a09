/*
 * Checks that KanApplication fills its shared DeviceInfo config from the package, the telephony
 * and display services, the manifest channel and the system user agent. It also checks that a
 * connectivity broadcast updates the config's network field. A second test runs
 * NetChangeReceiver.getNetworkType through mobile with and without extra info, another network
 * type, and no network.
 */
package com.evrovan.kan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.net.NetChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KanApplicationTest {

    @Test
    public void startFillsTheConfigAndTheReceiverKeepsNetCurrent() {
        KanApplication app = (KanApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // Called again after the device id is set, so the config picks up the shadowed IMEI rather
        // than what it gathered at application start.
        app.initAppConfig();

        DeviceInfo config = KanApplication.getAppConfig();
        assertEquals("1.0", config.currentVersion);
        assertEquals("1", config.versionCode);
        assertEquals("860000000000001", config.imei);
        assertFalse(TextUtils.isEmpty(config.uuid));
        assertFalse(TextUtils.isEmpty(config.ssuv));
        assertTrue(config.resolution, config.resolution.matches("\\d+\\*\\d+"));
        assertEquals("35", config.sdkVersion);
        assertEquals("official", config.channel);
        assertEquals("com.evrovan.kan", config.packageName);
        assertEquals(System.getProperty("http.agent"), config.ua);
        assertEquals(Build.MODEL, config.model);
        assertEquals(Build.MANUFACTURER, config.manufacturer);

        Harness.wifi();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper must be idled before net is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("wifi", config.net);
    }

    @Test
    public void networkNames() {
        KanApplication app = (KanApplication) RuntimeEnvironment.getApplication();
        Harness.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "cmnet");
        // Mobile names take the extra info as a suffix, so "cmnet" gives "mobile_cmnet"; without
        // extra info the suffix is "unknown".
        assertEquals("mobile_cmnet", NetChangeReceiver.getNetworkType(app));
        Harness.mobile();
        assertEquals("mobile_unknown", NetChangeReceiver.getNetworkType(app));
        Harness.network(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", null);
        // A connected network of any other type gives "unknown", which is distinct from
        // "no_network".
        assertEquals("unknown", NetChangeReceiver.getNetworkType(app));
        Harness.offline();
        assertEquals("no_network", NetChangeReceiver.getNetworkType(app));
    }
}
