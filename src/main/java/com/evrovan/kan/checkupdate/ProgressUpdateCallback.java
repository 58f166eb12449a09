/*
 * Drives the visible download in ActivitySelfUpdate by writing straight into its package-visible
 * views. The activity must still exist when these callbacks fire.
 */
package com.evrovan.kan.checkupdate;

import android.view.View;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;

/**
 * Callback for downloadApkWithProgress. On start it swaps the info panel for the progress panel; on
 * success it runs the signature-checked install.
 */
class ProgressUpdateCallback extends com.lidroid.xutils.http.callback.RequestCallBack<File> {
    final ActivitySelfUpdate activity;

    ProgressUpdateCallback(ActivitySelfUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // These lines swap from the update info panel to the progress panel before any bytes
        // arrive.
        activity.downloadingLayout.setVisibility(View.VISIBLE);
        activity.updateInfoLayout.setVisibility(View.GONE);

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        // The percentage is computed in long arithmetic. For example, total 2,000,000 and current
        // 500,000 gives 100*500000/2000000, which is 50, shown as "50%".
        activity.progressText.setText(100 * current / total + "%");
        // The bar uses raw byte counts cast to int as its max and progress, and the max is set
        // again on every callback.
        activity.downloadProgress.setMax((int) total);
        activity.downloadProgress.setProgress((int) current);
    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
        activity.installDownloadedApk();
    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }
}
