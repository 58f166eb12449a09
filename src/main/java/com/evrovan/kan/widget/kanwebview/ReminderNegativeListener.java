/*
 * Handles the Cancel button of the mobile-network reminder: it restarts the 10-second gap, allows
 * new reminders and closes the dialog, leaving the video URL unloaded.
 */
package com.evrovan.kan.widget.kanwebview;

import android.content.DialogInterface;

class ReminderNegativeListener implements DialogInterface.OnClickListener {
    final KanWebView webView;

    ReminderNegativeListener(KanWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.saveReminderTime();
        webView.reminderShowing.set(false);
        dialog.dismiss();
    }
}
