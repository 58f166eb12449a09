/*
 * Stay button handler for HomeActivity's quit dialog; only dismisses it and leaves the activity
 * running.
 */
package com.evrovan.kan.ui;

import android.content.DialogInterface;

class HomeStayClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    HomeStayClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
