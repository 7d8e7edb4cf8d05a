/*
 * Loads every link the page follows into the same WebView and returns true, so no outside browser
 * opens it.
 */
package com.sydador.hospitalrankweb;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivityClient extends WebViewClient {
	//페이지의 링크를 앱의 웹뷰 안에서 열기
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
