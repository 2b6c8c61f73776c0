/*
 * Runs social-network account actions for the app: web login through a separate login activity,
 * server-side login status checks, logout, posting a message, and sharing a shortened link through
 * KakaoTalk. Each server call runs in an AsyncTask held in the single snsTask slot. Login check,
 * write and KakaoTalk share start only when that slot is empty, and each task clears it in
 * onPostExecute. Each method that takes a callback stores it in mCallback, so the most recent
 * caller receives the next result. Logout chains into a login check, so a logout ends with
 * onLoginCheck rather than a separate logout result.
 */
package kr.co.branetor.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.kakao.KakaoLink;
import com.kakao.KakaoTalkLinkMessageBuilder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.DeviceUpdateUrls;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.ISNSData;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.dto.ISNSSet;
import kr.co.branetor.kplayer.dto.SNSResultData;
import kr.co.branetor.kplayer.dto.ShortenerUrl;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.SNSLoginActivity;
import kr.co.branetor.kplayer.view.LoginManager;

public class SNSManager {
	
	public static final String TWITTER_NAME = "twitter";
	public static final String FACEBOOK_NAME = "facebook";
	public static final String KAKAOTALK_NAME = "kakao_t";
	
	/**
	 * Request code for startActivityForResult in login; the login screen's result arrives in the
	 * calling activity's onActivityResult under this code.
	 */
	public static final int SNS_LOGIN_REQUEST_CODE = 35473;
	
	/**
	 * The check, write and share results are delivered from AsyncTask.onPostExecute, on the main
	 * thread.
	 */
	public interface OnSNSCallback {
		/*
		 * SNS 로그인 인증 결과값
		 *
		 * true - 로그인 성공
		 * false - 로그인 실패
		 */
		void onLoginResult(String sns, boolean result);
		
		/*
		 * SNS 로그인 체크
		 * (로그인된 facebook, twitter 정보, 실패 시 null)
		 */
		void onLoginCheck(ISNSData data);
		
		
		/*
		 * SNS - WRITE 메시지 작성 SNS
		 * 
		 * true - write 성공
		 * false - write 실패
		 */
		void onWriteResult(String name,boolean result,ISNSResult data);
	}

	/**
	 * Used to build the KakaoLink and to read the k_info button label.
	 */
	private Context mContext;
	private OnSNSCallback mCallback;
	
	private LoginManager mLoginManager;
	
	private DataGetter mDataGetter;
	
	/**
	 * The one running background task; a non-null value blocks new check, write and share
	 * requests, and each task resets it to null when it finishes.
	 */
	private AsyncTask<?, ?, ?> snsTask;
	/**
	 * Activity handed to KakaoLink.sendMessage; set by sendKaKaOUrlLink before its task starts.
	 */
	private Activity mActivity;
	
	public SNSManager(Context context, DataGetter dataGetter, LoginManager loginManager) {
		mContext = context;
		mDataGetter = dataGetter;
		mLoginManager = loginManager;
	}

