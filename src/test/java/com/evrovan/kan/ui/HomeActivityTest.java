/*
 * Drives HomeActivity through Robolectric: the tab strip, the first page load, the update check at
 * start, notification intents, back handling and the JavaScript bridge the page calls. Each test
 * starts the stub server in setUp and launches the activity through Harness. It then checks the
 * web view's loaded URL, the requests the server saw, the intents started and the log lines. Log
 * counts cover everything logged in the test, so a count of one means exactly one report.
 */
package com.evrovan.kan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.kan.Harness;
import com.evrovan.kan.KanApplication;
import com.evrovan.kan.R;
import com.evrovan.kan.checkupdate.ActivitySelfUpdate;
import com.evrovan.kan.ui.web.NativeJsBridge;
import com.evrovan.kan.widget.PagerSlidingTabStrip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The exact URL the home page loads and back navigation returns to; tests compare whole
     * strings, so there is no trailing slash.
     */
    private static final String HOME = "http://m.video.example";

    @Before
    public void setUp() throws Exception {
        Harness.server();
    }

    /**
     * Counts the log lines under the tag whose message contains the text, so a test can prove an
     * event was reported exactly once and not merely at least once.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void homeScreenShowsTabsLoadsHomeReportsAndChecksForUpdate() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        PagerSlidingTabStrip tabs = home.findViewById(R.id.tabstrip);
        // The fourth tab is an ImageView built from the my drawable, not a text tab.
        assertEquals(4, tabs.getChildCount());
        assertEquals(R.drawable.my, shadowOf(((ImageView) tabs.getChildAt(3)).getDrawable()).getCreatedFromResId());
        assertEquals(HOME, shadowOf(home.webView).getLastLoadedUrl());
        // Push is enabled exactly once during start.
        assertEquals(1, logged("PushAgent", "enable"));
        Harness.awaitRequest("/pv.gif", "page=home", "event=enterPage");

        // The update check runs with no tap and sends package name, versioncode 1 and channel. The
        // update screen it starts gets mFrom 2, unlike the 1 sent when the check comes from the
        // settings screen.
        Harness.awaitRequest("/24/global/mallupdate", "packagename=com.evrovan.kan", "versioncode=1", "ap_channel=official");
        Intent update = Harness.awaitStarted();
        assertEquals(ActivitySelfUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals(2, update.getIntExtra("mFrom", 0));
    }

    @Test
    public void tabTapLoadsItsLinkOrStartsItsActivityAndReportsAChange() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        PagerSlidingTabStrip tabs = home.findViewById(R.id.tabstrip);
        // Tab 1 links to /daohang/ under HOME; tapping it loads that link and reports tabClick
        // with the tab name, both as a pixel and as an analytics event.
        tabs.getChildAt(1).performClick();
        assertEquals("http://m.video.example/daohang/", shadowOf(home.webView).getLastLoadedUrl());
        Harness.awaitRequest("/pv.gif", "event=tabClick", "tabName=导航");
        assertEquals(1, logged("MobclickAgent", "onEvent tabClick"));

        // Tapping the already selected tab reports nothing, so the count stays at one: only a
        // change of tab is reported.
        tabs.getChildAt(1).performClick();
        assertEquals(1, logged("MobclickAgent", "onEvent tabClick"));

        // Tab type 2 with a class name as its link makes the tap start that activity instead of
        // loading a URL.
        home.tabs.get(3).setTabType(2);
        home.tabs.get(3).setLink(SettingActivity.class.getName());
        tabs.getChildAt(3).performClick();
        assertEquals(SettingActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void notificationUrlLoadsAndBackReturnsHomeWithHistoryCleared() throws Exception {
        // A notification launch with a url extra loads that URL in place of HOME.
        Intent notification = Harness.launchIntent().putExtra("from", "notification").putExtra("url", HOME + "/detail/1");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, notification).setup();
        HomeActivity home = controller.get();
        assertEquals(HOME + "/detail/1", home.webView.getUrl());

        // Back from a notification page loads HOME instead of leaving. History is cleared only
        // once progress reaches 100, so back cannot return to the detail page.
        home.onBackPressed();
        assertEquals(HOME, home.webView.getUrl());
        shadowOf(home.webView).getWebChromeClient().onProgressChanged(home.webView, 100);
        assertTrue(shadowOf(home.webView).wasClearHistoryCalled());
        assertFalse(home.isFinishing());

        // A later notification intent reuses the same activity and loads its URL.
        controller.newIntent(new Intent().putExtra("from", "notification").putExtra("url", HOME + "/detail/2"));
        assertEquals(HOME + "/detail/2", home.webView.getUrl());
    }

    @Test
    public void backGoesBackInHistoryThenAsksBeforeExit() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        // Two history entries give the first back press a page to return to.
        shadowOf(home.webView).pushEntryToHistory(HOME);
        shadowOf(home.webView).pushEntryToHistory(HOME + "/faxian/");
        home.onBackPressed();
        assertEquals(HOME, home.webView.getUrl());

        // With no history left, back asks before exiting.
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出提示", shadowOf(dialog).getTitle());
        assertEquals("再看看", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button keeps the activity open; the main looper is idled so the click's
        // posted work runs before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The negative button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pageBridgeShowsAndHidesTabsOpensSettingsAndCloses() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        PagerSlidingTabStrip tabs = home.findViewById(R.id.tabstrip);
        // The bridge the page reaches is registered on the web view under kanJsBridge.
        NativeJsBridge bridge = (NativeJsBridge) shadowOf(home.webView).getJavascriptInterface("kanJsBridge");

        bridge.hideButtons();
        assertEquals(View.GONE, tabs.getVisibility());
        // showButtons shows the strip again and marks tab 2, so its background color differs from
        // tab 0.
        bridge.showButtons(2);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertNotEquals(((ColorDrawable) tabs.getChildAt(0).getBackground()).getColor(),
                ((ColorDrawable) tabs.getChildAt(2).getBackground()).getColor());
        assertTrue(bridge.isNativeClient());
        assertEquals(KanApplication.getAppConfig().ssuv, bridge.getSsuv());

        // The page can open settings and close the home activity through the bridge.
        bridge.startSettingsPage();
        assertEquals(SettingActivity.class.getName(), Harness.nextStarted().getComponent().getClassName());
        bridge.closeActivity();
        assertTrue(home.isFinishing());
    }
}
