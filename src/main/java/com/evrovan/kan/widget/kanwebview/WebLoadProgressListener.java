/*
 * Receives page load progress, as a percentage, forwarded from
 * KanWebChromeClient.onProgressChanged.
 */
package com.evrovan.kan.widget.kanwebview;

import android.webkit.WebView;

public interface WebLoadProgressListener {

    void onProgressChanged(final WebView view, final int percent);
}
