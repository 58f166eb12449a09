/*
 * Runs when the mobile-network reminder is dismissed without a button: it restarts the 10-second
 * gap and allows new reminders, without loading.
 */
package com.evrovan.kan.widget.kanwebview;

import android.content.DialogInterface;

class ReminderCancelListener implements DialogInterface.OnCancelListener {
    final KanWebView webView;

    ReminderCancelListener(KanWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        webView.saveReminderTime();
        webView.reminderShowing.set(false);
    }
}
