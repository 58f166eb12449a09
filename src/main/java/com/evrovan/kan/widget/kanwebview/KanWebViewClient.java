/*
 * Re-injects the emulated JavaScript interfaces at each page event for KanWebView, routes link
 * navigation, and sends failed loads to the bundled error page. Navigation is always handled here:
 * filtered URLs are dropped, video URLs may open VideoPlayerActivity, and the rest go through
 * loadUrl. A failed URL is saved in pendingUrl so that KanWebView.reload can retry it.
 */
package com.evrovan.kan.widget.kanwebview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrovan.kan.ui.VideoPlayerActivity;

class KanWebViewClient extends WebViewClient {

    final KanWebView webView;

    KanWebViewClient(KanWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        webView.reinjectJsInterfaces(view);
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        webView.reinjectJsInterfaces(view);
        // The error page is kept out of the base history handling.
        if (!"file:///android_asset/html/net_error.html".equals(url)) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.reinjectJsInterfaces(view);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.reinjectJsInterfaces(view);
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebViewUrlUtil.isFilteredUrl(url)) {
            KanWebView.logDebug("shouldOverrideUrlLoading->filtered:" + url);
            return true;
        }

        // Video URLs open in VideoPlayerActivity only when setLoadThirdLinkInNewActivity(true) was
        // called, and never for the error page.
        if (webView.loadThirdLinkInNewActivity && WebViewUrlUtil.isVideoUrl(url)
                && !url.equals("file:///android_asset/html/net_error.html")) {
            KanWebView.logDebug("shouldOverrideUrlLoading->not filtered->video play->:" + url);
            VideoPlayerActivity.start(view.getContext(), url);
        } else {
            KanWebView.logDebug("shouldOverrideUrlLoading->not filtered->normal load->:" + url);
            view.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Saving the failing URL before showing the error page lets reload, or the page's refresh
        // bridge, retry it.
        webView.pendingUrl = failingUrl;
        view.loadUrl("file:///android_asset/html/net_error.html");
    }

    @TargetApi(21)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @TargetApi(21)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}
