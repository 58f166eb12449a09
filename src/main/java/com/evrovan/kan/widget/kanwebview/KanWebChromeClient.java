package com.evrovan.kan.widget.kanwebview;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.evrovan.kan.R;

/**
 * Shows JavaScript alerts as dialogs for KanWebView, swaps the web view for the page's full-screen
 * video view, and forwards page events back to KanWebView. onShowCustomView and onHideCustomView
 * pair up through the fullScreen flag and the saved container, callback and parent. Full screen
 * ends when the video completes, when KanWebView.exitFullScreen is called, or when the WebView
 * itself asks. Progress and title events re-inject the emulated JavaScript interfaces, and prompts
 * are offered to KanWebView.handleJsPrompt before the default handling.
 */
class KanWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    final KanWebView webView;
    /**
     * The full-screen view currently added to contentParent; it is null when nothing is showing.
     */
    private FrameLayout customViewContainer;
    private CustomViewCallback customViewCallback;
    /**
     * Created once by getVideoLoadingProgressView and hidden once the video reports that it is
     * prepared.
     */
    private View loadingView;
    private boolean fullScreen;
    /**
     * The web view's parent, taken at the first full-screen entry and reused afterwards; the
     * custom view is added there next to the web view.
     */
    private ViewGroup contentParent;

    KanWebChromeClient(KanWebView webView) {
        this.webView = webView;
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The dialog is non-cancelable, so it can only close through its button, which confirms
        // the result. Returning true tells the WebView that the alert is handled.
        AlertDialog.Builder dialog = new AlertDialog.Builder(webView.getContext()).setTitle("提示").setMessage(message).setPositiveButton("确定",
                new JsAlertConfirmListener(this, result));
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
        return true;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        KanWebView.logDebug("onShowCustomView -> view type:" + view.getClass().getCanonicalName());
        View focusedChild;
        // Only FrameLayout custom views are taken over; any other view is ignored and the
        // full-screen state stays unchanged.
        if (!(view instanceof FrameLayout)) {
            return;
        }
        FrameLayout frameLayout = (FrameLayout) view;
        focusedChild = frameLayout.getFocusedChild();

        fullScreen = true;
        this.customViewContainer = frameLayout;
        this.customViewCallback = customViewCallback;
        if (contentParent == null) {
            contentParent = (ViewGroup) (webView.getParent());
        }
        // INVISIBLE keeps the web view's layout space while it is hidden behind the custom view.
        webView.setVisibility(View.INVISIBLE);

        contentParent.addView(customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        customViewContainer.setVisibility(View.VISIBLE);

        // When the focused child is a VideoView, its player events come here: prepared hides the
        // loading view, completion leaves full screen, and errors are left unhandled by returning
        // false.
        if (focusedChild instanceof VideoView) {
            VideoView videoView = (VideoView) focusedChild;
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
        }
        // The host activity's full screen is toggled only when setHostActivity was called.
        if (webView.hostActivity != null) {
            KanWebView.logDebug("enter full screen");
            WebViewUrlUtil.setFullScreen(webView.hostActivity, true);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        // The requested orientation is ignored; handling is the same as in the two-argument form.
        this.onShowCustomView(view, customViewCallback);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onHideCustomView() {
        KanWebView.logDebug("onHideCustomView->isVideoFullScreen:" + fullScreen);
        if (!fullScreen) {
            return;
        }

        if (customViewContainer == null)
            return;

        // Undoes onShowCustomView in reverse order: it hides and detaches the container, then
        // shows the web view again.
        customViewContainer.setVisibility(View.INVISIBLE);

        if (contentParent != null) {
            contentParent.removeView(customViewContainer);
        }

        customViewContainer = null;

        webView.setVisibility(View.VISIBLE);

        // The WebView is told the view was hidden only when the callback's class name does not
        // contain .chromium.
        if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
            customViewCallback.onCustomViewHidden();
        }
        fullScreen = false;
        if (webView.hostActivity != null) {
            KanWebView.logDebug("exit full screen");
            WebViewUrlUtil.setFullScreen(webView.hostActivity, false);
        }
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once and reused, so onPrepared hides the same instance that the WebView
        // displays.
        if (loadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(webView.getContext());
            loadingView = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return loadingView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Re-injection runs on every progress step, but it only has an effect when emulated
        // interfaces are stored.
        webView.reinjectJsInterfaces(view);
        if (webView.progressListener != null) {
            webView.progressListener.onProgressChanged(view, newProgress);
        }
        KanWebView.logDebug("progress change: " + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only prompts from a KanWebView go to handleJsPrompt; when it returns false, the default
        // prompt handling runs.
        if (view instanceof KanWebView) {
            if (webView.handleJsPrompt(view, url, message, defaultValue, result))
                return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        webView.reinjectJsInterfaces(view);
    }
}
