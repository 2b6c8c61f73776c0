/*
 * Callback contract for delivering refreshed channel data and alarm lists, favorite and
 * subscription creation results, and a channel-update failure signal.
 */
package kr.co.branetor.kplayer.tab;

import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.ProgramList;

public interface KDataUpdateListener {	
	public void onUpdateChannelInfomation(boolean isReload, Channels chantnels);
	public void onFailUpdateChannel();
	public void onUpdateAlarmInfo(AlarmList alarm);
	public void onCreateFavoriteEnd(HttpResultDTO<EpisodeList> result);
	public void onCreateSubscriptionEnd(HttpResultDTO<ProgramList> result);
}
