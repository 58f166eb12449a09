/*
 * Plays a single link in a KanWebView, reusing the home layout with its tab strip hidden. The link
 * arrives as the LINK_URL extra. When the link needs a mobile warning, the device is on mobile
 * data and the not-Wi-Fi reminder preference is on, loading waits for the warning dialog's
 * listeners. Otherwise it loads at once. Back first leaves fullscreen, and destroying this
 * activity ends the process.
 */
package com.evrovan.kan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evrovan.kan.R;
import com.evrovan.kan.net.pingback.PingBackReporter;
import com.evrovan.kan.ui.base.BaseActivity;
import com.evrovan.kan.ui.web.NativeJsBridge;
import com.evrovan.kan.util.NetworkUtil;
import com.evrovan.kan.util.PreferenceUtil;
import com.evrovan.kan.widget.PagerSlidingTabStrip;
import com.evrovan.kan.widget.kanwebview.KanWebView;
import com.evrovan.kan.widget.kanwebview.WebViewUrlUtil;
import com.umeng.message.PushAgent;

public class VideoPlayerActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    KanWebView webView;
    ProgressBar progressBar;
    /**
     * Read by VideoContinueClickListener, which loads it after the user accepts the mobile network
     * warning.
     */
    String linkUrl;
    private ViewGroup contentView;

    /**
     * An empty or null link starts nothing, so callers get no feedback.
     */
    public static void start(Context context, String linkUrl) {
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("LINK_URL", linkUrl);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with HomeActivity, so the same view ids are found and the tab strip
        // is hidden in initViews.
        setContentView(R.layout.home_view);
        linkUrl = getIntent().getStringExtra("LINK_URL");
        // onCreate finishes at once when the extra is missing or empty; initViews never runs, so
        // webView stays null and the later null checks cover that case.
        if (TextUtils.isEmpty(linkUrl)) {
            finish();
        } else {
            initViews();
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
            PingBackReporter.reportEvent("video", "enterPage", "link", linkUrl);
        }
    }

    private void initViews() {
        tabStrip = getView(R.id.tabstrip);
        webView = getView(R.id.web_view);
        progressBar = getView(R.id.progress_bar);
        contentView = getView(android.R.id.content);
        tabStrip.setVisibility(View.GONE);
        webView.setHostActivity(this);
        webView.addJavascriptInterface(new NativeJsBridge(VideoPlayerActivity.this, webView, tabStrip), "kanJsBridge");
        webView.setLoadThirdLinkInNewActivity(false);
        // The web view's own not-Wi-Fi reminder is turned off because this activity runs its own
        // warning dialog below, driven by the settings preference.
        webView.setRemindeWhileNotWifi(false);
        webView.setOnWebLoadProgressListener(new VideoProgressListener(VideoPlayerActivity.this));

        // Wide viewport is turned off only for links whose text contains that host substring; all
        // other links keep the web view's default.
        if (linkUrl.contains("iqiyi.com")) {
            webView.getSettings().setUseWideViewPort(false);
        }

        // 移动网络
        if (WebViewUrlUtil.needsMobileWarning(linkUrl) && NetworkUtil.isMobileNetwork(this)
                && PreferenceUtil.getBoolean(this, "settings_not_wifi_reminder", true)) {
            // The button labelled "确定" is set as negative and continues loading; the one labelled
            // "取消" is positive and finishes. Cancelling with back also finishes.
            new AlertDialog.Builder(VideoPlayerActivity.this)
                    .setIcon(R.drawable.home_channel_mask)
                    .setTitle("移动网络提示")
                    .setMessage("确定继续在移动网络观看?")
                    .setNegativeButton("确定", new VideoContinueClickListener(this))
                    .setPositiveButton("取消", new VideoFinishClickListener(this))
                    .setOnCancelListener(new VideoCancelListener(this))
                    .show();
        } else {
            // Reached when no warning is needed, the network is not mobile, or the user turned the
            // reminder off in settings.
            webView.loadUrlCheckingNetwork(linkUrl);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    /**
     * Stops loading and clears the content view before destroying the web view. System.exit(0)
     * then ends the whole process, including any other activities running in it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            contentView.removeAllViews();
            webView.destroy();
        }
        System.exit(0);
    }

    /**
     * exitFullScreen returning true means the press left fullscreen video and the activity stays.
     * When webView is null the press is not passed on at all.
     */
    @Override
    public void onBackPressed() {
        if (webView != null) {
            if (!webView.exitFullScreen()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KanWebView.logDebug("VideoPlayerActivity->onConfigurationChanged");
    }
}
