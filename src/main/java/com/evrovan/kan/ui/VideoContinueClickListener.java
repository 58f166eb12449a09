package com.evrovan.kan.ui;

import android.content.DialogInterface;

/**
 * Continue choice of the mobile network warning; dismisses the dialog, then loads the activity's
 * video link that was held back.
 */
class VideoContinueClickListener implements DialogInterface.OnClickListener {
    final VideoPlayerActivity activity;

    VideoContinueClickListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.webView.loadUrlCheckingNetwork(activity.linkUrl);
    }
}
