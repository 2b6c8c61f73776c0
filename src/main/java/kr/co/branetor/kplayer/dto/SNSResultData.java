/*
 * Holds the Facebook and Twitter entries of a social network result; each one can be read or
 * replaced. The entries are SNSObject values with a user id and token, and either may be null if
 * it is absent.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class SNSResultData implements ISNSData, Serializable {

	private static final long serialVersionUID = -1569618008806257007L;

	/**
	 * One network's login: its user id and token.
	 */
	public static class SNSObject implements ISNSObject, Serializable{
		private static final long serialVersionUID = 1294761676543129834L;
		String user_id;
		String token;
		@Override
		public String getUserId() {
			return user_id;
		}
		@Override
		public String getToken() {
			return token;
		}
	}

	/**
	 * Returned directly by getFacebook and replaced by setFacebook; twitter below works the same
	 * way.
	 */
	SNSObject facebook;
	SNSObject twitter;
	@Override
	public SNSObject getFacebook() {
		return facebook;
	}

	@Override
	public SNSObject getTwitter() {
		return twitter;
	}

	@Override
	public void setFacebook(SNSObject object) {
		this.facebook = object;
		
	}

	@Override
	public void setTwitter(SNSObject object) {
		this.twitter = object;
	}

	
	
}
