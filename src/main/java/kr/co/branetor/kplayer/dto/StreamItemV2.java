/*
 * Holds stream attributes set through the constructor and setters; it has no URL of its own.
 */
package kr.co.branetor.kplayer.dto;

public class StreamItemV2 implements StreamItem {
	private static final long	serialVersionUID	= -3724658282807242135L;
	private int		BITRATE;
	private boolean	HasVideo;
	private String	SCREENTYPE;
	private String	STREAMPROTOCOL;

	public StreamItemV2(int bITRATE, boolean hasVideo, String sCREENTYPE, String sTREAMPROTOCOL) {
		super();
		BITRATE = bITRATE;
		HasVideo = hasVideo;
		SCREENTYPE = sCREENTYPE;
		STREAMPROTOCOL = sTREAMPROTOCOL;
	}

	public int getBitrate() {
		return BITRATE;
	}

	public void setBitrate(int bITRATE) {
		BITRATE = bITRATE;
	}

	public boolean isHasVideo() {
		return HasVideo;
	}

	public void setHasVideo(boolean hasVideo) {
		HasVideo = hasVideo;
	}

	public String getScreenType() {
		return SCREENTYPE;
	}

	public void setScreenType(String sCREENTYPE) {
		SCREENTYPE = sCREENTYPE;
	}

	public String getStreamProtocol() {
		return STREAMPROTOCOL;
	}

	public void setStreamProtocol(String sTREAMPROTOCOL) {
		STREAMPROTOCOL = sTREAMPROTOCOL;
	}

	@Override
	public String getServiceUrl() {
		return "";
	}
}
