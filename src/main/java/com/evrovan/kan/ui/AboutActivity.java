/*
 * Shows the about page inside a KanWebView. It registers the JavaScript bridge and attaches an
 * AboutProgressListener before loading a page whose query string carries version details from the
 * app's DeviceInfo. The listener reads progressBar back through this activity, so both views must
 * be assigned before any load starts.
 */
package com.evrovan.kan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.evrovan.kan.KanApplication;
import com.evrovan.kan.R;
import com.evrovan.kan.constants.DeviceInfo;
import com.evrovan.kan.ui.base.BaseActivity;
import com.evrovan.kan.ui.web.NativeJsBridge;
import com.evrovan.kan.widget.kanwebview.KanWebView;
import com.umeng.message.PushAgent;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {
    /**
     * Package-private so AboutProgressListener can reach it directly.
     */
    KanWebView webView;
    ProgressBar progressBar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        webView = getView(R.id.about_webview);
        progressBar = getView(R.id.about_progress_bar);
        DeviceInfo deviceInfo = KanApplication.getAppConfig();
        // Registered before loadUrl, so the page can call kanJsBridge from its first script; the
        // tab strip argument is null because this page has no tabs.
        webView.addJavascriptInterface(new NativeJsBridge(this, webView, null), "kanJsBridge");
        webView.setLoadThirdLinkInNewActivity(false);
        webView.setOnWebLoadProgressListener(new AboutProgressListener(AboutActivity.this));
        // The version and vername parameters are both filled from currentVersion; only versioncode
        // comes from a different field.
        webView.loadUrl(String.format("http://m.video.example/about?version=%s&versioncode=%s&vername=%s",
                deviceInfo.currentVersion, deviceInfo.versionCode, deviceInfo.currentVersion));
        PushAgent.getInstance(this).onAppStart();
    }
}
