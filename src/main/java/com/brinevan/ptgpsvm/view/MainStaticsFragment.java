/*
 * Shows a web report page in a WebView, with the current login's user id, unit id, code and
 * URL-encoded company name in the query string. When the view is created it builds the URL, starts
 * loading it and then applies the settings and the WebViewClient. Any link other than that exact
 * URL opens in RecursiveWebActivity instead of this view.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinevan.ptframe.view.RecursiveWebActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_main_statics_layout)
public class MainStaticsFragment extends TabHostFragmentBase {
	@ViewInject(R.id.main_webview)
	private WebView webView;

	/**
	 * Placeholders are filled in order with id, unitId, code and the encoded company name.
	 */
	private String paramStr = "userId=%s&unitId=%s&code=%s&unitName=%s";

	private static final String BASE_URL = "https://h5.report.example/webapi/v2.5/tomcat/h5/report/app/index.html#/app/menu?";

	/**
	 * Stays as BASE_URL with an empty query when no login info is stored.
	 */
	private String url = BASE_URL;

	public static TabHostFragmentBase createFragment(TabInfo tabInfo) {
		MainStaticsFragment fragment = new MainStaticsFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		checkAndRun(new Runnable() {
			@Override
			public void run() {
				initUrl();
				webView.loadUrl(url);
				initWebView();
			}
		});
		return view;
	}

	private void initUrl() {
		LoginInfoDao dao = new LoginInfoDao();
		LoginInfo info = dao.getCurrentLoginInfo();
		if (info != null) {
			// Only the company name is URL-encoded, so a name like "A&B" becomes "A%26B" and
			// cannot split the query; the other three values are inserted as they are.
			String param = String.format(paramStr, info.id, info.unitId, info.code, Uri.encode(info.company));
			// 视图重建时再调用，参数不重复追加
			url = BASE_URL + param;
		}
	}

	@Override
	public void onFragmentSelected() {
		setVisiableMenuItem(null);
	}

	private void initWebView() {
		WebSettings wSet = webView.getSettings();
		wSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
		wSet.setCacheMode(WebSettings.LOAD_DEFAULT);
		//设置是否启用 JS API 执行JS脚本
		wSet.setJavaScriptEnabled(true);
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDisplayZoomControls(false);
		webView.setWebViewClient(mWebViewClient);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			boolean handled;
			// An empty URL or an exact match with the page's own URL goes through the default
			// handling; every other URL opens RecursiveWebActivity, and returning true keeps this
			// WebView from loading it. A differing fragment or query also counts as another URL.
			if (TextUtils.isEmpty(urlStr) || url.equals(urlStr)) {
				handled = super.shouldOverrideUrlLoading(view, urlStr);
			} else {
				Intent intent = new Intent(getContext(), RecursiveWebActivity.class);
				intent.putExtra(RecursiveWebActivity.URL_KEY, urlStr);
				startActivity(intent);
				handled = true;
			}
			return handled;
		}
	};

}
