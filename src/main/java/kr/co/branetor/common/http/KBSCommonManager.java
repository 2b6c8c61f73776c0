/*
 * Sends one common-init GET request on an AsyncTask and, back on the UI thread, turns the answer
 * into exactly one listener call while keeping the returned fields for the getters. kbsCommonAsync
 * builds the URL from the query parameters, stores it with the listener and starts the task.
 * commonCancel drops the running task without any callback, and commonResume restarts it only if a
 * URL was set and no answer has been handled yet. mTask and mFinished are the shared state:
 * onPostExecute clears the first and sets the second.
 */
package kr.co.branetor.common.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.branetor.comm.BaseLog;

/**
 * 공통 초기화(common init) 요청.
 * GET url?device_type=&app_version=&app_id=&app_secret=&app_name= 을 보내고, 응답 JSON
 * {"result": "S", "result_msg", "admin_email", "intro_popup_url", "app_update_url",
 *  "last_version_code", "last_version_date"} 의 값을 getter로 돌려준다.
 * 결과는 UI 스레드에서 listener로 알린다: 성공 onInitSuccess, 서버가 요청을 거절(HTTP 400)하면
 * onBadRequest, 그 밖의 실패는 onInitFailed.
 */
public class KBSCommonManager {

	/**
	 * Ten seconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public interface KbsCommon_OnInitListener {
		public void onBadRequest();

		public void onInitFailed(String msg);

		public void onInitSuccess();
	}

	private CommonTask mTask;
	private String mRequestUrl;
	private KbsCommon_OnInitListener mListener;
	/**
	 * Set only in onPostExecute, so commonResume resends a cancelled request but never one whose
	 * answer was already reported.
	 */
	private boolean mFinished;

	private String admin_email;
	private String intro_popup_url;
	private String app_update_url;
	private String last_version_code;
	private String last_version_date;

	public KBSCommonManager(Context context) {
	}

	public void kbsCommonAsync(String url, String deviceType, String appVersionName, String appId, String appSecret,
			String appName, KbsCommon_OnInitListener listener) {
		mRequestUrl = Uri.parse(url).buildUpon()
				.appendQueryParameter("device_type", deviceType)
				.appendQueryParameter("app_version", appVersionName)
				.appendQueryParameter("app_id", appId)
				.appendQueryParameter("app_secret", appSecret)
				.appendQueryParameter("app_name", appName)
				.build().toString();
		mListener = listener;
		mFinished = false;
		start();
	}

	/** 진행 중인 요청을 취소한다. 결과는 알리지 않는다. */
	public void commonCancel() {
		if (mTask != null) {
			// cancel(true) interrupts the background thread, and onPostExecute is then not called,
			// so mFinished stays false and the listener hears nothing.
			mTask.cancel(true);
			mTask = null;
		}
	}

	/** 취소된 채 끝나지 않은 요청이 있으면 다시 보낸다. */
	public void commonResume() {
		if (mTask == null && mRequestUrl != null && !mFinished) {
			start();
		}
	}

	private void start() {
		mTask = new CommonTask();
		mTask.execute(mRequestUrl);
	}

	public String getAdmin_email() {
		return admin_email;
	}

	public String getIntro_popup_url() {
		return intro_popup_url;
	}

	public String getApp_update_url() {
		return app_update_url;
	}

	public String getLast_version_code() {
		return last_version_code;
	}

	public String getLast_version_date() {
		return last_version_date;
	}

	/**
	 * Result of one attempt, handed from the background thread to onPostExecute: the HTTP code,
	 * the parsed body (only for 200) and any exception.
	 */
	private class Answer {
		int code;
		JSONObject json;
		Exception error;
	}

	private class CommonTask extends AsyncTask<String, Void, Answer> {

		@Override
		protected Answer doInBackground(String... params) {
			Answer answer = new Answer();
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(params[0]).openConnection();
				con.setConnectTimeout(TIMEOUT);
				con.setReadTimeout(TIMEOUT);
				// getResponseCode sends the request; for any code other than 200 the body is not
				// read and json stays null.
				answer.code = con.getResponseCode();
				if (answer.code == HttpURLConnection.HTTP_OK) {
					InputStream is = con.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					is.close();
					// A body that is not a JSON object throws here and becomes answer.error, which
					// is reported through onInitFailed.
					answer.json = new JSONObject(out.toString("UTF-8"));
				}
			} catch (Exception e) {
				answer.error = e;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return answer;
		}

		@Override
		protected void onPostExecute(Answer answer) {
			// Runs on the UI thread; clearing mTask makes a later commonCancel do nothing.
			mTask = null;
			mFinished = true;
			if (mListener == null) {
				return;
			}
			// The checks run in this order: an exception wins over the HTTP code, 400 goes to
			// onBadRequest, any other non-200 code fails with "HTTP <code>", and a 200 body whose
			// result is not "S" (case ignored) fails with result_msg. For example, a 503 reply
			// reports onInitFailed("HTTP 503").
			if (answer.error != null) {
				BaseLog.e(answer.error);
				// String.valueOf turns a null exception message into the text "null" instead of
				// passing null.
				mListener.onInitFailed(String.valueOf(answer.error.getMessage()));
			} else if (answer.code == HttpURLConnection.HTTP_BAD_REQUEST) {
				mListener.onBadRequest();
			} else if (answer.json == null) {
				mListener.onInitFailed("HTTP " + answer.code);
			} else if (!"S".equalsIgnoreCase(answer.json.optString("result"))) {
				mListener.onInitFailed(answer.json.optString("result_msg"));
			} else {
				JSONObject json = answer.json;
				// With a null fallback a missing key leaves the field null, so the getters return
				// null for values the server did not send.
				admin_email = json.optString("admin_email", null);
				intro_popup_url = json.optString("intro_popup_url", null);
				app_update_url = json.optString("app_update_url", null);
				last_version_code = json.optString("last_version_code", null);
				last_version_date = json.optString("last_version_date", null);
				mListener.onInitSuccess();
			}
		}
	}
}