	/**
	 * Opens SNSLoginActivity with the service's login URL and the URL that marks login completion,
	 * both from the default environment's ApiUrlGetter; the outcome reaches the callback only when
	 * setloginResult is called.
	 */
	public void login(String name, Activity activity, OnSNSCallback callback) {
		mCallback = callback;
		try{
			// Clearing WebView cookies first keeps the login page from reusing an earlier session;
			// a failure here is only logged and the login screen still opens.
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeSessionCookie();
		}catch(Exception e){
			BaseLog.e(e);
		}
		
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        ApiUrlGetter urlGetter = ae.getUrlGetter();
        String loginurl = urlGetter.getSNSLoginUrl(name);
		String loginresultURL = urlGetter.getSNSLoginResultUrl(name);
		Intent intent = new Intent(activity,SNSLoginActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("loginURL",loginurl);
		intent.putExtra("loginResultURL", loginresultURL);
		activity.startActivityForResult(intent,SNS_LOGIN_REQUEST_CODE);
	}
	
	/**
	 * Cancels any running task, even a write or share, so logout always starts; its outcome is
	 * reported by the login check it triggers.
	 */
	public void logout(String name,OnSNSCallback callback) {
		mCallback = callback;
		if (snsTask != null) {
			snsTask.cancel(true);
			snsTask = null;
		}
		
		if (snsTask == null) {
			snsTask = new SNSLogoutTask();
			((SNSLogoutTask)snsTask).execute(name,mLoginManager.getUserId());
		}
		
	}
	/**
	 * Fetches which services are linked to the current user; if another task is running nothing
	 * starts, and the callback only replaces mCallback.
	 */
	public void isSNSLoginCheck(OnSNSCallback callback) {
		mCallback = callback;
		
		if (snsTask == null) {
			snsTask = new SNSLoginCheckTask();
			((SNSLoginCheckTask)snsTask).execute(mLoginManager.getUserId());
		}
	}
	
	/**
	 * Posts msg with link, image and program title through the server for the named service, keyed
	 * by the SSO user ID; ignored while another task runs.
	 */
	public void write(String name, String link, String imgUrl, String programTitle, String msg ,OnSNSCallback callback) {
		mCallback = callback;
		if (snsTask == null) {
			snsTask = new SNSWriteTask();
			((SNSWriteTask)snsTask).execute(name,mLoginManager.getSSOUserID(),link,imgUrl,programTitle,msg);
		}
		
	}
	
	/**
	 * Shortens link on the server, then sends a KakaoTalk message with msg, imgurl and a button to
	 * the short URL from activity.
	 */
	public void sendKaKaOUrlLink(Activity activity,String link,String msg,String imgurl,OnSNSCallback callback) {
		mActivity = activity;
		mCallback = callback;
		if (snsTask == null) {
			snsTask = new ShortenerUrlTask();
			((ShortenerUrlTask)snsTask).execute(link,msg,imgurl);
		}
		
	}
	/**
	 * Builds one target map per platform and device type, namely Android phone and pad and iOS
	 * phone and pad, each with its install URL from DeviceUpdateUrls and the same execute URL sch.
	 */
	public void sendAppData(Activity activity,String link,String msg,String sch) throws Exception {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		
		DeviceUpdateUrls durls = ae.getUrlGetter().getDeviceUpdateUrls();
		// install and execute targets for each platform and device type
		ArrayList<Map<String, String>> apptargetlist = new ArrayList<Map<String, String>>();
		
		// Hashtable rejects null keys and values, so a null sch or a null install URL throws
		// NullPointerException out of this method.
		Map<String, String> ht = new Hashtable<String, String>(1);
		ht.put("os", "android");
		ht.put("devicetype", "phone");
		ht.put("installurl", durls.getAndroidPhoneUrl());
		ht.put("executeurl", sch);
		
		Map<String, String> ht2 = new Hashtable<String, String>(1);
		ht2.put("os", "android");
		ht2.put("devicetype", "pad");
		ht2.put("installurl", durls.getAndroidPadUrl());
		ht2.put("executeurl", sch);
		
		Map<String, String> ht3 = new Hashtable<String, String>(1);
		ht3.put("os", "ios");
		ht3.put("devicetype", "phone");
		ht3.put("installurl", durls.getiPhoneUrl());
		ht3.put("executeurl", sch);
		
		Map<String, String> ht4 = new Hashtable<String, String>(1);
		ht4.put("os", "ios");
		ht4.put("devicetype", "pad");
		ht4.put("installurl", durls.getiPadUrl());
		ht4.put("executeurl", sch);
		
		apptargetlist.add(ht);
		apptargetlist.add(ht2);
		apptargetlist.add(ht3);
		apptargetlist.add(ht4);
	}
	
	
	/**
	 * Delivers a login outcome once, then drops the callback so a repeated call reports nothing.
	 */
	public void setloginResult(String name,boolean result) {
		if (mCallback != null) {

			mCallback.onLoginResult(name, result);
			mCallback = null;
		}
	}
	
	/**
	 * Fields msg and imgurl carry the message parts from the background thread to onPostExecute,
	 * which builds the KakaoTalk message.
	 */
	class ShortenerUrlTask extends AsyncTask<String, Void, HttpResultDTO<ShortenerUrl>> {
		String msg;
		String imgurl;
		@Override
		protected HttpResultDTO<ShortenerUrl> doInBackground(String... params) {
			HttpResultDTO<ShortenerUrl> result = null;

			try {
				// msg and imgurl are assigned only after the shortener call returns; if it throws
				// they stay null, but the failure code then skips the send.
				result = mDataGetter.getShortenerUrl(params[0]);
				msg = params[1];
				imgurl = params[2];
			} catch (Exception e) {
				BaseLog.e(e);
				// Result code 1 marks failure; onPostExecute treats only 0 as success.
				result = new HttpResultDTO<ShortenerUrl>(1, "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<ShortenerUrl> result) {
			super.onPostExecute(result);
			// The slot is freed before the callback, so a new request may be started from inside
			// onWriteResult.
			snsTask = null;
			if (mCallback != null) {
				if (result.getResult() == 0) {
					
					// A null or empty short URL counts as failure even when the result code is 0.
					String url = result.getObject().getShortUrl();
					if(url!=null&&url.length()!=0){
						try
				        {
				          KakaoLink kakaoLink = KakaoLink.getKakaoLink(mContext);
				          KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
				          // The message holds the text, a web button labeled by the k_info string
				          // pointing at the short URL, and the image at 160 by 90.
				          kakaoTalkLinkMessageBuilder.addText(msg)
				          .addWebButton(mContext.getString(R.string.k_info), result.getObject().getShortUrl())
				          .addImage(imgurl, 160, 90).build();
				          kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), mActivity);
				        }
				        catch (Exception e)
				        {
				          // A send failure is printed here, and success is still reported below
				          // because a short URL was obtained.
				          e.printStackTrace();
				        }
				        
						mCallback.onWriteResult(KAKAOTALK_NAME, true, null);
					}else{
						mCallback.onWriteResult(KAKAOTALK_NAME, false, null);
					}
					
				} else {
					mCallback.onWriteResult(KAKAOTALK_NAME, false, null);
				}
			}

		}
	}	
	
	/**
	 * Asks the server which services the user is logged in to and reports them through
	 * onLoginCheck.
	 */
	class SNSLoginCheckTask extends AsyncTask<String, Void, HttpResultDTO<ISNSSet>> {
		@Override
		protected HttpResultDTO<ISNSSet> doInBackground(String... params) {
			HttpResultDTO<ISNSSet> result = null;

			try {
				result = mDataGetter.getLoginSNSList(params[0]);
			} catch (Exception e) {
				BaseLog.e(e);
				result = new HttpResultDTO<ISNSSet>(1, "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<ISNSSet> result) {
			super.onPostExecute(result);
			// Stays null when the request fails, so onLoginCheck(null) means the check itself
			// failed; on success an SNSResultData is sent, possibly with neither service set.
			ISNSData snsresult  = null ;
			if (result.getResult() == 0) {
				ISNSData data = result.getObject().getResultData();
				snsresult = new SNSResultData();
				
				if (data != null) {
					// A service is copied only when its entry and user ID are non-null and the ID
					// is non-empty; an entry with an empty user ID leaves that service unset.
					if (data.getFacebook() != null && data.getFacebook().getUserId() != null && data.getFacebook().getUserId().length() > 0) {
						snsresult.setFacebook(data.getFacebook());
					}
					
					if (data.getTwitter() != null && data.getTwitter().getUserId() != null && data.getTwitter().getUserId().length() > 0) {
						snsresult.setTwitter(data.getTwitter());
					}
				}
			}
			if (mCallback != null) {
				mCallback.onLoginCheck(snsresult);
			}
			
			// Freed only after the callback, so a check or write requested inside onLoginCheck
			// starts nothing.
			snsTask = null;
		}
	}
	
	/**
	 * Logs the user out of one service on the server, then refreshes login status.
	 */
	class SNSLogoutTask extends AsyncTask<String, Void, HttpResultDTO<ISNSResult>> {

		@Override
		protected HttpResultDTO<ISNSResult> doInBackground(String... params) {
			HttpResultDTO<ISNSResult> result = null;

			try {
				result = mDataGetter.logoutSNS(params[0],params[1]);
			} catch (Exception e) {
				BaseLog.e(e);
				result = new HttpResultDTO<ISNSResult>(1, "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<ISNSResult> result) {
			super.onPostExecute(result);
			// Cleared before calling isSNSLoginCheck, which starts only when the slot is empty;
			// the logout response is not examined, so success and failure both lead to the same
			// check.
			snsTask = null;

			if (mCallback != null) {
				isSNSLoginCheck(mCallback);
			}
			
		}
		
	}
	
	/**
	 * snsName keeps params[0] so onPostExecute can report which service was written.
	 */
	class SNSWriteTask extends AsyncTask<String, Void, HttpResultDTO<ISNSResult>> {

		private String snsName;
		@Override
		protected HttpResultDTO<ISNSResult> doInBackground(String... params) {
			HttpResultDTO<ISNSResult> result = null;

			try {
				if(params!=null && params.length != 0){
					snsName = params[0];
				}
				// The six parameters follow write's order: name, SSO user ID, link, image URL,
				// program title, message.
				result = mDataGetter.writeSNS(params[0],params[1],params[2],params[3],params[4],params[5]);
				
			} catch (Exception e) {
				BaseLog.e(e);
				result = new HttpResultDTO<ISNSResult>(1, "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<ISNSResult> result) {
			super.onPostExecute(result);
			

			if (mCallback != null) {
				// Result code 0 reports success; any other code, including the 1 set after an
				// exception, reports failure, and the result object is passed either way.
				if(result.getResult() == 0){
					mCallback.onWriteResult(snsName, true, result.getObject());
				}else{
					mCallback.onWriteResult(snsName, false, result.getObject());
				}
				
			}
			snsTask = null;
		}
		
	}
}
