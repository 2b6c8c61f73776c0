/*
 * Stand-in for the KakaoTalk link SDK (com.kakao.KakaoLink), which no package registry serves:
 * written for this project from the calls the app makes (SNSManager). KakaoTalk is not asked; the
 * built message goes to the system share sheet (ACTION_SEND, text/plain), where KakaoTalk or any
 * other app can take it.
 */
package com.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class KakaoLink {
	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getKakaoLink(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		return new KakaoLink(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	/**
	 * Opens the share sheet with the message. Without an activity the sheet starts in a new task.
	 */
	public void sendMessage(String message, Context caller) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, message);
		Intent chooser = Intent.createChooser(send, null);
		Context starter = caller != null ? caller : context;
		if (!(starter instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		starter.startActivity(chooser);
	}
}
