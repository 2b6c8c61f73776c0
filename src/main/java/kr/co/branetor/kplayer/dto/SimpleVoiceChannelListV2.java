/*
 * Implements the voice-channel list with four lists and a result and message that start as "".
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;

public class SimpleVoiceChannelListV2 implements SimpleVoiceChannelList{
	private static final long serialVersionUID = -7057629525276980401L;
	
	String	 result = "";
	String	 result_msg = "";	
	
	/**
	 * Each list starts empty, so its getter returns a non-null list unless the field is replaced.
	 */
	private ArrayList<SimpleVoiceChannelInfo> TV = new ArrayList<SimpleVoiceChannelInfo>();
	private ArrayList<SimpleVoiceChannelInfo> RADIO = new ArrayList<SimpleVoiceChannelInfo>();
	private ArrayList<SimpleVoiceChannelInfo> THEME = new ArrayList<SimpleVoiceChannelInfo>();
	private ArrayList<SimpleVoiceChannelInfo> COUNTRY = new ArrayList<SimpleVoiceChannelInfo>();
	
	
	@Override
	public String getResult() {
		return this.result;
	}
	
	@Override
	public String getResult_msg() {
		return this.result_msg;
	}


	public ArrayList<SimpleVoiceChannelInfo> getTVList() {
		return TV;
	}

	public ArrayList<SimpleVoiceChannelInfo> getRADIOList() {
		return RADIO;
	}
	
	/**
	 * Returns the THEME field.
	 */
	public ArrayList<SimpleVoiceChannelInfo> getTHEMAList() {
		return THEME;
	}
	
	public ArrayList<SimpleVoiceChannelInfo> getCOUNTRYList() {
		return COUNTRY;
	}
	
}
