/*
 * Receives the result of HomeActivity's background update check. It opens the update screen, with
 * mode 2, only if an update exists and the home screen is currently resumed. Errors are ignored.
 */
package com.evrovan.kan.ui;

import com.evrovan.kan.checkupdate.ActivitySelfUpdate;
import com.evrovan.kan.checkupdate.CheckSelfUpdateItem;
import com.evrovan.kan.checkupdate.UpdateCallback;

class HomeUpdateCallback implements UpdateCallback {
    final HomeActivity activity;

    HomeUpdateCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateAvailable(CheckSelfUpdateItem item) {
        // Checking resumed keeps the update screen from opening while the home screen is paused or
        // behind another activity.
        if (item.hasUpdate() && activity.resumed) {
            ActivitySelfUpdate.start(activity, item, 2);
        }
    }

    @Override
    public void onUpdateError(String msg) {

    }
}
