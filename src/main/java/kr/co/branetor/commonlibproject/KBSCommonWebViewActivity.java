package kr.co.branetor.commonlibproject;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 공통 초기화가 알려 준 웹 페이지(인트로 팝업 등)를 보여 주는 화면.
 * extra "url"의 페이지를 열고, 페이지 안의 링크도 이 화면에서 연다. 뒤로 가기는 이전 페이지로,
 * 더 없으면 화면을 닫는다.
 */
public class KBSCommonWebViewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);

		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
