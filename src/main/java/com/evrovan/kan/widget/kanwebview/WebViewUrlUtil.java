/*
 * Static helpers that configure a web view and sort links by scheme and host. isVideoUrl separates
 * the app's own pages from all others, and needsMobileWarning reuses that split. isFilteredUrl
 * picks out the schemes that a web view should not be asked to load.
 */
package com.evrovan.kan.widget.kanwebview;

import android.app.Activity;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebSettings;

/**
 * Web-view settings and the rules by which links are routed. Links off the app's own site are
 * third-party video pages.
 */
public class WebViewUrlUtil {
    private static final String HOME_HOST = "m.video.example";

    /**
     * The user agent that ping-backs report: the system's http.agent.
     */
    public static String getUserAgent() {
        // Returns null when the property is not set.
        return System.getProperty("http.agent");
    }

    public static void attach(KanWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
    }

    /**
     * An http or https link whose host is not the app's own site.
     */
    public static boolean isVideoUrl(String url) {
        Uri uri = Uri.parse(url);
        // The host comparison is exact and ignores case, so any other host counts as video,
        // including a subdomain of HOME_HOST. An http link with no host also fails the comparison
        // and counts as video.
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !HOME_HOST.equalsIgnoreCase(uri.getHost());
    }

    public static boolean needsMobileWarning(String url) {
        return isVideoUrl(url);
    }

    /**
     * A link that a web view can't load, such as an app-launch scheme: any scheme but http, https,
     * file, javascript and about.
     */
    public static boolean isFilteredUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        // A link with no scheme, such as a relative path, is filtered rather than loaded.
        if (scheme == null) {
            return true;
        }
        // Lowercasing first makes "HTTP" and "http" land in the same case.
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "javascript":
            case "about":
                return false;
            default:
                return true;
        }
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
