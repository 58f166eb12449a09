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
    public void onLoadResource(WebView webView, String s) {
        this.webView.reinjectJsInterfaces(webView);
        super.onLoadResource(webView, s);
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
        this.webView.reinjectJsInterfaces(webView);
        if (!"file:///android_asset/html/net_error.html".equals(s)) {
            super.doUpdateVisitedHistory(webView, s, b);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
        this.webView.reinjectJsInterfaces(webView);
        super.onPageStarted(webView, s, bitmap);
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        this.webView.reinjectJsInterfaces(webView);
        super.onPageFinished(webView, s);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (WebViewUrlUtil.isFilteredUrl(url)) {
            KanWebView.logDebug("shouldOverrideUrlLoading->filtered:" + url);
            return true;
        }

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
