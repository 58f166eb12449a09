/*
 * Runnable posted to the UI thread that hides the bridge's buttons view.
 */
package com.evrovan.kan.ui.web;

import android.view.View;

class HideButtonsTask implements Runnable {
    final NativeJsBridge bridge;

    HideButtonsTask(NativeJsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.buttonsView.setVisibility(View.GONE);
    }
}
