package com.evrovan.kan.ui;

import android.content.DialogInterface;

/**
 * Cancel choice of the mobile network warning; dismisses the dialog and finishes the player
 * without loading anything.
 */
class VideoFinishClickListener implements DialogInterface.OnClickListener {
    final VideoPlayerActivity activity;

    VideoFinishClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.finish();
    }
}
