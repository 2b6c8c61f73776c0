/*
 * Contract for a channel-list response: an IBaseList of ChannelItem, with lookup by code, review
 * channels, default channel codes, the server time and a designated power channel.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface Channels extends Serializable, IBaseList<ChannelItem> {


	/**
	 * Default channel codes, supplied separately for general, radio and TV use.
	 */
	interface DefaultChannel extends Serializable {
		/**
		 * 기본채널
		 */

		public String getDefaultChannel();

		/**
		 * 라디오 기본채널 code
		 */
		public String getRadioDefaultChannel();

		/**
		 * TV 기본채널 code
		 */
		public String getTVDefaultChannel();

	}

	public List<? extends ChannelItem> getChannelItems();

	public List<? extends ChannelItem> getReviewChannelItems();

	public DefaultChannel getDefaultChannels();

	public ChannelItem getChannelByCode(String code);

	public String getServerDateTime();

	public ChannelItem getPowerChannel();
}
