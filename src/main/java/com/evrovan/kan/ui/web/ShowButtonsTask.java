/*
 * Runnable run on the UI thread that shows the bridge's buttons view. When that view is a
 * PagerSlidingTabStrip, it also selects the tab at the requested index and logs it.
 */
package com.evrovan.kan.ui.web;

import android.view.View;

import com.evrovan.kan.widget.PagerSlidingTabStrip;

class ShowButtonsTask implements Runnable {
    final NativeJsBridge bridge;
    final int tabIndex;

    ShowButtonsTask(NativeJsBridge bridge, int tabIndex) {
        this.bridge = bridge;
        this.tabIndex = tabIndex;
    }

    @Override
    public void run() {
        bridge.buttonsView.setVisibility(View.VISIBLE);
        if (bridge.buttonsView instanceof PagerSlidingTabStrip) {

            PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) bridge.buttonsView;
            tabStrip.setTabSelected(tabIndex);
            PagerSlidingTabStrip.log("showButtons:" + tabIndex);
        }
    }
}
