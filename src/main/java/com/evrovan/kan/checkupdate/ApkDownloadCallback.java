/*
 * Handles xUtils events for the download that runs without a progress panel. Only success does
 * anything: it calls the activity's checked install when installAfterDownload was set, and
 * otherwise leaves the file on disk for the next visit. Start, progress and failure events are
 * ignored.
 */
package com.evrovan.kan.checkupdate;

import com.lidroid.xutils.exception.HttpException;

import java.io.File;

class ApkDownloadCallback extends com.lidroid.xutils.http.callback.RequestCallBack<File> {
    final ActivitySelfUpdate activity;
    final boolean installAfterDownload;

    ApkDownloadCallback(ActivitySelfUpdate activity, boolean install) {
        this.activity = activity;
        this.installAfterDownload = install;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {

    }

    @Override
    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
        if (installAfterDownload) {
            activity.installDownloadedApk();
        }
    }

    @Override
    public void onFailure(HttpException error, String msg) {

    }
}
