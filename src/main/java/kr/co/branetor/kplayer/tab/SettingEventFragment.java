package kr.co.branetor.kplayer.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;

/**
 * Event page of the notification settings: shows the web page of the client-init "event" address
 * (web_view_list) in place, the counterpart of SettingNoticeFragment.
 */
public class SettingEventFragment extends BaseFragment {
    public static final String TAG = "setting_event";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.setting_event, container, false);
        WebView webView = (WebView) v.findViewById(R.id.event_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        try {
            webView.loadUrl(AppEnvironmentFactory.getDefaultEnvironment().getUrlGetter().getEventUrl());
        } catch (Exception e) {
            BaseLog.e(e);
        }
        return v;
    }
}
