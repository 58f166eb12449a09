/*
 * Exposed to pages as __kanRefreshBridge; JavaScript calls are posted to the view's UI thread,
 * where they reload the page or leave full-screen video.
 */
package com.evrovan.kan.widget.kanwebview;

import android.webkit.JavascriptInterface;

class RefreshJsBridge {
    KanWebView webView;

    public RefreshJsBridge(KanWebView kanWebView) {
        this.webView = kanWebView;
    }

    @JavascriptInterface
    public void refresh() {
        webView.post(new RefreshPageRunnable(this));
    }

    @JavascriptInterface
    public void notifyVideoEnd() {
        webView.post(new HideVideoRunnable(this));
    }
}
