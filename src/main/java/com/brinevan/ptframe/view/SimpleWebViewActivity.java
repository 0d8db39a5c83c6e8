/*
 * Activity base that inflates a layout holding a single WebView and gives it to subclasses through
 * the protected webView field. That field is set only once onCreate has run.
 */
package com.brinevan.ptframe.view;

import android.os.Bundle;
import android.webkit.WebView;

import com.brinevan.ptframe.R;

/**
 * 只含一个WebView的页面
 */
public class SimpleWebViewActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web_view);
        webView = (WebView) findViewById(R.id.web_view);
    }
}
