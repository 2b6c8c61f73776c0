package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;

/**
 * In-app web page. Extras: "mode" (0 = search, 1 = plain page; 0 when absent), "title", "url" and,
 * for search, "keyword". Search without a url opens the web_search page of the client init info,
 * with the keyword added as its "keyword" query parameter.
 *
 * A page hands a picked item back by opening a playerk link, as the deep links do: host "L" is a
 * live channel, host "R" an episode, any other host a hot clip, and the first path segment is the
 * code. The activity then finishes with RESULT_OK and the extras "code", "isLive" and "isVod",
 * which the caller's activity reads for request 2834.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = "web_view";

	public static final int MODE_SEARCH = 0;
	public static final int MODE_PAGE = 1;

	private WebView webView;
	private ProgressBar progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Intent intent = getIntent();
		int mode = intent.getIntExtra("mode", MODE_SEARCH);
		String title = intent.getStringExtra("title");
		String url = intent.getStringExtra("url");

		if (mode == MODE_SEARCH) {
			if (url == null) {
				url = AppEnvironmentFactory.getDefaultEnvironment().getUrlGetter().getSearchUrl();
			}
			String keyword = intent.getStringExtra("keyword");
			if (keyword != null && keyword.length() > 0) {
				url = Uri.parse(url).buildUpon().appendQueryParameter("keyword", keyword).build().toString();
			}
			if (title == null) {
				title = getString(R.string.mainSearchButton);
			}
		}

		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.closeButton).setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new PickingWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
			}
		});
		BaseLog.d("web view url : " + url);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeButton:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first; on the first page it closes the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns the picked item of a playerk link to the caller; returns false for any other link.
	 */
	boolean handPickedItem(String url) {
		Uri uri = Uri.parse(url);
		if (!"playerk".equals(uri.getScheme())) {
			return false;
		}
		String host = uri.getHost();
		List<String> paths = uri.getPathSegments();
		if (host == null || paths.isEmpty()) {
			return false;
		}
		Intent data = new Intent();
		data.putExtra("code", paths.get(0));
		data.putExtra("isLive", "L".equals(host));
		data.putExtra("isVod", "R".equals(host));
		setResult(RESULT_OK, data);
		finish();
		return true;
	}

	class PickingWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return handPickedItem(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
	}
}
