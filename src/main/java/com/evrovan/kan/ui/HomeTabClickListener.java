/*
 * Handles tab strip clicks by looking up the clicked index in HomeActivity.tabs. Type 1 loads the
 * item's link in the web view. Type 2 treats the link as a class name and starts that activity.
 * Other types do nothing.
 */
package com.evrovan.kan.ui;

import android.content.Intent;

import com.evrovan.kan.entity.TabInfoItem;
import com.evrovan.kan.net.pingback.PingBackReporter;
import com.evrovan.kan.widget.TabClickListener;

class HomeTabClickListener implements TabClickListener {
    final HomeActivity activity;

    HomeTabClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabClick(int tabIndex, int prevTab) {
        // Indices outside the list, or a null list, are ignored without reporting.
        if (activity.tabs != null && tabIndex < activity.tabs.size()) {
            TabInfoItem tabInfoItem = activity.tabs.get(tabIndex);
            switch (tabInfoItem.getTabType()) {
                case 1:
                    activity.webView.loadUrlCheckingNetwork(tabInfoItem.getLink());
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.setClassName(activity, tabInfoItem.getLink());
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
            // A click on the already selected tab still reloads the page but sends no analytics;
            // for example, prevTab 2 and tabIndex 2 loads again and reports nothing.
            if (prevTab != tabIndex) {
                PingBackReporter.reportEvent("home", "tabClick", "tabName", tabInfoItem.getName());
                PingBackReporter.reportUmengEvent(activity, "home", "tabClick", "tabName", tabInfoItem.getName());
            }
        }
    }
}
