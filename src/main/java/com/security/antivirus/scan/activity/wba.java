/*
 * Web page screen that loads the URL from the "mUrl" extra and shows the "default_title" extra as
 * a title when it is not empty. The LJWebView has JavaScript and zoom on and caching off. Its
 * client handles every link itself: mailto links go to the email helper and all others load in the
 * same view.
 */
package com.security.antivirus.scan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.StringUtils;
import com.security.antivirus.scan.view.LJWebView;

public class wba extends BaseActivity {

    private LJWebView webView = null;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout41);

        url = getIntent().getStringExtra("mUrl");
        title=getIntent().getStringExtra("default_title");
        // With an empty or missing title the title view keeps its layout visibility.
        if(!StringUtils.isNullOrEmpty(title)){
            findTypedView(TextView.class,R.id.tv_title).setText(title);
            findTypedView(TextView.class,R.id.tv_title).setVisibility(View.VISIBLE);
        }

        webView = (LJWebView) findViewById(R.id.web);
        webView.setBarHeight(8);
        webView.setClickable(true);
        webView.setUseWideViewPort(true);
        webView.setSupportZoom(true);
        webView.setBuiltInZoomControls(true);
        webView.setJavaScriptEnabled(true);
        // No cache, so each load fetches from the network.
        webView.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Everything after "mailto:" is passed on unchanged, so "mailto:x?subject=y" sends
                // "x?subject=y".
                if (uri.getScheme().equals("mailto")) {
                    String emailAddres = url.substring(url.indexOf("mailto:") + "mailto:".length());
                    AppUtils2.sendEmail(emailAddres);
                } else {
                    view.loadUrl(url);
                }
                // Returning true for every link means the WebView never navigates by itself; only
                // the loadUrl call above does.
                return true;
            }
        });
        webView.setEventCallback(new LJWebView.EventCallback() {
            @Override
            public void onEvent(String number) {

            }
        });
        webView.loadPage(url);

    }

    @Override
    protected void closeScreen(boolean isClick) {
        // Closing the screen finishes it.
        finish();
    }
}
