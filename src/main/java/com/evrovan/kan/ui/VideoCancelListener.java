package com.evrovan.kan.ui;

import android.content.DialogInterface;

/**
 * Ends VideoPlayerActivity when the mobile network warning dialog is cancelled with back instead
 * of a button.
 */
class VideoCancelListener implements DialogInterface.OnCancelListener {
    final VideoPlayerActivity activity;

    VideoCancelListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
