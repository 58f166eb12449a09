/*
 * Hosts the main tabbed screen: a tab strip whose clicks load pages into a shared KanWebView, with
 * load progress shown on a bar. HomeTabClickListener, HomeProgressListener, HomeUpdateCallback and
 * the dialog listeners hold a reference to this activity. They read its package-private fields,
 * such as tabs, webView, progressBar, resumed and clearHistoryPending, instead of receiving
 * values. A notification intent can replace the start URL. When that URL is not the home page, a
 * back press with no history returns to the home page before the exit dialog is offered. An update
 * check is posted 300 ms after creation.
 */
package com.evrovan.kan.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evrovan.kan.R;
import com.evrovan.kan.entity.TabInfoItem;
import com.evrovan.kan.net.pingback.PingBackReporter;
import com.evrovan.kan.checkupdate.UpdateFiles;
import com.evrovan.kan.ui.base.BaseActivity;
import com.evrovan.kan.ui.web.NativeJsBridge;
import com.evrovan.kan.widget.PagerSlidingTabStrip;
import com.evrovan.kan.widget.kanwebview.KanWebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    KanWebView webView;
    ProgressBar progressBar;
    List<TabInfoItem> tabs;

    /**
     * Set only when a notification opened a non-home URL. onBackPressed clears it after using it
     * once to return home.
     */
    private boolean fromNotification;
    /**
     * Raised when back sends the user home from a notification page. HomeProgressListener clears
     * it and wipes the history once that load reaches 100, so back can't return to the
     * notification page.
     */
    boolean clearHistoryPending;
    private ViewGroup contentView;
    /**
     * Start URL, replaced in onCreate by a notification's url extra when present.
     */
    private String homeUrl = "http://m.video.example";
    /**
     * Tracks whether the activity is between onResume and onPause. HomeUpdateCallback reads it so
     * the update screen only opens while this screen is in front.
     */
    boolean resumed = false;

    /**
     * Handles a notification intent delivered to an existing instance by loading its url into the
     * current page. fromNotification is not set here, so back behaves as for ordinary history.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from) && from.equals("notification")) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_view);
        MobclickAgent.a(true);
        PingBackReporter.reportEvent("home", "enterPage");
        String from = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(from) && from.equals("notification")) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                this.homeUrl = url;
                if (!url.equalsIgnoreCase("http://m.video.example")) {
                    this.fromNotification = true;
                }
            }
        }
        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();
        // Must run before the delayed update task is posted, because webView is assigned inside
        // initViews and the post is made through it.
        initViews();
        //检查更新
        webView.postDelayed(new HomeCheckUpdateTask(this), 300);
    }

    /**
     * Binds the views and builds the tab strip from buildTabs. The index i passed to the strip is
     * the index HomeTabClickListener later uses to look up the same entry in tabs.
     */
    private void initViews() {
        tabStrip = getView(R.id.tabstrip);
        webView = getView(R.id.web_view);
        progressBar = getView(R.id.progress_bar);
        contentView = getView(android.R.id.content);

        tabStrip.setTextSize(16);
        tabStrip.setTextColor(0xff424242);
        tabs = buildTabs();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfoItem tabInfo = tabs.get(i);
            // A positive icon resource wins over the name. All four entries from buildTabs set an
            // icon, so addTab is reached only for items without one.
            if (tabInfo.getIconResource() > 0) {
                tabStrip.addIconTab(i, tabInfo.getIconResource());
            } else {
                tabStrip.addTab(i, tabInfo.getName());
            }
        }
        tabStrip.setOnTabClickListener(new HomeTabClickListener(this));
        Log.i("", Build.VERSION.SDK_INT+"");
        // The bridge receives the tab strip, unlike AboutActivity's, which passes null.
        webView.addJavascriptInterface(new NativeJsBridge(this, webView, tabStrip), "kanJsBridge");
        webView.setLoadThirdLinkInNewActivity(true);
        webView.setOnWebLoadProgressListener(new HomeProgressListener(this));
        // Loads homeUrl, which is either the fixed home page or the notification's url chosen in
        // onCreate.
        webView.loadUrlCheckingNetwork(homeUrl);
    }

    /**
     * Runs from HomeCheckUpdateTask. The result arrives in HomeUpdateCallback, which checks
     * resumed before showing anything.
     */
    public void checkUpdate() {
        UpdateFiles.requestUpdate(new HomeUpdateCallback(this));
    }

    /**
     * List order defines tab indices 0 to 3. Every entry uses tab type 1, which
     * HomeTabClickListener treats as a link to load in the web view.
     */
    private List<TabInfoItem> buildTabs() {
        List<TabInfoItem> tabs = new ArrayList<TabInfoItem>();
        TabInfoItem tabItem1 = new TabInfoItem();
        tabItem1.setLink("http://m.video.example");
        tabItem1.setTabType(1);
        tabItem1.setName("首页");
        tabItem1.setIconResource(R.drawable.home);
        tabs.add(tabItem1);

        TabInfoItem tabItem3 = new TabInfoItem();
        tabItem3.setLink("http://m.video.example/daohang/");
        tabItem3.setTabType(1);
        tabItem3.setName("导航");
        tabItem3.setIconResource(R.drawable.nav);
        tabs.add(tabItem3);

        TabInfoItem tabItem4 = new TabInfoItem();
        tabItem4.setLink("http://m.video.example/faxian/");
        tabItem4.setTabType(1);
        tabItem4.setName("发现");
        tabItem4.setIconResource(R.drawable.found);
        tabs.add(tabItem4);

        TabInfoItem tabItem5 = new TabInfoItem();
        tabItem5.setLink("http://m.video.example/user/");
        tabItem5.setTabType(1);
        tabItem5.setIconResource(R.drawable.my);
        tabItem5.setName("我的");
        tabs.add(tabItem5);

        return tabs;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // SDK_INT greater than HONEYCOMB means API 12 or higher; on older levels the web view is
        // not resumed or paused here.
        if (webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (webView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        KanWebView.logDebug("onSaveInstanceState:" + System.currentTimeMillis());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        KanWebView.logDebug("onRestoreInstanceState:" + System.currentTimeMillis());
    }

    /**
     * Detaches the web view from the window content before destroying it; the null check covers a
     * teardown before initViews has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            contentView.removeView(webView);
            webView.destroy();
        }
    }

    /**
     * Tries three steps in order: go back in page history; else, after a notification page, load
     * home and mark history for clearing; else ask before quitting. For example, with no history
     * and fromNotification true, the first press goes home and the second shows the dialog.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            KanWebView.logDebug("BACK:" + webView.getUrl());
            webView.goBack();
        } else if (webView != null && fromNotification) {
            clearHistoryPending = true;
            fromNotification = false;
            webView.loadUrl("http://m.video.example");
        } else {
            new AlertDialog.Builder(HomeActivity.this)
                    .setIcon(R.drawable.home_channel_mask)
                    .setTitle("退出提示")
                    .setMessage("确定退出？")
                    .setPositiveButton("再看看", new HomeStayClickListener(this))
                    .setNegativeButton("退出", new HomeExitClickListener(this))
                    .show();
        }
    }
}
