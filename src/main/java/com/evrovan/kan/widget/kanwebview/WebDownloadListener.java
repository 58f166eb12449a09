/*
 * Handles downloads started by the page by handing the URL to another app as a view intent rather
 * than downloading it here. The link is then reported as a fileDownload event.
 */
package com.evrovan.kan.widget.kanwebview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.evrovan.kan.net.pingback.PingBackReporter;
import com.evrovan.kan.util.DeviceInfo;

class WebDownloadListener implements DownloadListener {

    final KanWebView webView;
    private Context context;

    public WebDownloadListener(KanWebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is pinned to the com.android.browser package when that package is installed;
        // otherwise any app that can view the URI may take it.
        boolean browserInstalled = DeviceInfo.isAppInstalled(context, "com.android.browser");
        if (browserInstalled) {
            intent.setPackage("com.android.browser");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no activity can open the download link
        }
        // The event is reported whether or not an activity was found for the intent.
        PingBackReporter.reportEvent("KanWebView", "fileDownload", "downloadLink", url);
        PingBackReporter.reportUmengEvent(webView.getContext(), "KanWebView", "fileDownload", "downloadLink", url);
    }
}
