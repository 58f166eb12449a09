/*
 * Mirrors page load progress on the about page's bar, hiding it at 100 and showing it again when a
 * new load reports less.
 */
package com.evrovan.kan.ui;

import android.view.View;
import android.webkit.WebView;

import com.evrovan.kan.widget.kanwebview.WebLoadProgressListener;

class AboutProgressListener implements WebLoadProgressListener {
    final AboutActivity activity;

    AboutProgressListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            // Only flips visibility when it is GONE, so repeated progress calls don't reset a bar
            // that is already visible.
            if (activity.progressBar.getVisibility() == View.GONE)
                activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
