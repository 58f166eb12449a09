/*
 * Handles the result of the settings screen's update check. It dismisses the spinner dialog in
 * every path. It then opens the update screen with mode 1 when an update exists, or shows a toast
 * saying the app is current or that the check failed.
 */
package com.evrovan.kan.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.evrovan.kan.checkupdate.ActivitySelfUpdate;
import com.evrovan.kan.checkupdate.CheckSelfUpdateItem;
import com.evrovan.kan.checkupdate.UpdateCallback;

class SettingUpdateCallback implements UpdateCallback {
    final SettingActivity activity;
    final ProgressDialog dialog;

    SettingUpdateCallback(SettingActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onUpdateAvailable(CheckSelfUpdateItem updateItem) {
        // The dialog may already be gone if the user cancelled it with back, so dismissal is
        // guarded by isShowing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (updateItem.hasUpdate()) {
            // Passes mode 1, whereas HomeUpdateCallback passes 2 for the automatic check.
            ActivitySelfUpdate.start(activity, updateItem, 1);
        } else {
            Toast.makeText(activity, "当前已为最新版本，无需更新", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUpdateError(String msg) {
        Toast.makeText(activity, "获取更新失败", Toast.LENGTH_LONG).show();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
