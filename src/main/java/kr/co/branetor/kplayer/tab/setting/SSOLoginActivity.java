/*
 * Signs the user in through a web page loaded into a WebView, then completes the sign-in inside
 * the app. The page reports through a JavaScript bridge named kbsapplogon. ssoLogonok copies the
 * account fields into the static SSOStat and persists them in Setting, with the encstr value
 * encrypted. It then runs sessionLogin, which shows a progress dialog and hands the user id to the
 * LoginManager with this activity as listener. onLoginSuccess returns RESULT_OK and closes the
 * activity, while onLoginFailed shows a dialog whose button reloads the login page.
 */
package kr.co.branetor.kplayer.tab.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URLDecoder;

import kr.co.branetor.comm.AESUtil;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.tab.BaseActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sso.data.KbsCallback;
import kr.co.branetor.sso.data.KbsLogon;
import kr.co.branetor.sso.data.SSOStat;
import kr.co.branetor.util.Utils;

public class SSOLoginActivity extends BaseActivity implements LoginManager.OnLoginListener {

    public static final String TAG = SSOLoginActivity.class.getSimpleName();
    public static final int REQUEST_CODE_LOGIN = 100;


    private WebView webView;

    private KProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oss_login);
        initWebView();
    }

    private void initWebView() {
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        String url = ae.getLoginUrl();
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled because the login page talks to the app through the bridge object
        // registered below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        WebViewEventListener webViewEventListener = new WebViewEventListener();
        webView.setWebViewClient(webViewEventListener);
        webView.setWebChromeClient(new WebChromeClient());
        // The page calls ssoLogonok, ssoCallback and ssoBrowser on the object under this name.
        // Only methods marked @JavascriptInterface are reachable from the page.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "kbsapplogon");
        webView.setVerticalScrollbarOverlay(true);
        webView.requestFocus();
        webView.loadUrl(url);
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void ssoLogonok(String jsonStr) {
            Gson gson = new Gson();
            KbsLogon kbsLogon = gson.fromJson(jsonStr, KbsLogon.class);
            Log.i(TAG, "kbsLogon received");
            SSOStat.tokenId = kbsLogon.getToken_id();
            SSOStat.userId = kbsLogon.getUser_id();
            SSOStat.name = kbsLogon.getName();
            SSOStat.sFlag = kbsLogon.getS_flag();
            SSOStat.encstr = kbsLogon.getEncstr();

            Setting setting = MainApp.app.getSetting();

            // Without a Setting the values stay only in SSOStat. The stored encstr is its
            // encrypted form, or an empty string when encstr is empty.
            if (setting != null) {
                setting.input("kbs_login_token", SSOStat.tokenId);
                setting.input("user_id", SSOStat.userId);
                setting.input("kbs_login_sns_flag", SSOStat.sFlag);
                setting.input("kbs_login_name", SSOStat.name);
                setting.input("kbs_login_encstr", encryptString(SSOStat.encstr));
            }
            // The bridge calls in on its own thread; the sign-in shows dialogs, so it runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sessionLogin();
                }
            });
        }

        @JavascriptInterface
        public void ssoCallback(String jsonStr) {
            Gson gson = new Gson();
            KbsCallback kbsCallback = gson.fromJson(jsonStr, KbsCallback.class);
            Log.i(TAG, "kbsCallback : " + kbsCallback.toString());
            finish();
        }

        @JavascriptInterface
        public void ssoBrowser(String url) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

    }

    private class WebViewEventListener extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps navigation under this client. Empty URLs are
            // dropped, and all other URLs are loaded into the same WebView by hand.
            if (url == null || url.length() == 0) {
                return true;
            }

            // A URL containing logonok carries the login result in its query string, so it is
            // parsed instead of loaded.
            if (url != null && url.contains("logonok")) {
                ssoLoginSuccess(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The dialog offers only one button, and that button cancels the failing load through
            // the handler.
            new KAlertDialog.Builder(SSOLoginActivity.this).setTitle(R.string.app_name).setMessage("SSL 오류 발생 ").setNegativeButton("취소", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            }).show(getSupportFragmentManager(), "3g_enable_popup");
        }
    }

    /**
     * Both failure messages in onLoginFailed use this listener. Tapping it reloads the login URL
     * so the user can try again, and it does nothing once the WebView is gone.
     */
    private DialogInterface.OnClickListener loginFailListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppEnvironment ae;
            String url;
            if (webView != null) {
                ae = AppEnvironmentFactory.getDefaultEnvironment();
                url = ae.getLoginUrl();
                webView.loadUrl(url);
            }
        }
    };

    /**
     * The json_var query value is URL-decoded twice with UTF-8, on top of the decoding Uri already
     * does, and then parsed into the account fields of SSOStat. This path neither writes to
     * Setting nor starts sessionLogin. A missing parameter or bad JSON throws, and the exception
     * is only printed.
     */
    private void ssoLoginSuccess(String uriString) {
        try {
            Uri url = Uri.parse(uriString);
            Gson gson = new Gson();
            KbsLogon kbsLogon = gson.fromJson(URLDecoder.decode(URLDecoder.decode(url.getQueryParameter("json_var"), "UTF-8"), "UTF-8"), KbsLogon.class);
            SSOStat.tokenId = kbsLogon.getToken_id();
            SSOStat.userId = kbsLogon.getUser_id();
            SSOStat.name = kbsLogon.getName();
            SSOStat.sFlag = kbsLogon.getS_flag();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns an empty string when encstr is empty or encryption fails. The service code is
     * right-padded with '0' characters to a length of 16, so a five-character code gets eleven
     * zeros; a longer code is used as it is. Returning from finally also discards any exception.
     */
    private String encryptString(String encstr) {
        String retstr = "";
        try {
            if (isAutoLogin(encstr)) {
                //암호화
                AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                String key = ae.getSvcCode();
                for (int i = key.length(); i < 16; ++i) {
                    key += '0';
                }
                retstr = AESUtil.encrypt(encstr, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return retstr;
        }
    }

    private void sessionLogin() {
        // A dialog left from an earlier attempt is dismissed first, so only one progress dialog is
        // showing.
        if (progress != null) {
            progress.dismiss();
        }

        progress = KProgressDialog.show(getApplicationContext(), getString(R.string.login_title), getString(R.string.logining), getSupportFragmentManager(), TAG);

        // Auto-login is requested exactly when SSOStat.encstr is non-empty. The outcome arrives
        // later in onLoginSuccess or onLoginFailed.
        MainApp.app.getLoginManager().ssologinAsync(isAutoLogin(SSOStat.encstr), SSOStat.userId, Utils.getVersionName(this), getPackageName(), this);
    }

    private boolean isAutoLogin(String encstr) {
        return !(encstr == null || "".equals(encstr));
    }

    @Override
    public void onBeforeLogin() {

    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        try {
            if (progress != null) {
                progress.dismiss();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            // RESULT_OK tells the activity that launched this screen that the sign-in has
            // finished.
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onLoginFailed(int resultCode, String resultMsg) {
        try {

            if (progress != null) {
                progress.dismiss();
            }

            // Result code 202 selects the login_fail_0 message, and every other code gets
            // login_fail_1.
            switch (resultCode) {
                case 202:
                    showFailDialog(getResources().getString(R.string.login_fail_0), "loginFail", loginFailListener);
                    break;
                default:
                    showFailDialog(getResources().getString(R.string.login_fail_1), "loginFail", loginFailListener);
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }
}
