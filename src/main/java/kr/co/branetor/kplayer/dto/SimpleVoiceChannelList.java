/*
 * Groups voice-channel entries into four lists: TV, radio, theme and country.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;

public interface SimpleVoiceChannelList extends IBaseData, Serializable{

	ArrayList<SimpleVoiceChannelInfo> getTVList() ;

	ArrayList<SimpleVoiceChannelInfo> getRADIOList();
	
	ArrayList<SimpleVoiceChannelInfo> getTHEMAList();
	
	ArrayList<SimpleVoiceChannelInfo> getCOUNTRYList();
}
