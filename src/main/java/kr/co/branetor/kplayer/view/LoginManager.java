package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sso.data.SSOAuotLoginResult;
import kr.co.branetor.sso.data.SSOAutoLoginData;
import kr.co.branetor.sso.data.SSOStat;
import kr.co.branetor.util.Utils;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * <pre>
 * 파일명 : LoginManager.java
 * 설명   : 시청자 센터 및 SSO 인증을 처리합니다.
 *         1. 기존 시청자 센터는 LoginTask 과정을 거치면 됩니다.
 *         2. SSO 로그인은 SSOLoginTask 과정을 거치면 됩니다.
 *         3. 로그아웃은 logout(), ssoLogout() 을 호출하면 됩니다.
 * </pre>
 */
public class LoginManager implements Serializable {
	
	private static final long serialVersionUID = 408428894451903868L;
	private static final String SERVER_RESPONSE_CODE_MEMBER_LEAVE = "1005"; 
	
	private UserInfo mUserInfo;
	private Setting mSetting;
	private Context mContext;
	private LoginTask task;
	private LogoutTask logoutTask;
	private SSOLoginTask ssoTask;
	private OnLoginListener listener;
	private DataGetter mDataGetter;
	
	/**
	 * <pre>
	 * 파일명 : LoginManager.java
	 * 설명   : 로그인 이벤트를 처리하는 리스너입니다.
	 * </pre>
	 */
	public interface OnLoginListener {
		
		/**
		 * 시청자 센터에 사용자 정보로 로그인을 시도하기 직전에 발생합니다.
		 */
		public void onBeforeLogin();
		
		/**
		 * 로그인에 성공한 경우 발생합니다.
		 * @param userInfo 성공한 사용자 정보
		 */
		public void onLoginSuccess(UserInfo userInfo);
		
		/**
		 * 로그인에 실패한 경우 발생합니다.
		 * @param resultCode 실패한 결과 값
		 * @param resultMsg 실패 에러 메시지
		 */
		public void onLoginFailed(int resultCode, String resultMsg);
	}
	
	/**
	 * LoginManager 입니다.
	 * @param context 컨텍스트
	 * @param dataGetter 네트워크 작업을 수행하기 위한 DataGetter
	 * @param setting 사용자 설정 정보
	 */
	public LoginManager(Context context, DataGetter dataGetter, Setting setting) {
		mContext = context;
		mDataGetter = dataGetter;
		mSetting = setting;
	}
	
	/**
	 * 명시적으로 시청자 센터에 로그인을 시도합니다.
	 * @param auto 자동로그인을 활성화시킬지 여부
	 * @param id 사용자 아이디
	 * @param pw 사용자 비밀번호
	 * @param appVersion 어플리케이션 버전
	 * @param appId 패키지명
	 * @param listener 로그인 결과 비동기 콜백 리스너
	 */
	@Deprecated
	public void loginAsync(boolean auto, String id, String pw, String appVersion, String appId, OnLoginListener listener) {
		this.listener = listener;
		setAutoLogin(auto);
		if(id == null || pw == null || id.equals("") || pw.equals("")) {
			if(this.listener != null) {
				this.listener.onLoginFailed(-1, "ID or PW Null");
			}
			return;
		}
		
		if(this.listener != null) {
			this.listener.onBeforeLogin();
		}
		
		if(task == null) {
			task = new LoginTask();
			task.execute(id, pw, appVersion, appId);
		}
		
		return;
	}
	
	/**
	 * 명시적으로 SSO 로그인을 시도합니다.
	 * @param auto 자동로그인을 활성화시킬지 여부
	 * @param id 사용자 아이디
	 * @param appVersion 어플리케이션 버전
	 * @param appId 패키지명
	 * @param listener 로그인 결과 비동기 콜백 리스너
	 */
	public void ssologinAsync(boolean auto, String id, String appVersion, String appId, OnLoginListener listener) {
		this.listener = listener;
		setAutoLogin(auto);
		if(id == null || id.equals("")) {
			if(this.listener != null) {
				this.listener.onLoginFailed(-1, "ID or PW Null");
			}
			return;
		}

		if(ssoTask == null) {
			ssoTask = new SSOLoginTask();
			ssoTask.execute(id, appVersion, appId);
		}
	}
	
	/**
	 * 자동로그인 유무를 설정합니다. 로컬설정으로 저장됩니다.
	 * @param auto 자동로그인을 활성화시킬지 여부
	 */
	public void setAutoLogin(boolean auto) {
		mSetting.setAutoLogin(auto);
	}
	
