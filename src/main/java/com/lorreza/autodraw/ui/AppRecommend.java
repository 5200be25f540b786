/*
 * Shows the page at Constant.MY_URL in a WebView and keeps every link the user follows inside that
 * view.
 */
package com.lorreza.autodraw.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorreza.autodraw.BaseActivity;
import com.lorreza.autodraw.R;
import com.lorreza.autodraw.constants.Constant;

/**
 * 应用推荐：在网页里打开开发者的应用主页
 */
public class AppRecommend extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview);
        WebView webView = (WebView) findViewById(R.id.simple_web);
        webView.loadUrl(Constant.MY_URL);
        // 页面里的链接也在这个WebView里打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true stops the system from handing it to an
                // external browser.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
