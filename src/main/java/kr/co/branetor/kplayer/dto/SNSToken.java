/*
 * Holds a social network token, its secret, a user id and a user key. All four are set in the
 * constructor, and no setters exist to change them.
 */
package kr.co.branetor.kplayer.dto;

public class SNSToken implements IsnsToken{
	
	private static final long serialVersionUID = 1L;
	private String mToken;
	private String mSecret;
	private String mUserId;
	private String mUserKey;
	public SNSToken(String token, String secret, String user_id, String user_key){
		mToken = token;
		mSecret = secret;
		mUserId = user_id;
		mUserKey = user_key;
	}
	@Override
	public String getToken() {
		return mToken;
	}
	@Override
	public String getSecret() {
		return mSecret;
	}
	@Override
	public String getUserId() {
		return mUserId;
	}
	@Override
	public String getUserKey() {
		return mUserKey;
	}
	
	
}
