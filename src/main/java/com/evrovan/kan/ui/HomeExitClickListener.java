/*
 * Exit button handler for HomeActivity's quit dialog; finishes the activity, which ends the home
 * screen.
 */
package com.evrovan.kan.ui;

import android.content.DialogInterface;

class HomeExitClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    HomeExitClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
