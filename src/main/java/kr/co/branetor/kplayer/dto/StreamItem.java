/*
 * Describes a stream by screen type, protocol, bitrate, video presence and service URL, with
 * nested sub-types for multi-stream entries and caption streams.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface StreamItem extends Serializable{
	public String getScreenType();

	public String getStreamProtocol();
	public int getBitrate();
	public boolean isHasVideo();
	public String getServiceUrl();
	
	public interface MultiStreamInfo extends StreamItem {
		public String getLabel();
		public String getType();
		public String getImageUrl();
		public String getImageHitUrl();
	}
	public interface CaptionStreamItem extends StreamItem {
		public String getAlertText() ;
		public String getAlertCloseButtonText();
		public String getAlertNoShowButtonText();
		public String getImageUrl();
		public String getCaptionType();
		
		public String getCaptionLabel(); 
		
		/**
		 * Alert을 보여줄지 말지 여부 
		 */
		public boolean isAlertEnabled() ;
	}

}
