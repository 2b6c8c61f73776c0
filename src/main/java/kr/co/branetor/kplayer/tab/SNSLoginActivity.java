/*
 * Runs a social-service login inside a WebView and reports the outcome to the SNS manager. On
 * creation it reads a service name, a start URL and a result URL prefix from the intent, then
 * POSTs the signed user id to the start URL. The page client checks every page start. Once a URL
 * begins with the result prefix, it reads the msg query parameter, sets the activity result and
 * the manager's login result, and finishes. Pressing back reports a failed login before closing.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.branetor.kplayer.define.AppEnvironmentFactory;

import lib.SsfApiAuthenticator;

import org.apache.http.util.EncodingUtils;

public class SNSLoginActivity extends BaseActivity{

	public static final String TAG = "sns_login";

	public static final String EXTRA_SNS_NAME = "name";
	public static final String EXTRA_LOGIN_URL = "loginURL";
	public static final String EXTRA_LOGIN_RESULT_URL = "loginResultURL";
	private Intent intent;
	private WebView webView;
	private WebViewClient webClient;
	private String snsName;
	private View progress;
	private String firstURL;
	private String resultURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_web_activity);

		init();
	}

	private void init(){
		webView = (WebView)findViewById(R.id.login_web);
		webClient = new CustomWebViewClient();

		intent = getIntent();

		snsName = intent.getStringExtra(EXTRA_SNS_NAME);
		firstURL = intent.getStringExtra(EXTRA_LOGIN_URL);
		resultURL = intent.getStringExtra(EXTRA_LOGIN_RESULT_URL);

		progress = findViewById(R.id.progressBar);

		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new WebChromeClient());

		// The user id is Base64 encoded and signed with the CMS API key plus a fixed suffix and
		// the current time. makeAuthUrl returns a URL whose tstamp and ssign parameters are copied
		// into the POST body. Any exception, for instance from a missing user id, is logged and
		// the activity finishes without reporting a login result.
		try{
			String encodeUserId = Base64.encodeToString(getLoginManager().getUserId().getBytes(), Base64.NO_WRAP);
			String apiKey = AppEnvironmentFactory.getDefaultEnvironment().getCmsApiKey();
			String tmp = SsfApiAuthenticator.makeAuthUrl(encodeUserId, apiKey + "playerk", System.currentTimeMillis());
			Uri uri = Uri.parse(tmp);

			String tstamp = uri.getQueryParameter("tstamp");
			String ssign = uri.getQueryParameter("ssign");
			// Spaces go back to '+' because query-parameter decoding can turn a '+' in the
			// signature into a space.
			ssign = ssign.replaceAll(" ", "+");

			webView.postUrl(firstURL, EncodingUtils.getBytes("user=" + encodeUserId + "&" +
										"tstamp=" + tstamp + "&" +
										"ssign=" + ssign,"BASE64"));
		} catch (Exception e){
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back counts as a failed login, so the SNS manager still receives a result for this
		// service.
		getSNSManager().setloginResult(snsName, false);
		super.onBackPressed();
	}

	class CustomWebViewClient extends WebViewClient{
		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			handler.useHttpAuthUsernamePassword();
			handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner appears on each page start and is hidden again in onPageFinished.
			progress.setVisibility(View.VISIBLE);

			// resultURL must be set, since startsWith is called with it. For example,
			// "<resultURL>?msg=success" gives RESULT_OK and a true login result; any other or
			// missing msg gives RESULT_CANCELED and false.
			if(url != null && url.startsWith(resultURL)){
				webView.setVisibility(View.GONE);
				Uri uri = Uri.parse(url);
				String msg = uri.getQueryParameter("msg");

				boolean result = false;
				if("success".equals(msg)){
					result = true;
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}

				getSNSManager().setloginResult(snsName, result);

				finish();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if(progress != null){
				progress.setVisibility(View.GONE);
			}
		}
	}
}
