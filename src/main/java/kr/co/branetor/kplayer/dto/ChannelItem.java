package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 채널 리스트 아이템
 */
public interface ChannelItem extends Serializable, PlayerData {

	//
	// constants
	//

	/** TV채널 */
	public static final String CHANNEL_TYPE_TV = "TV";
	/** RADIO채널 */
	public static final String CHANNEL_TYPE_RADIO = "RADIO";
	/** 테마채널 */
	public static final String CHANNEL_TYPE_THEME = "THEME";
	/** 국가정보채널 */
	public static final String CHANNEL_TYPE_COUNTRY = "COUNTRY";
	/** 즐겨찾기 채널 정보 */
	public static final String CHANNEL_TYPE_FAVORITE = "FAVORITE";

	/** 다중화 스트림 미지정 인덱스 */
	public static final int NORMAL_MULTI_INDEX = -1;

	/**
	 * Size codes for getChannelImageUrl(int). These are plain values, not bit flags, since 0x3
	 * equals 0x1 | 0x2.
	 */
	public static final int IMAGE_SIZE_S = 0X1;
	public static final int IMAGE_SIZE_M = 0X2;
	public static final int IMAGE_SIZE_L = 0X3;

	//
	// methods
	//

	public String getId();

	/**
	 * 채널 타입
	 * 
	 * @see #CHANNEL_TYPE_TV
	 * @see #CHANNEL_TYPE_RADIO
	 * @see #CHANNEL_TYPE_THEME
	 * @see #CHANNEL_TYPE_COUNTRY
	 * @see #CHANNEL_TYPE_FAVORITE
	 * @return
	 */
	public String getChannelType();

	/**
	 * Name of the channel; getChannelTitle gives the streaming title.
	 */
	public String getChannelName();

	/** 스트리밍 타이틀명 */
	public String getChannelTitle();

	public String getBoardName();

	/** 스트리밍 정보 리스트 */
	public List<? extends StreamItem> getStreamItems();

	/**
	 * 자막서비스, 선택된 {@link #getSubtitleStreams()} 중 인덱스 정보
	 * 
	 * @see #getSubtitleStreams()
	 * @return
	 */
	public int getSubTitleIndex();

	/** 자막서비스 스트리밍 정보 */
	public List<? extends StreamItem.CaptionStreamItem> getSubtitleStreams();

	/**
	 * @return 선택된 다중화 스트림 인덱스, -1:미지정
	 * @see #setMultiStreamIndex(int)
	 */
	public int getMultiStreamIndex();

	/** 다중화 정보 */
	public List<? extends StreamItem.MultiStreamInfo> getMultiStreamItems();

	/** 보라 여부 */
	public boolean hasBora();

	/** 보라 설정 여부 */
	public boolean isBoraEnabled();

	/**
	 * 자막을 지원하는 채널인가?
	 * 
	 * @see #setSubtitleEnable(boolean, int)
	 */
	public boolean hasSubtitle();

	/**
	 * 자막 스트림이 이 채널에 여전히 가능한가?
	 * 
	 * @return
	 */
	public boolean isSubtitleEnabled();

	/**
	 * 보이는 화면과의 자막을 맞추기위한 지연시간 설정
	 * 
	 * @param enable
	 *            등록여부
	 * @param interval
	 *            지연타임의미함
	 */
	public void setSubtitleEnable(boolean enable, int interval);

	public String getHomepageUrl();

	/**
	 * @param index
	 * @see #getMultiStreamIndex()
	 */
	public void setMultiStreamIndex(int index);

	/**
	 * 각 에피소드에 대한 게시글 포함/미포함
	 * 
	 * @return
	 */
	public boolean existEpisode();

	/**
	 * size is one of the IMAGE_SIZE_ constants.
	 */
	public String getChannelImageUrl(int size);

	public String getChannelImageUrl();

	public String getChannelEEImageUrl();

	public boolean isEvent();

	/**
	 * Favorite state of this item, separate from the CHANNEL_TYPE_FAVORITE type value.
	 */
	public boolean isFavorite();

	public void setFavorite(boolean favorite);

	/**
	 * Sets what isBoraEnabled reports. hasBora tells whether the channel has it at all.
	 */
	public void setBoraEnable(boolean boraEnable);

	/** @return 실시간 TimeAction 정보호출 URL */
	public String getRealTimeJoinUrl();

	/** @return 현재 에피소드 인스턴스 */
	@Override
	public Episode getCurrentEpisode();

}
