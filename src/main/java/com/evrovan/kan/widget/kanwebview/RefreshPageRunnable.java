/*
 * Handles the page's refresh request on the UI thread. When a network is connected it reloads,
 * which on the error page retries pendingUrl; otherwise it shows the error page again.
 */
package com.evrovan.kan.widget.kanwebview;

import com.evrovan.kan.util.NetworkUtil;

class RefreshPageRunnable implements Runnable {
    final RefreshJsBridge bridge;

    RefreshPageRunnable(RefreshJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        if (NetworkUtil.isNetworkConnected(bridge.webView.getContext())) {
            bridge.webView.reload();
        } else {
            bridge.webView.loadUrl("file:///android_asset/html/net_error.html");
        }
    }
}
