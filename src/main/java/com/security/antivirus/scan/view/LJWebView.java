/*
 * Stacks a WebView and a horizontal ProgressBar in a FrameLayout, with the bar over the page's top
 * edge. The chrome client drives the bar from load progress and hides it at 100. A JavaScript
 * bridge registered as "android" forwards page events to whichever EventCallback is set at that
 * moment. The setters hand their settings straight to the inner WebView.
 */
package com.security.antivirus.scan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin loading bar along its top edge. Pages can report events to the host
 * through the JavaScript object "android" (android.onEvent(text)).
 */
public class LJWebView extends FrameLayout {

    public interface EventCallback {
        void onEvent(String number);
    }

    private WebView webView;
    private ProgressBar progressBar;
    private EventCallback eventCallback;

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Added first, so the progress bar added after it is drawn on top.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden once loading completes, and shown again when a new load reports less than
                // 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        // The bridge reads eventCallback on every call, so a callback set after construction takes
        // effect on the next page event. While it is null, events are dropped.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onEvent(String text) {
                if (eventCallback != null) {
                    eventCallback.onEvent(text);
                }
            }
        }, "android");
    }

    public void setBarHeight(int heightDp) {
        // Converts dp to pixels with the screen density, so 3 dp at density 2 gives 6 px, and the
        // int cast drops any fraction. This relies on the layout params that addView set in the
        // constructor.
        progressBar.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getResources().getDisplayMetrics());
        progressBar.requestLayout();
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        // Pages can reach the "android" bridge only while JavaScript is enabled here.
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setEventCallback(EventCallback callback) {
        eventCallback = callback;
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }
}
