/*
 * Covers SettingActivity and AboutActivity: two switches kept in preferences, the navigation rows,
 * the update check with its progress dialog and tap guard, and the about page with its progress
 * bar. Each screen is opened from the home activity through its static start method, and the
 * intent it sends is then launched through Harness, so the start helpers are tested along with the
 * screens.
 */
package com.evrovan.kan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evrovan.kan.Harness;
import com.evrovan.kan.R;
import com.evrovan.kan.checkupdate.ActivitySelfUpdate;
import com.evrovan.kan.checkupdate.CheckSelfUpdateItem;
import com.evrovan.kan.stub.KanServer;
import com.evrovan.kan.util.PreferenceUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private KanServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.server();
    }

    /**
     * start only sends the intent; Harness takes the next started intent and builds the activity
     * from it.
     */
    private static SettingActivity open() throws Exception {
        SettingActivity.start(Harness.home());
        return Harness.start(Harness.nextStarted());
    }

    /**
     * Returns the resource id the image's drawable was made from, which tells the on image from
     * the off image.
     */
    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipTheirPreferenceAndImageAndRowsNavigate() throws Exception {
        SettingActivity settings = open();
        assertEquals(R.drawable.setting_checkbox_on, image(settings.notWifiCheckbox));
        settings.notWifiView.performClick();
        // The read passes true as its default and gets false, which proves the tap wrote a value
        // rather than leaving the key unset.
        assertFalse(PreferenceUtil.getBoolean(settings, "settings_not_wifi_reminder", true));
        assertEquals(R.drawable.setting_checkbox_off, image(settings.notWifiCheckbox));
        settings.wifiAutoDownloadView.performClick();
        assertFalse(PreferenceUtil.getBoolean(settings, "settings_wifi_auto_download", true));
        assertEquals(R.drawable.setting_checkbox_off, image(settings.wifiAutoDownloadCheckbox));
        settings.wifiAutoDownloadView.performClick();
        // Here the default is false and the read gets true, so the second tap wrote true back and
        // did not just remove the key.
        assertTrue(PreferenceUtil.getBoolean(settings, "settings_wifi_auto_download", false));
        assertEquals(R.drawable.setting_checkbox_on, image(settings.wifiAutoDownloadCheckbox));

        settings.aboutView.performClick();
        assertEquals(AboutActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        settings.backButton.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void checkUpdateAsksTheServerThenOpensTheUpdateScreen() throws Exception {
        SettingActivity settings = open();
        // A tap shows a ProgressDialog and logs checkUpdateClick before the request, which sends
        // version 1, an ap_imei field and the package name.
        settings.checkUpdateView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.startsWith("onEvent checkUpdateClick")));
        Harness.awaitRequest("/24/global/mallupdate", "ap_version=1", "ap_imei=", "ap_pkgname=com.evrovan.kan");

        // The default server offers version 1.1, so the update screen starts with mFrom 1 and the
        // parsed item, and the progress dialog has been dismissed by then.
        Intent update = Harness.awaitStarted();
        assertEquals(ActivitySelfUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals(1, update.getIntExtra("mFrom", 0));
        CheckSelfUpdateItem item = (CheckSelfUpdateItem) update.getSerializableExtra("item");
        assertEquals("1.1", item.getVersion());
        assertTrue(item.getDownurl().startsWith("http://api.updates.example/download/"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checkUpdateToastsNewestOrFailureAndIgnoresTapsWithinTwoSeconds() throws Exception {
        // This server offers version 1.0 with code 1, the same as the installed build shown in the
        // about URL, so the answer is the up-to-date toast; Harness.proxy sends the app's requests
        // to its port.
        KanServer newest = new KanServer(0, File.createTempFile("kan", ".apk"), "com.evrovan.kan", "1.0", 1, "", false);
        Harness.proxy(newest.port());
        SettingActivity settings = open();
        settings.checkUpdate();
        Harness.waitUntil(() -> "当前已为最新版本，无需更新".equals(ShadowToast.getTextOfLatestToast()));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second check straight after opens no new dialog, because calls within two seconds of
        // the last check are ignored.
        settings.checkUpdate();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        newest.stop();
        // lastCheckTime is reset to 0 to pass the two-second guard; with the server stopped, the
        // request fails and the failure toast shows.
        ReflectionHelpers.setField(settings, "lastCheckTime", 0L);
        settings.checkUpdate();
        Harness.waitUntil(() -> "获取更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutLoadsTheAboutPageWithTheVersionAndShowsProgress() throws Exception {
        AboutActivity.start(Harness.home());
        AboutActivity about = Harness.start(Harness.nextStarted());
        // The about page URL carries the version name twice and the version code.
        assertEquals("http://m.video.example/about?version=1.0&versioncode=1&vername=1.0", about.webView.getUrl());
        WebView web = about.webView;
        // Below 100 the bar shows the page's progress value; at 100 it is hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        assertEquals(50, about.progressBar.getProgress());
        assertEquals(View.VISIBLE, about.progressBar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, about.progressBar.getVisibility());
    }
}
