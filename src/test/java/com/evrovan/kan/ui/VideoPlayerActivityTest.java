/*
 * Tests VideoPlayerActivity. On mobile data the video URL waits behind a confirmation dialog,
 * while on Wi-Fi it loads at once. For the page's custom video view the player switches to full
 * screen, and it switches back on a back press or on the bridge's video-end call. Harness.mobile
 * and Harness.wifi set the network state before open, and the dialog appears as soon as the
 * activity starts.
 */
package com.evrovan.kan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.evrovan.kan.Harness;
import com.evrovan.kan.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** VideoPlayerActivity.onDestroy calls System.exit(0): no test here destroys it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String VIDEO = "http://v.other.example/play/1";

    /**
     * start sends an intent carrying VIDEO; Harness builds the activity from that intent.
     */
    private static VideoPlayerActivity open() throws Exception {
        VideoPlayerActivity.start(Harness.home(), VIDEO);
        return Harness.start(Harness.nextStarted());
    }

    /**
     * True while the window's FLAG_FULLSCREEN bit is set.
     */
    private static boolean fullScreen(VideoPlayerActivity player) {
        return (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void playerWarnsOnMobileThenPlaysAndLeavesFullScreen() throws Exception {
        Harness.mobile();
        VideoPlayerActivity player = open();
        // The tab strip is hidden in the player.
        assertEquals(View.GONE, player.findViewById(R.id.tabstrip).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("移动网络提示", shadowOf(dialog).getTitle());
        // Nothing loads while the dialog is up; its negative button is the one that confirms
        // playback.
        assertNull(player.webView.getUrl());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VIDEO, player.webView.getUrl());

        WebChromeClient chrome = shadowOf(player.webView).getWebChromeClient();
        // A one-element array lets the lambda record that the player called the custom view
        // callback.
        boolean[] hidden = {false};
        FrameLayout video = new FrameLayout(player);
        // Showing a custom view sets full screen and makes the web view INVISIBLE.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(fullScreen(player));
        assertEquals(View.INVISIBLE, player.webView.getVisibility());
        // Back while the custom view is shown leaves full screen, calls the callback and detaches
        // the view, without finishing the activity.
        player.onBackPressed();
        assertFalse(fullScreen(player));
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertFalse(player.isFinishing());

        // A second custom view tests the other way out: the page's bridge reports that the video
        // ended.
        chrome.onShowCustomView(new FrameLayout(player), () -> { });
        Object bridge = shadowOf(player.webView).getJavascriptInterface("__kanRefreshBridge");
        // The bridge's class is reached by reflection, and setAccessible lets the call through
        // even if that class is not public.
        Method notifyVideoEnd = bridge.getClass().getMethod("notifyVideoEnd");
        notifyVideoEnd.setAccessible(true);
        notifyVideoEnd.invoke(bridge);
        // The end handling is posted to the main looper, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fullScreen(player));
        assertEquals(View.VISIBLE, player.webView.getVisibility());
    }

    @Test
    public void cancelOrCancelTapLeavesAndWifiPlaysAtOnce() throws Exception {
        Harness.mobile();
        VideoPlayerActivity player = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The positive button finishes the activity, and so does cancelling the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        player = open();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());

        Harness.wifi();
        // After the reset, a null latest dialog proves no dialog was shown on Wi-Fi.
        ShadowAlertDialog.reset();
        player = open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(VIDEO, player.webView.getUrl());
    }
}
