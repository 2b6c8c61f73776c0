/*
 * Forwards play, channel-update and favorite requests to the hosting MainActivity. Each call
 * resolves the host through getBaseActivity, so a detached fragment throws NotAttachedException to
 * the caller instead of acting. showWriteDialog and the update callbacks have empty bodies here.
 */
package kr.co.branetor.kplayer.tab;

import java.util.List;

import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;

public class MainFragment extends BaseFragment {

	
	/**
	 * Casts the base activity; a host that is not a MainActivity causes ClassCastException.
	 */
	public MainActivity getMainActivity() throws NotAttachedException
	{
		return (MainActivity)getBaseActivity();
	}
	
	/** 선택된 채널을 실행한다.
	 * @param channelCode 채널 Code
	 */
	public void playChannel(String channelCode) throws NotAttachedException {
		getMainActivity().playChannel(channelCode);
	}
		
	/** 재생할 채널을 실행한다.
	 * @param channelItem 재생하고자하는 채널 정보
	 */
	public void playChannel(ChannelItem channelItem) throws NotAttachedException {
		getMainActivity().playChannel(channelItem);
			
	}
	
	public void playOnDemandWithId(String clipId) throws NotAttachedException
	{
		getMainActivity().playOnDemandWithId(clipId);
	}
	
	public void updateChannelInfomation(boolean isReload) throws NotAttachedException
	{
		getMainActivity().updateChannelInfomation(isReload);
	}
	
	public void updateFavChannel() throws NotAttachedException
	{
		getMainActivity().updateFavoriteChannel();
	}
	
	public void createFavChannel(String itemId, String data1, String data2) throws NotAttachedException
	{
		getMainActivity().createFavChannel(itemId,data1, data2);
	}
	
	public void deleteFavChannel(String itemId) throws NotAttachedException
	{
		getMainActivity().deleteFavChannel(itemId);
	}
	
    public void showWriteDialog()
    {
    	
    }
	
	/**
	 * Receives new channel data, the TV channel subset and favorite info; does nothing here unless
	 * overridden.
	 */
	public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> tvChannels, FavoriteChannelList favInfo)
	{
		
	}
	
	public void onUpdateAlarmInfo(AlarmList alarm)
	{
		
	}
	
	public void onFailUpdateChannel()
	{
		
	}
}
