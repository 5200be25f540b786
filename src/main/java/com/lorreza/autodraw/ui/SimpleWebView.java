/*
 * Opens the page named in the url extra in a WebView, whose WebViewClient loads each followed link
 * into the same view and returns true, so navigation stays in this activity.
 */
package com.lorreza.autodraw.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;

public class SimpleWebView extends BaseActivity{

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url=getIntent().getStringExtra("url");
        setContentView(R.layout.simple_webview);
        WebView webView= (WebView) findViewById(R.id.simple_web);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
