/*
 * Handles the OK button of the mobile-network reminder: it restarts the 10-second gap, closes the
 * dialog and loads the saved URL through loadUrlDirect, so the reminder check does not run again.
 */
package com.evrovan.kan.widget.kanwebview;

import android.content.DialogInterface;

class ReminderPositiveListener implements DialogInterface.OnClickListener {
    final KanWebView webView;
    final String url;

    ReminderPositiveListener(KanWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.saveReminderTime();
        dialog.dismiss();
        webView.reminderShowing.set(false);
        webView.loadUrlDirect(url);
    }
}
