/*
 * Checks how MarketUuidUtil picks its uuid. Without permission to write system settings it derives
 * one from the device id and MAC and keeps it in preferences. With that permission it generates
 * one and stores it in system settings. The short form is either the same value or only the hex
 * digits of the UUID part.
 */
package com.evrovan.kan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketUuidUtilTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Whether the app may write system settings; the uuid that app start stored there is dropped. */
    private void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), mode);
        Settings.System.putString(app.getContentResolver(), "SOGOU_MARKET_UUID", null);
    }

    @Test
    public void withoutWriteSettingsTheUuidIsDerivedOnceAndKeptInPreferences() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        String uuid = MarketUuidUtil.getMarketUuid(app);
        assertEquals(Md5Util.md5(DeviceInfo.getDeviceId(app) + DeviceInfo.getMacAddress(app)), uuid);
        assertEquals(uuid, PreferenceUtil.getString(app, "SOGOU_MARKET_UUID", null));
        // A second call returns the stored value instead of deriving a new one.
        assertEquals(uuid, MarketUuidUtil.getMarketUuid(app));
        assertEquals(uuid, MarketUuidUtil.getShortMarketUuid(app));
    }

    @Test
    public void withWriteSettingsTheUuidIsGeneratedSystemWideAndShortenedToItsHexDigits() {
        writeSettings(AppOpsManager.MODE_ALLOWED);
        String uuid = MarketUuidUtil.getMarketUuid(app);
        // Format: a fixed five-letter prefix, a standard 36-character UUID, then 15 digits.
        assertTrue(uuid, uuid.matches("SOGOU[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}[0-9]{15}"));
        assertEquals(uuid, Settings.System.getString(app.getContentResolver(), "SOGOU_MARKET_UUID"));
        // Characters 5 to 40 are the UUID after the prefix; removing its four dashes leaves 32 hex
        // digits, which is the short form.
        assertEquals(uuid.substring(5, 41).replace("-", ""), MarketUuidUtil.getShortMarketUuid(app));
    }
}
