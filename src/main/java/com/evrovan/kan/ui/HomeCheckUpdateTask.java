/*
 * Delayed task that starts HomeActivity's update check when the posted delay expires.
 */
package com.evrovan.kan.ui;

class HomeCheckUpdateTask implements Runnable {
    final HomeActivity activity;

    HomeCheckUpdateTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkUpdate();
    }
}
