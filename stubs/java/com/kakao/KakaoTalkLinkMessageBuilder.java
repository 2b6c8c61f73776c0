/*
 * Stand-in for the KakaoTalk link SDK's message builder (com.kakao.KakaoTalkLinkMessageBuilder),
 * which no package registry serves: written for this project from the calls the app makes
 * (SNSManager). build() gives the message as plain text: the text, then each web button as
 * "label: url", then the image address.
 */
package com.kakao;

public class KakaoTalkLinkMessageBuilder {
	private final StringBuilder text = new StringBuilder();
	private final StringBuilder buttons = new StringBuilder();
	private String imageUrl;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) {
		if (text != null) {
			if (this.text.length() > 0) {
				this.text.append('\n');
			}
			this.text.append(text);
		}
		return this;
	}

	public KakaoTalkLinkMessageBuilder addWebButton(String label, String url) {
		buttons.append('\n').append(label).append(": ").append(url);
		return this;
	}

	/**
	 * The size is what KakaoTalk would show; the plain text carries only the address.
	 */
	public KakaoTalkLinkMessageBuilder addImage(String url, int width, int height) {
		imageUrl = url;
		return this;
	}

	public String build() {
		StringBuilder message = new StringBuilder(text).append(buttons);
		if (imageUrl != null && imageUrl.length() > 0) {
			message.append('\n').append(imageUrl);
		}
		return message.toString();
	}
}
