/*
 * Shows a web page inside the app. BaseActivity.onCreate calls handleIntent before initViews and
 * initData, so the "title" extra is ready when the toolbar is set up and the "url" extra is ready
 * when the page loads.
 */
package com.velvabex.sleepjane.ui.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sum.xlog.core.f;
import com.velvabex.sleepjane.R;

/**
 * 网页: 打开 "url", 标题栏显示 "title"
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if (intent != null) {
            // getStringExtra gives null for an absent extra, so either field can stay null.
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
        }
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setupToolbar(toolbar, (TextView) findViewById(R.id.toolbar_center_title_tv), title);
        // The top bar image is hidden, so only the centred title shows.
        findViewById(R.id.topbar_img).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        webView = (WebView) findView(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        f.b("WebViewActivity", "=======url=======" + url);
        webView.loadUrl(url);
    }
}
