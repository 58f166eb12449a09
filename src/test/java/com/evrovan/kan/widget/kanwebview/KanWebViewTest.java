/*
 * Exercises KanWebView and its helpers: the offline error page with its retry bridge, and how
 * links are filtered, sent to the player or loaded in place. It also covers the mobile data
 * reminder, downloads, page alerts and a prompt-based bridge used below SDK 17. Each test starts
 * the home activity and calls its web view's clients directly instead of running a real page.
 * Legacy tests lower Build.VERSION.SDK_INT by reflection, and restoreSdk puts back the level read
 * when the test instance was made.
 */
package com.evrovan.kan.widget.kanwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebViewClient;

import com.evrovan.kan.Harness;
import com.evrovan.kan.R;
import com.evrovan.kan.ui.HomeActivity;
import com.evrovan.kan.ui.VideoPlayerActivity;
import com.evrovan.kan.ui.web.NativeJsBridge;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KanWebViewTest {
    private static final String HOME = "http://m.video.example";
    private static final String ERROR_PAGE = "file:///android_asset/html/net_error.html";
    private static final String VIDEO = "http://v.other.example/play/1";

    /**
     * Read when the test instance is built, before any test changes it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        Harness.server();
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Runs tasks posted to the main looper, such as dialog clicks and the loads the bridges post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlinePageRetryReloadsThePageThatFailed() throws Exception {
        Harness.offline();
        HomeActivity home = Harness.start(Harness.launchIntent());
        new KanWebView(home).reload();
        KanWebView web = home.findViewById(R.id.web_view);
        // While offline, the home web view shows the asset error page instead of HOME.
        assertEquals(ERROR_PAGE, web.getUrl());
        // The page's retry calls the refresh bridge by this exact name, so renaming either side
        // breaks retry.
        try (InputStream page = home.getAssets().open("html/net_error.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("window.__kanRefreshBridge.refresh()"));
        }
        RefreshJsBridge retry = (RefreshJsBridge) shadowOf(web).getJavascriptInterface("__kanRefreshBridge");
        // Retry while still offline stays on the error page; once on Wi-Fi it reloads the URL that
        // failed, here HOME.
        retry.refresh();
        idle();
        assertEquals(ERROR_PAGE, web.getUrl());

        Harness.wifi();
        retry.refresh();
        idle();
        assertEquals(HOME, web.getUrl());

        // An error for another URL shows the error page and remembers that URL, so the next retry
        // loads /user/, not HOME.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", HOME + "/user/");
        assertEquals(ERROR_PAGE, web.getUrl());
        retry.refresh();
        idle();
        assertEquals(HOME + "/user/", web.getUrl());
    }

    @Test
    public void linksAreFilteredOpenedInThePlayerOrLoadedInPlace() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        KanWebView web = home.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A filtered scheme is consumed and nothing loads.
        assertTrue(client.shouldOverrideUrlLoading(web, "videoapp://play?vid=1"));
        assertEquals(HOME, web.getUrl());
        // A third-party video URL starts the player with LINK_URL and leaves this view on HOME,
        // while an own-site link loads in place.
        assertTrue(client.shouldOverrideUrlLoading(web, VIDEO));
        Intent player = Harness.nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO, player.getStringExtra("LINK_URL"));
        assertEquals(HOME, web.getUrl());
        client.shouldOverrideUrlLoading(web, HOME + "/user/");
        assertEquals(HOME + "/user/", web.getUrl());

        // With the new-activity flag off, the same video URL loads in this view and no activity
        // starts.
        web.setLoadThirdLinkInNewActivity(false);
        client.shouldOverrideUrlLoading(web, VIDEO);
        assertEquals(VIDEO, web.getUrl());
        assertNull(Harness.nextStarted());
    }

    @Test
    public void mobileReminderAsksBeforeAVideoUrlOnceInTenSeconds() throws Exception {
        Harness.mobile();
        HomeActivity home = Harness.start(Harness.launchIntent());
        KanWebView web = home.findViewById(R.id.web_view);
        web.setRemindeWhileNotWifi(true);
        // With the reminder on and mobile data, a video URL first shows the dialog and the view
        // stays on HOME; the positive button loads it.
        web.loadUrl(VIDEO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("移动网络提示", shadowOf(dialog).getTitle());
        assertEquals(HOME, web.getUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(VIDEO, web.getUrl());

        // A second video URL straight after loads at once, and the latest dialog is still the
        // first one.
        web.loadUrl(VIDEO + "?next");
        assertEquals(VIDEO + "?next", web.getUrl());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadLinkOpensTheBrowserAndReports() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        KanWebView web = home.findViewById(R.id.web_view);
        String apk = "http://dl.other.example/app.apk";
        WebDownloadListener listener = new WebDownloadListener(web, home);
        // With no browser installed, the link opens as a plain ACTION_VIEW with no package, and a
        // fileDownload pixel reports it.
        listener.onDownloadStart(apk, "", "attachment", "application/vnd.android.package-archive", 1024);
        Intent view = Harness.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
        assertNull(view.getPackage());
        Harness.awaitRequest("/pv.gif", "event=fileDownload", "downloadLink=" + apk);

        // Once com.android.browser is installed, the view intent is aimed at that package.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.android.browser";
        shadowOf(home.getPackageManager()).installPackage(browser);
        listener.onDownloadStart(apk, "", "attachment", "application/vnd.android.package-archive", 1024);
        assertEquals("com.android.browser", Harness.nextStarted().getPackage());
    }

    @Test
    public void pageAlertShowsADialogWhoseOkConfirms() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        KanWebView web = home.findViewById(R.id.web_view);
        boolean[] confirmed = {false};
        // The JsResult callback receives whether the dialog confirmed, so OK must set it to true.
        JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
        assertTrue(web.chromeClient.onJsAlert(web, HOME, "已收藏", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已收藏", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(confirmed[0]);
    }

    /** A web view made as on a phone older than SDK 17, which has no addJavascriptInterface. */
    private static KanWebView legacyWebView(HomeActivity home) {
        // restoreSdk sets the real level back after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        KanWebView web = new KanWebView(home);
        // At level 16 the interface is not registered with the platform; it is kept for script
        // injection instead.
        web.addJavascriptInterface(new NativeJsBridge(home, web, home.findViewById(R.id.tabstrip)), "kanJsBridge");
        return web;
    }

    /**
     * Sends the message as a page prompt with an empty default value.
     */
    private static boolean prompt(KanWebView web, String message, JsPromptResult result) {
        return web.chromeClient.onJsPrompt(web, HOME, message, "", result);
    }

    @Test
    public void legacyBridgeScriptIsInjectedAndPromptsReachTheBridge() throws Exception {
        HomeActivity home = Harness.start(Harness.launchIntent());
        KanWebView web = legacyWebView(home);
        assertNull(shadowOf(web).getJavascriptInterface("kanJsBridge"));
        // A progress change loads the injection script as a javascript: URL.
        web.chromeClient.onProgressChanged(web, 30);
        String script = shadowOf(web).getLastLoadedUrl();
        // Each bridge becomes a page object whose methods call prompt with "MyApp:" plus JSON of
        // obj, func and args. Value methods return the prompt result and void methods do not, and
        // getClass is left out.
        assertTrue(script.startsWith("javascript:(function JsAddJavascriptInterface_(){"));
        assertTrue(script.contains("window.__kanRefreshBridge={"));
        assertTrue(script.contains("isNativeClient:function() {            return prompt('MyApp:'+"
                + "JSON.stringify({obj:'kanJsBridge',func:'isNativeClient',args:[]}));        }, "));
        assertTrue(script.contains("showButtons:function(arg0) {            prompt('MyApp:'+"
                + "JSON.stringify({obj:'kanJsBridge',func:'showButtons',args:[arg0]}));        }, "));
        assertFalse(script.contains("getClass:"));

        JsPromptResult result = new JsPromptResult(r -> { });
        // A prompt naming a known bridge method is handled: it returns true and confirms with the
        // method's result as a string.
        assertTrue(prompt(web, "MyApp:{\"obj\":\"kanJsBridge\",\"func\":\"isNativeClient\",\"args\":[]}", result));
        assertEquals("true", result.getStringResult());
        assertFalse(shadowOf(result).wasCancelled());
        View tabs = home.findViewById(R.id.tabstrip);
        tabs.setVisibility(View.GONE);
        // Arguments in the JSON reach the method, so showButtons(2) shows the hidden strip.
        assertTrue(prompt(web, "MyApp:{\"obj\":\"kanJsBridge\",\"func\":\"showButtons\",\"args\":[2]}", result));
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void legacyPromptRefusesUnknownObjectsMethodsAndReservedNames() throws Exception {
        KanWebView web = legacyWebView(Harness.start(Harness.launchIntent()));
        JsPromptResult result = new JsPromptResult(r -> { });
        // An unknown object, an unknown method, getClass or a message without the prefix is not
        // handled, and the result stays unset.
        assertFalse(prompt(web, "MyApp:{\"obj\":\"nobody\",\"func\":\"isNativeClient\",\"args\":[]}", result));
        assertFalse(prompt(web, "MyApp:{\"obj\":\"kanJsBridge\",\"func\":\"fly\",\"args\":[]}", result));
        assertFalse(prompt(web, "MyApp:{\"obj\":\"kanJsBridge\",\"func\":\"getClass\",\"args\":[]}", result));
        assertFalse(prompt(web, "hello", result));
        assertNull(result.getStringResult());
    }

    @Test
    public void urlRules() {
        // Only the other host's play paths count as video URLs, and only those need the mobile
        // warning. Only the custom app scheme is filtered, not javascript: or about: URLs.
        assertFalse(WebViewUrlUtil.isVideoUrl(HOME + "/user/"));
        assertTrue(WebViewUrlUtil.isVideoUrl("https://v.other.example/play/2"));
        assertFalse(WebViewUrlUtil.isVideoUrl(ERROR_PAGE));
        assertTrue(WebViewUrlUtil.needsMobileWarning(VIDEO));
        assertFalse(WebViewUrlUtil.needsMobileWarning(HOME));
        assertTrue(WebViewUrlUtil.isFilteredUrl("videoapp://play?vid=1"));
        assertFalse(WebViewUrlUtil.isFilteredUrl(VIDEO));
        assertFalse(WebViewUrlUtil.isFilteredUrl("javascript:void(0)"));
        assertFalse(WebViewUrlUtil.isFilteredUrl("about:blank"));
    }
}
