package com.zentetor.sdcx.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentetor.sdcx.R;
import com.zentetor.sdcx.base.BaseActivity;

/**
 * A web page. Title and path are set by the caller before each start. An intent with the
 * "content" extra shows that text as HTML instead of loading path.
 */
public class WebViewPathActivity extends BaseActivity {
    public static String title;
    public static String path;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_path);
        setTitle(title);
        setBack();
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        if (content != null) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(path);
        }
    }
}
