package kr.co.branetor.sns;

import android.app.Activity;
import android.content.Context;

/**
 * Common contract for each social network module. OnSnsStatusListener reports write results by the
 * implementing class.
 */
public interface SNS {
	/**
	 * 로그인 상태를 확인한다.
	 */
	boolean isLogin();
	/**
	 * 로그인 창을 띄운다.
	 */
	void login(Activity act);
	/**
	 * 로그인 완료 결과를 전달한다.
	 */
	void loginComplete(Object response);
	/**
	 * 로그아웃 한다.
	 */
	void logout(Context ctx);
	/**
	 * SNS작성하기전에 초기 데이터를 설정한다.
	 * @param act - Activity Class
	 */
	void setInitData(Activity act, Object initdata);
	/**
	 * SNS 상태 리스너를 설정한다.
	 */
	void setOnSnsStatusListener(OnSnsStatusListener listener);
	
	void write(final String link, String msg);
}
