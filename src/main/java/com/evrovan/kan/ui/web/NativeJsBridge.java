/*
 * Methods exposed to page JavaScript in the web view. They let the page show or hide a native
 * button bar, open settings, close the host activity and read ssuv from app config. WebView calls
 * these methods off the UI thread, so visibility changes are wrapped in ShowButtonsTask or
 * HideButtonsTask and posted with runOnUiThread.
 */
package com.evrovan.kan.ui.web;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.evrovan.kan.KanApplication;
import com.evrovan.kan.ui.SettingActivity;
import com.evrovan.kan.widget.kanwebview.KanWebView;

/**
 * 提供h5与本地交互所需的接口函数
 */
public class NativeJsBridge {
    private Activity activity;
    private KanWebView webView;
    /**
     * Package-private so the posted tasks can read it. When it is null, showButtons and
     * hideButtons do nothing.
     */
    View buttonsView;

    public NativeJsBridge(Activity activity, KanWebView webView, View buttonsView) {
        this.activity = activity;
        this.webView = webView;
        this.buttonsView = buttonsView;
    }

    /**
     * 显示buttons
     */
    @JavascriptInterface
    public void showButtons(int tabIndex) {
        if (buttonsView != null) {
            // tabIndex is captured when the call is made, so the task selects the tab the page
            // asked for even though it runs later on the UI thread.
            activity.runOnUiThread(new ShowButtonsTask(this, tabIndex));
        }
    }

    /**
     * 隐藏buttons
     */
    @JavascriptInterface
    public void hideButtons() {
        if (buttonsView != null) {
            activity.runOnUiThread(new HideButtonsTask(this));
        }
    }

    /**
     * 打开本地配置界面
     */
    @JavascriptInterface
    public void startSettingsPage() {
        if (activity != null) {
            SettingActivity.start(activity);
        }
    }

    /**
     * 返回给h5是否是本地客户端
     * @return true
     */
    @JavascriptInterface
    public boolean isNativeClient() {
        return true;
    }

    /**
     * 结束所在activity
     */
    @JavascriptInterface
    public void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 返回ssuv给h5
     */
    @JavascriptInterface
    public String getSsuv() {
        return KanApplication.getAppConfig().ssuv;
    }
}
