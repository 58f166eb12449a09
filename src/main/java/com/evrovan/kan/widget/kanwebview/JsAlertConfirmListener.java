/*
 * Handles the OK button of the JavaScript alert dialog built in KanWebChromeClient.onJsAlert.
 * Confirming the JsResult lets the page continue, since it waits on the alert until then.
 */
package com.evrovan.kan.widget.kanwebview;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertConfirmListener implements DialogInterface.OnClickListener {

    final KanWebChromeClient chromeClient;
    final JsResult result;

    JsAlertConfirmListener(KanWebChromeClient webChromeClient, JsResult result) {
        this.chromeClient = webChromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
