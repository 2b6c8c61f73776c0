/*
 * Parses CMS episode JSON with Gson and checks the computed service end time of favourite and
 * playlist items, and that an episode without essences yields null.
 */
package kr.co.branetor.kplayer.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

/** Episodes as the CMS answers them: the end of a favourite or playlist item, an episode without essences. */
public class EpisodeTimesTest {
	/**
	 * A start of 2330 with a planned duration of 45 minutes.
	 */
	private static final String ITEM = "{\"program_planned_start_time\":\"2330\",\"program_planned_duration_minute\":\"45\"}";

	@Test
	public void favouriteAndPlaylistItemsEndTheirPlannedMinutesAfterTheStart() {
		Gson gson = new Gson();
		// 2330 plus 45 minutes gives 2415: the hour runs on past 24 instead of wrapping to 0015.
		assertEquals("2415", gson.fromJson(ITEM, FavoriteEpisodeListV3.Favorite_episode_itemsItem.class).getServiceEndTime());
		assertEquals("2415", gson.fromJson(ITEM, PlaylistItemV3.class).getServiceEndTime());
		// With no duration, the end time comes out as "0000" rather than the start time.
		assertEquals("0000", gson.fromJson("{\"program_planned_start_time\":\"2330\"}", PlaylistItemV3.class).getServiceEndTime());
	}

	@Test
	public void anEpisodeWithoutEssencesHasNoneToChoose() {
		// No essence field in the JSON leaves getEssense null, so callers must check before
		// choosing one.
		assertNull(new Gson().fromJson(ITEM, EpisodeV3.class).getEssense());
	}
}
