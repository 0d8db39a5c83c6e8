/*
 * Hosts a WebView that follows links from a start URL taken from the Intent, and checks each URL
 * it loads for a terminal=1 query parameter. Once a terminal URL is seen, the up arrow is disabled
 * and the submit menu item appears; from then on back, up and the confirm item all close the
 * activity instead of stepping back through WebView history. Setup runs only inside the
 * checkAndRun callback, and each page's title becomes the action bar title.
 */
package com.brinevan.ptframe.view;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinevan.ptframe.R;
import com.brinevan.ptframe.utils.PTLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Stack;

/**
 * WebView Activity that follows links; a URL whose query has terminal=1 marks the last page.
 */
public class RecursiveWebActivity extends SimpleWebViewActivity {

    public static final String URL_KEY = "url";
    public static final String TERMINAL_TAG = "terminal";

    /**
     * Set once a terminal URL is reached and never cleared, so later navigation cannot bring back
     * history stepping.
     */
    private boolean isTerminal = false;
    private MenuItem submitItem;
    private Stack<String> stack = new Stack<>();
    private String currentUrl;
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // Every link the page follows is checked; returning the superclass result lets the
            // WebView load the URL itself.
            if (isTerminalUrl(urlStr)) {
                setTerminal();
            }
            return super.shouldOverrideUrlLoading(view, urlStr);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Mirrors the page's title into the action bar, replacing the empty title set in init.
            setActionBarTitle(title);
        }
    };
    /**
     * Returns true only when the query holds terminal with value exactly 1. For
     * "a=2&terminal=1&b=3", startIndex finds terminal and the value runs from the next = to the
     * next &, giving "1". When no & follows, as in "terminal=1", tempEndIndex is -1 and the value
     * runs to the end. Empty input, no query or an unparseable URI give false.
     */
    private boolean isTerminalUrl(String urlStr) {
        boolean result = false;
        try {
            if (TextUtils.isEmpty(urlStr)) {
                return false;
            }
            URI uri = new URI(urlStr);
            String paramterStr = uri.getQuery();
            if (paramterStr == null || "".equals(paramterStr)) {
                return false;
            }
            int startIndex = paramterStr.indexOf(TERMINAL_TAG);
            if (startIndex < 0) {
                return false;
            }
            int equalIndex = paramterStr.indexOf("=", startIndex);
            int tempEndIndex = paramterStr.indexOf("&", startIndex);
            if (tempEndIndex > equalIndex) {
                result = "1".equals(paramterStr.substring(equalIndex + 1, tempEndIndex));
            } else {
                result = "1".equals(paramterStr.substring(equalIndex + 1));
            }
        } catch (URISyntaxException e) {
        }
        return result;
    }

    private void setTerminal() {
        isTerminal = true;
        // Assumes onCreateOptionsMenu has already set submitItem.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        submitItem.setVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is configured and loaded only through checkAndRun's callback, not directly
        // in onCreate.
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.recursive_web_menu, menu);
            // The first item in the menu resource is the submit item. It stays hidden until a
            // terminal URL is reached; a terminal start URL shows it at once.
            submitItem = menu.getItem(0);
            //必须配置一下属性，否则SubmitItem在ActionBar上显示不出来
            MenuItemCompat.setShowAsAction(submitItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
            submitItem.setVisible(isTerminal);
        } catch (Throwable tr) {
            PTLog.e("RecursiveWebActivity.onCreateOptionsMenu", tr);
            showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.common_err_processing_failed);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void init() {
        WebSettings wSet = webView.getSettings();
        wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        wSet.setJavaScriptEnabled(true);
        wSet.setSupportZoom(true);
        wSet.setBuiltInZoomControls(true); // show zoom bottons.
        wSet.setDisplayZoomControls(false);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        currentUrl = getIntent().getStringExtra(URL_KEY);
        // 起始页本身就是终点时，菜单建好后显示提交项
        if (isTerminalUrl(currentUrl)) {
            // Unlike setTerminal, this leaves submitItem alone; onCreateOptionsMenu sets its
            // visibility later from isTerminal.
            isTerminal = true;
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        webView.loadUrl(currentUrl);
        // Clears the title until onReceivedTitle supplies the page's own.
        setActionBarTitle("");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int menuItemId = item.getItemId();
        if (menuItemId == android.R.id.home) {
            goBackPressed();
        } else if (menuItemId == R.id.confirm) {
            goBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void goBackPressed() {
        //如果是终点，则直接将CurrentActivity退出
        if (isTerminal) {
            finish();
            return;
        }
        //如果webView能够回退，则将返回
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

}
