/*
 * Shows one notice message: its HTML body goes in a web view and its title and registration date
 * go in text views, with a progress bar shown until the message is applied. The message may arrive
 * before or after the fragment resumes. onResume looks up the views and applies any stored
 * message, while setNoticeMsg applies it at once only when the fragment is resumed.
 */
package kr.co.branetor.kplayer.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dto.Message;

public class NoticeDetailFragment extends BaseFragment {
	private static final String TAG = "Setting_Notificatioin";

	private TextView title;
	private TextView date;
	private WebView mWebView;
	private ProgressBar mProgress;

	Message mMsg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.setting_notification_detail, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Must run before applyMsg, because the view fields stay null until init looks them up.
		init();

		if (mMsg != null) {
			applyMsg();
		}
	}

	private void init() {
		title = (TextView) getView().findViewById(R.id.setting_notification_title);
		date = (TextView) getView().findViewById(R.id.setting_notification_date);
		mProgress = (ProgressBar) getView().findViewById(R.id.Progress);
		mProgress.setVisibility(View.VISIBLE);

		mWebView = (WebView) getView().findViewById(R.id.setting_notification_content);
	}

	public void setNoticeMsg(Message msg) {
		mMsg = msg;

		// When the fragment is not resumed, the message is only stored for onResume to apply,
		// since the view fields may not be set yet.
		if (isResumed()) {
			if (msg != null) {
				applyMsg();
			} else {
				// A null message brings the progress bar back, but the previous title, date and
				// web content stay on screen.
				mProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	private void applyMsg() {
		String data = mMsg.getContents();

		mWebView.loadDataWithBaseURL("fake://not/needed", data, "text/html", "utf-8", "");

		String msgTitle = mMsg.getTitle();
		String msgRegDate = mMsg.getRegisterDate();

		title.setText(msgTitle);
		date.setText(msgRegDate);
		mProgress.setVisibility(View.GONE);
	}
}
