/*
 * Pairs a channel code with a list of command strings.
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;

public class SimpleVoiceChannelInfo {
	String code;
	ArrayList<String> cmd;
	
	public String getCode() {
		return code;
	}
	public ArrayList<String> getCmd() {
		return cmd;
	}
	
}
