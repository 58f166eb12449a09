/*
 * Exits the web view's full-screen video on the UI thread, when posted by
 * RefreshJsBridge.notifyVideoEnd.
 */
package com.evrovan.kan.widget.kanwebview;

class HideVideoRunnable implements Runnable {
    final RefreshJsBridge bridge;

    HideVideoRunnable(RefreshJsBridge refreshJsBridge) {
        bridge = refreshJsBridge;
    }

    @Override
    public void run() {
        bridge.webView.exitFullScreen();
    }
}
