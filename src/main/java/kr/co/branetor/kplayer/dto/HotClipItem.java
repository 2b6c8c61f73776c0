/*
 * Declares one hot clip as data a player can use. It restates the PlayerData members for result,
 * ids, titles, board code, current episode and video flag, and adds the clip's own metadata
 * getters for channel, program, episode, counts, dates, file and homepage. Chapter markers, theme
 * codes and thumbnails use nested types of HotClipListImpl. The last group adds an image, planned
 * start and end times, a board prefix, ad information and a hasQuality flag.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface HotClipItem extends Serializable, PlayerData {
	/**
	 * Restating these PlayerData methods changes no behaviour; it only lists them beside the
	 * clip-specific getters.
	 */
	@Override
	String getResult();
	@Override
	String getResult_msg();
	@Override
	String getId();
	@Override
	String getTitle();
	@Override
	String getSubTitle();
	@Override
	String getBoardCode();
	@Override
	Episode getCurrentEpisode();
	@Override
	boolean isVideo();

	String getShortclip_id();
	String getCp_channel_code();
	String getCp_channel_name();
	String getCp_master_program_code();
	String getCp_program_code();
	String getCp_episode_id();
	String getCp_media_code();
	String getProgram_code();
	String getProgram_title();
	String getEpisode_id();
	String getSequence_number();
	String getShortclip_title();
	String getShortclip_story();
	String getShortclip_casts();
	String getDuration_time();
	String getPlay_count();
	String getLike_count();
	String getRecome_yn();
	String getPlanned_date();
	String getRegistration_date_time();
	String getRealfile_name();
	String getProgram_url_homepage();
	String getProgram_board_code();
	String getProgram_genre_code();

	List<? extends HotClipListImpl.ChapterMarker> getChapter_markers();
	List<? extends HotClipListImpl.ShortclipThemeCodes> getShortclip_theme_codes();
	List<? extends HotClipListImpl.ThumbnailUrl> getThumbnail_url();

	String getImageUrl();
	String getPlanned_start_time();
	String getPlanned_end_time();

	String getMetaBoardPrefix();
	AdInfo getAdInfo();

	boolean hasQuality();
}
