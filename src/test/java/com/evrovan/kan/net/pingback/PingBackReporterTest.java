/*
 * Checks that one reported event becomes a GET of the pv.gif pixel carrying page, event, the given
 * key/value pairs and device parameters, and that the matching analytics call logs one event. The
 * unpaired last argument "odd" is dropped on both paths, so the arguments after page and event are
 * read as key, then value.
 */
package com.evrovan.kan.net.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrovan.kan.Harness;
import com.evrovan.kan.KanApplication;
import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.util.Md5Util;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PingBackReporterTest {

    @Test
    public void eventBecomesOnePixelGetWithDeviceParamsPairsAndCheckValue() throws Exception {
        Harness.server();
        DeviceInfo config = KanApplication.getAppConfig();
        PingBackReporter.reportEvent("setting", "notWifiClick", "notWifiCheckvalue", "false", "odd");
        // The returned query is the one the server saw that matched the path and both fragments,
        // so the checks below test that same request.
        String query = Harness.awaitRequest("/pv.gif?uigs_productid=daohang", "page=setting", "event=notWifiClick");
        assertTrue(query.contains("&notWifiCheckvalue=false"));
        assertFalse(query.contains("odd"));
        // check is the MD5 of the device IMEI followed by a fixed channel string, so changing
        // either part breaks this match.
        assertTrue(query.contains("&check=" + Md5Util.md5(config.imei + "YOUR_CHANNEL_SECRET")));
        assertTrue(query.contains("&pcode=com.evrovan.kan"));
        assertTrue(query.contains("&ssuv=" + config.ssuv));
        assertTrue(query.contains("&channel=official"));
        assertTrue(query.contains("&os=35"));

        PingBackReporter.reportUmengEvent(RuntimeEnvironment.getApplication(), "setting", "notWifiClick", "notWifiCheckvalue", "false", "odd");
        // Only messages starting with "onEvent notWifiClick" are kept, so other lines under the
        // same tag do not change the count of one.
        List<String> events = ShadowLog.getLogsForTag("MobclickAgent").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("onEvent notWifiClick")).collect(Collectors.toList());
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("page=setting"));
        assertTrue(events.get(0).contains("notWifiCheckvalue=false"));
        assertFalse(events.get(0).contains("odd"));
    }
}