	/**
	 * 사용자 정보를 초기화합니다.
	 * 1. 기존의 시청자센터 사용자 정보를 초기화합니다.
	 * 2. SSO 사용자 정보를 초기화합니다.
	 * 3. 즐겨찾기 리스트를 업데이트 합니다.
	 */
	public void logout() {
		mUserInfo = null;
		mSetting.setLoginInfo(null, null);
		mSetting.setAutoLogin(false);
		
		Setting setting = MainApp.app.getSetting();
		if(setting != null){
			setting.input("kbs_login_token", "");
			setting.input("user_id", "");
			setting.input("kbs_login_sns_flag", "");
			setting.input("kbs_login_name", "");	
			setting.input("kbs_login_encstr", "");
		}
		
		
		
		MainApp.app.updateFavoriteChannel();
		ssoLogout(SSOStat.tokenId);
	}
	
	/**
	 * 사용자에 유효한 로그인 토큰 정보를 서버에 보냅니다. 서버 로그인 세션을 초기화 합니다.
	 */
	public void ssoLogout(String token) {
		if(logoutTask == null) {
			logoutTask = new LogoutTask();
			logoutTask.execute(token);
		}
	}
	
	
	/**
	 * 사용자의 로그인 상태를 가져옵니다. 기존 시청센터 로그인 상태를 나타냅니다.
	 * @return 로그인일 경우 true, 아닐 경우 false 리턴
	 */
	public boolean isLogin() {
		if(mUserInfo == null || mUserInfo.getUserSeq() == null || mUserInfo.getSessionId() == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 자동로그인 유무를 반환합니다
	 * @return 자동로그인이 설정되어있을 경우 true, 아닐 경우 false 리턴
	 */
	public boolean isAutoLogin() {
		return mSetting.isAutoLogin();
	}
	
	/**
	 * 사용자 정보를 설정합니다.
	 * @param info 사용자 정보
	 */
	public void setUserInfo(UserInfo info) {
		mUserInfo = info;
	}
	
	/**
	 * 로그인한 사용자정보를 설정합니다.
	 * @param userId 사용자 아이디
	 * @param userPw 사용자 비밀번호
	 */
	public void setLoginInfo(String userId, String userPw) {
		mSetting.setLoginInfo(userId, userPw);
	}

	/**
	 * 사용자 정보 객체를 가져옵니다.
	 * @return 사용자 정보 객체 리턴
	 */
	public UserInfo getUserInfo() {
		return mUserInfo;
	}

	/**
	 * 사용자 아이디를 반환합니다.
	 * @return 사용자 아이디 리턴
	 */
	public String getUserId() { 
		return mSetting.getUserID();
	}
	
	/**
	 * SSO 사용자 아이디를 반환합니다.
	 * @return SSO 사용자 아이디 리턴
	 */
	public String getSSOUserID() { 
		return mSetting.getSSOUserID();
	}
	
	/**
	 * SNS Flag를 반환합니다.
	 * @return SNS Flag 값 리턴
	 */
	public String getSFlag() {
		return mSetting.getSFlag();
	}
	
	/**
	 * 사용자 이름을 반환합니다.
	 * @return 사용자 이름 리턴
	 */
	public String getUserName() {
		return mSetting.getUserName();
	}
	
	/**
	 * 사용자 비밀번호를 가져옵니다.
	 * @return 사용자 비밀번호 리턴
	 */
	public String getUserPw() {
		return mSetting.getUserPW();
	}
	
	/**
	 * 자동로그인 시도시 비동기 통신을 이용하지 않고, 직접 로그인 작업을 수행합니다.(deprecated)
	 * @return 로그인 작업 결과 반환, 사용자 정보 함께 반환
	 * @throws Exception HTTP 통신 오류
	 */
	@Deprecated
	@SuppressWarnings("unchecked")
	public HttpResultDTO<UserInfo> autoLoginNoAsync() throws Exception {
		try {
			if(isAutoLogin()) {
				String id = getUserId();
				String pw = getUserPw();
				if(id == null || pw == null || id.equals("") || pw.equals("")) {
					return new HttpResultDTO<UserInfo>(0x01, "");
				}
				return loginNoAsync(id, pw, Utils.getVersionName(mContext), mContext.getPackageName());
			}
		} catch(ConnectTimeoutException e){
			// 연결 시간 초과는 무시하고 실패 결과를 반환합니다.
		}
		
		return new HttpResultDTO<UserInfo>(0x01, "");
	}
	
	@SuppressWarnings("unchecked")
	public HttpResultDTO<UserInfo> ssoAutoLoginNoAsync() throws Exception {
		try {
			Setting setting = MainApp.app.getSetting();
			
			if( isAutoLogin() && setting != null ){
				String tokenKey = setting.getString("kbs_login_token", "");
				String id = setting.getString("user_id", "");
				String kbs_login_encstr =  setting.getString("kbs_login_encstr", "");
				
				if(tokenKey == null || id == null || kbs_login_encstr == null || kbs_login_encstr.equals("") || tokenKey.equals("") || id.equals("") ) {
					return new HttpResultDTO<UserInfo>(0x01, "");
				}
				
				// SSO 로그인
				SSOAuotLoginResult result = mDataGetter.ssoAutoLogin(id, tokenKey, kbs_login_encstr);
				if( result == null || result.getData() == null ) return new HttpResultDTO<UserInfo>(0x01, "");
				
				String chkResult = result.getResult();
				if ( TextUtils.equals(chkResult, "T") ){
					SSOAutoLoginData login = new Gson().fromJson(result.getData(), SSOAutoLoginData.class);
					if( login != null ){
						SSOStat.tokenId = login.getTokenId();
						SSOStat.userId = login.getUid();
						SSOStat.name = login.getName();
						SSOStat.sFlag = login.getSFlag();
						
						if( setting != null ){
							setting.input("kbs_login_token", SSOStat.tokenId);
							setting.input("user_id", SSOStat.userId);
							setting.input("kbs_login_sns_flag", SSOStat.sFlag);
							setting.input("kbs_login_name", SSOStat.name);
						}
						
						return ssoLoginNoAsync(login.getUid(), Utils.getVersionName(mContext), mContext.getPackageName());
					} 
				} else if ( TextUtils.equals(chkResult, "F") ){
					String chkErrCode = result.getErrorCode();
					if( result.getErrorCode() != null && TextUtils.equals(chkErrCode, SERVER_RESPONSE_CODE_MEMBER_LEAVE ) ){
						mUserInfo = null;
						mSetting.setAutoLogin(false);
						mSetting.setLoginInfo(null, null);
						MainApp.app.updateFavoriteChannel();
						return new HttpResultDTO<UserInfo>(0x01, "");
					}
				}
			}
		} catch(ConnectTimeoutException e){
			// 연결 시간 초과는 무시하고 실패 결과를 반환합니다.
		}
		
		return new HttpResultDTO<UserInfo>(0x01, "");
	}
	
	/**
	 * 시청자 센터에 로그인을 시도합니다.
	 * @return 로그인 작업 결과 반환, 사용자 정보 함께 반환
	 * @throws Exception HTTP 통신 오류
	 */
	public HttpResultDTO<UserInfo> loginNoAsyncWithLastLoginInfo() throws Exception {
		String id = getUserId();
		String pw = getUserPw();
		
		if(id == null || pw == null) {
			// SSO 로그인은 비밀번호를 두지 않으므로 아이디로 세션 로그인한다.
			if(!TextUtils.isEmpty(id)) {
				return ssoLoginNoAsync(id, Utils.getVersionName(mContext), mContext.getPackageName());
			}
			return new HttpResultDTO<UserInfo>(0x01, "");
		}
		
		return loginNoAsync(id, pw, Utils.getVersionName(mContext), mContext.getPackageName());
	}
	
	/**
	 * 시청자 센터에 로그인을 시도합니다.
	 * @param userId 사용자 아이디
	 * @param userPw 사용자 비밀번호
	 * @param appVersion 어플리케이션 버전
	 * @param appId 패키지명
	 * @return 로그인 작업 결과 반환, 사용자 정보 함께 반환
	 * @throws Exception HTTP 통신 오류
	 */
	public HttpResultDTO<UserInfo> loginNoAsync(String userId, String userPw, String appVersion, String appId) throws Exception {
		HttpResultDTO<UserInfo> result;
		if(userId == null || userPw == null) {
			return new HttpResultDTO<UserInfo>(0x01, "");
		}
		
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		String deviceToken = MainApp.app.getSetting().getString("gcm_reg_id", "");
		String osVersion = Build.VERSION.SDK_INT +"";

		result = mDataGetter.login(userId, userPw, deviceId, deviceToken, appId, appVersion, osVersion);
		if(result == null) {
			return new HttpResultDTO<UserInfo>(0x01, "");
		}
		
		if(result.getResult() == 0 || result.getObject().getResult().equals("202")) {
			if(result.getResult() == 0){
				setUserInfo(result.getObject());
				setLoginInfo(userId, userPw);
			}
		}
		return result;
	}
	
	/**
	 * SSO 인증 후 시청자 센터에  로그인을 시도합니다(비밀번호 필요 x).
	 * @param userId 사용자 아이디
	 * @param appVersion 어플리케이션 버전
	 * @param appId 패키지명
	 * @return 로그인 작업 결과 반환, 사용자 정보 함께 반환
	 * @throws Exception HTTP 통신 오류
	 */
	public HttpResultDTO<UserInfo> ssoLoginNoAsync(String userId, String appVersion, String appId) throws Exception {
		HttpResultDTO<UserInfo> result;
		if(userId == null) {
			return new HttpResultDTO<UserInfo>(0x01, "");
		}
		
		String deviceId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
		String deviceToken = MainApp.app.getSetting().getString("gcm_reg_id", "");
		String osVersion = Build.VERSION.SDK_INT +"";
		
		result = mDataGetter.ssoLogin(userId, deviceId, deviceToken, appId, appVersion, osVersion);
		if(result == null) {
			return new HttpResultDTO<UserInfo>(0x01, "");
		}
		if(result.getResult() == 0 || result.getObject().getResult().equals("202")) {
			if(result.getResult() == 0){
				setUserInfo(result.getObject());
			}
		}
		return result;
	}
	
	/**
	 * 명시적으로 로그인했을 경우, 즐겨찾기/예약채널 목록을 함께 업데이트합니다
	 */
	public class LoginTask extends AsyncTask<String, Void, HttpResultDTO<UserInfo>> {

		String userId = null, userPw = null;
		
		@Override
		protected HttpResultDTO<UserInfo> doInBackground(String... params) {
			HttpResultDTO<UserInfo> res = null;
			
			userId = params[0];
			userPw = params[1];
			String appVersion = params[2];
			String appId = params[3];
			try {
				res = loginNoAsync(userId, userPw, appVersion, appId);
			} catch (Exception e) {
				BaseLog.e(e);
				res = new HttpResultDTO<UserInfo>(0x01, "");
			}
			return res;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<UserInfo> result) {
			super.onPostExecute(result);
			task = null;
			if (result.getResult() == 0) { // SUCCESS
				if (listener != null) {
					listener.onLoginSuccess(mUserInfo);
				}
				MainApp.app.updateAlarmList();
				MainApp.app.updateFavoriteChannel();
			} else {
				if (listener != null) {
					int code = result.getResult();
					if (result.getObject() != null) {
						code = -1;
						try {
							code = Integer.parseInt(result.getObject().getResult());
						} catch (Exception e) {
						}
					}
					listener.onLoginFailed(code, result.getMsg());
				}
			}
			listener = null;
		}

	}
	
	/**
	 * 로그아웃 시,SSO 인증을 해제합니다.
	 */
	public class LogoutTask extends AsyncTask<String, Void, SSOAuotLoginResult> {

		String token = null;

		@Override
		protected SSOAuotLoginResult doInBackground(String... params) { 
			SSOAuotLoginResult result;
			
			token = params[0];
			
			try {
				result = mDataGetter.ssoLogout(token);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(SSOAuotLoginResult result) {
			super.onPostExecute(result);
			logoutTask = null;
		}
	}
	
	/**
	 * SNS 로그인 시도 시, 즐겨찾기/예약채널 목록을 함께 업데이트합니다
	 */
	public class SSOLoginTask extends AsyncTask<String, Void, HttpResultDTO<UserInfo>> {

		String userId = null, userPw = null;
		
		@Override
		protected HttpResultDTO<UserInfo> doInBackground(String... params) {
			HttpResultDTO<UserInfo> res = null;
			
			userId = params[0];
			String appVersion = params[1];
			String appId = params[2];

			try {
				res = ssoLoginNoAsync(userId, appVersion, appId);
			} catch (Exception e) {
				BaseLog.e(e);
				res = new HttpResultDTO<UserInfo>(0x01, "");
			}
			return res;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<UserInfo> result) {
			super.onPostExecute(result);
			ssoTask = null;
			if (result.getResult() == 0) {
				if (listener != null) {
					listener.onLoginSuccess(mUserInfo);
				}
				MainApp.app.updateAlarmList();
				MainApp.app.updateFavoriteChannel();
			} else {
				int code = result.getResult();
				if (result.getObject() != null) {
					code = -1;
					try {
						code = Integer.parseInt(result.getObject().getResult());
					} catch (Exception e) {
					}
				}
				if (listener != null) {
					listener.onLoginFailed(code, result.getMsg());
				}
			}
			listener = null;
		}
	}
}
