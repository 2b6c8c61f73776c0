package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.hotclip.HotClipProgramDetailFragment;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.DefaultHorizontalRefreshView;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.sns.SNSManager;

/**
 * This class is the player tab fragment. It routes clicks, checkable toggles and tab changes to
 * the player binder, dialogs and main activity.
 */
public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener
	,IMediaControllerView.OnControllerActionListener
	,RadioGroup.OnCheckedChangeListener
	,View.OnClickListener
	,MyKAddDialogFragment.OnAddListener
	,SNSSelectDialogFragment.OnSNSListener
	, SNSManager.OnSNSCallback
	,HotClipConst
	,AdapterView.OnItemClickListener 
	,HorizontalPagingScrollView.OnItemClickListener
{
	public static final String TAG = "MainPlayer";
	AppEnvironment ae;
	private TextView hotclipButton;
	DragAndDropListView lastProgramListView;
	Channels mChannels;
	IMediaControllerView mControllerView;
	PlayerData mCurrentData;
	Episode mCurrentEpisode;
	private View mLastEmptyView;
	LastProgramAdapter mLastProgramAdapter;
	private EpisodeList mLastPrograms;
	PlayerService.PlayerBinder mPlayer;
	SendLikeTask sendLikeTask;
	boolean isLikeCheckd = false;

	@Override
	public void onClick(View v)
	{
		try
		{

			// The soft keyboard is hidden before any click is handled.
			hideSoftKey();

			switch(v.getId())
			{
			case R.id.menuButton:
				getMainActivity().setMenuVisiblity(true);
				break;
				
			case R.id.expandOrShrink:
				expandAndShrink();
				break;
			case R.id.chapter_mark_1:
			case R.id.chapter_mark_2:
			case R.id.chapter_mark_3:
			case R.id.chapter_mark_4:
			case R.id.chapter_mark_5:
				{
					HotClipListImpl.ChapterMarker chapter = (HotClipListImpl.ChapterMarker)v.getTag();
					if(chapter != null)
					{
						if(mPlayer != null)
						{
							int seekTime = 0;
							try
							{
								// The cast binds before the multiply, so fractional seconds are
								// dropped before scaling: "12.7" gives 12 * 1000 = 12000 ms.
								// Unparsable text leaves seekTime at 0, so the seek goes to the
								// start.
								seekTime = (int) Float.parseFloat(chapter.chapter_marker_start_time) * 1000;
							}
							catch (NumberFormatException e)
							{
								BaseLog.e(e);
							}
							mPlayer.seekTo(seekTime);
							// After a seek in a hot clip, the progress display is refreshed at
							// once.
							if( mCurrentData instanceof HotClipItem ) {
								updateOnDemandProgress();
							}
						}
					}
				} break;
			// 검색화면으로 이동
			case R.id.searchButton:
				{
					AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
					ApiUrlGetter urlGetter = ae.getUrlGetter();
					String url = urlGetter.getSearchUrl();
					Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
					intent.putExtra("title", new String(getResources().getString(R.string.mainSearchButton)));
					intent.putExtra("url", url);
					getBaseActivity().startActivityForResult(intent, 2834);
				} break;
			case R.id.landOneLineContainer:
			case R.id.oneLineClose:
				if(oneLineInLand != null)
				{
					oneLineInLand.hideSoftKey();
				}
				// The close goes through the oneLine button, so hiding is handled in one place by
				// its checked-change path.
				getView().findViewById(R.id.oneLine).performClick();
				break;

			case R.id.quality_button:
				if(mCurrentEpisode instanceof HotClipItemImpl.HotClipEpisode)
				{
					HotClipItemImpl.HotClipEpisode hotClipEpisode = ((HotClipItemImpl.HotClipEpisode) mCurrentEpisode);
					showQualityPopup(hotClipEpisode.getQuality());
				}
				else if(mCurrentEpisode != null && mCurrentEpisode.getEssense()  != null)
				{
					List<String> quality = new ArrayList<String>();
					for(int i = 0; i < mCurrentEpisode.getEssense().size(); i++)
					{
						EpisodeV3.EssenceItem item = (EpisodeV3.EssenceItem) mCurrentEpisode.getEssense().get(i);
						// Bitrates labelled "0k" or "0K" are left out of the quality choices.
						if("0k".equals(item.getBitrate()) || "0K".equals(item.getBitrate())) continue;
						quality.add(item.getBitrate());
					}
						
					showQualityPopup(quality);
				}
				break;
			case R.id.shareButton: {
					if(getLoginManager().isLogin()) {
						showSNSPopup();
					}
					else {
						showLoginDialog(null);
						
					}
				}
				break;

			case R.id.subtitlesButton:
				// Subtitles are offered only for video channels. Other data ignores the tap.
				if( mCurrentData instanceof ChannelItem && mCurrentData.isVideo() ) {
					ChannelItem ci = (ChannelItem)mCurrentData;
					List<StreamItem.CaptionStreamItem> captionList = new ArrayList<StreamItem.CaptionStreamItem>(
							ci.getSubtitleStreams()
					);
					showSubtitlesPopup(captionList, (ChannelItem)mCurrentData, v);
				}
				break;

			case R.id.addButton:
				if( getLoginManager().isLogin() )
				{
					showAddPopup();
				}
				else
				{
					showLoginDialog(null);

				}
				break;
			case R.id.menuBack:
				getBaseActivity().onBackPressed();
				break;
			case R.id.rightMenuButton:
				getMainActivity().openRightMenu();
				break;
			case R.id.media_ad:
			{
					// From Honeycomb on, plain execute() runs tasks one at a time. The thread pool
					// keeps this count from queuing behind other AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new AdViewCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new AdViewCountTask().execute();
					}
			}
			}
		}
		catch(BaseFragment.NotAttachedException e)
		{
		}
	}

	private void expandAndShrink() throws BaseFragment.NotAttachedException
	{
		// The default 4 is ActivityInfo.SCREEN_ORIENTATION_SENSOR. It matches neither branch
		// below, so an unset value falls through to the isLand() check.
		int ori = getSetting().getInt("orientation",4);
			
		if(ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getBaseActivity().returnDefaultOrientation();
		}
		else if(ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getBaseActivity().returnDefaultOrientation();
		}
		else
		{
			if(isLand())
			{
				getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				mControllerView.getLockOrientation().setChecked(true);
			}
			else
			{
				getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mControllerView.getLockOrientation().setChecked(true);
			}
			getBaseActivity().returnDefaultOrientation();
		}
		
	}

	@Override
	public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> favChannels, FavoriteChannelList favInfo)
	{
		super.onUpdateChannelInfomation(newChannels, favChannels, favInfo);

		mChannels = newChannels;

		if(favChannels != null)
		{
			//즐겨찾기 목록을 받았다면.
			try
			{
				//mCurrentData를 즐겨찾기가 되어있는 목록으로 대체
				if(getLoginManager().isLogin() && mCurrentData instanceof ChannelItem)
				{
					String curCode = ((ChannelItem) mCurrentData).getId();
					// A match sets the favourite flag on the item from the favourites list and
					// returns. The fallback below therefore runs only for a current channel that
					// is not a favourite.
					for(Object obj : favChannels.toArray())
					{
						ChannelItem item = (ChannelItem) obj;
						if(item.getId().equals(curCode))
						{
							//저장된 즐겨찾기의 mCurrentData
							item.setFavorite(true);
							mControllerView.setPlayerData(item);
							return;
						}
					}

					//여기에 도달했다면 즐겨찾기에는 없는 상황이고 따라서 favFalse시키기
					ChannelItem ci = newChannels.getChannelByCode(curCode);
					ci.setFavorite(false);
					mControllerView.setPlayerData(ci);
				}
			}
			catch(BaseFragment.NotAttachedException e)
			{

			}
		}
	}

	class EssenceBitrateCompare implements Comparator<String>
	{
		@Override
		public int compare(String lhs, String rhs) {
			float lhaBit = getBitrateParseInt(lhs);
			float rhsBit = getBitrateParseInt(rhs);
			// Sorts by descending bitrate, so the highest quality is listed first. For "500k",
			// "2M" and "1000k" the order is 2M (2048), 1000k, 500k.
			float ret = lhaBit > rhsBit ? -1 : lhaBit < rhsBit ? 1 : 0 ;
			return (int) ret;
		}

		/**
		 * Converts a label to kilobits. "1.5M" gives 1.5 * 1024 = 1536, and "800K" gives 800. A
		 * label with neither unit letter counts as 0 and sorts last. Text around the unit that is
		 * not numeric makes Float.parseFloat throw NumberFormatException.
		 */
		private float getBitrateParseInt(String bitrate)
		{
			final int SPACE_KB = 1024;
			float parseInt = 0;
			if (bitrate.contains("k") || bitrate.contains("K"))
			{
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)k", ""));
			}
			else if (bitrate.contains("m") || bitrate.contains("M"))
			{
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)m", ""));
				parseInt *= SPACE_KB;
			}

			return parseInt;
		}
	}

	private void showAddPopup()
	{
		MyKAddDialogFragment dialog = new MyKAddDialogFragment();
		dialog.setOnAddListener(this);
		dialog.show(getFragmentManager(), "my_k_add");
	}

	private void showSNSPopup() {
		SNSSelectDialogFragment dialog = new SNSSelectDialogFragment();
		dialog.setOnSNSListener(this);
		dialog.show(getFragmentManager(), "sns_select");
	}

	private void showQualityPopup(List<String> quality)
	{
		Collections.sort(quality, new EssenceBitrateCompare());
		QualitySelectDialogFragment dialog = new QualitySelectDialogFragment();
		// An empty or null current bitrate is shown as selected as "1000k" for hot clips and as
		// "500k" otherwise.
		dialog.setCaptionItems(quality, getBitrate(mPlayer.getBitrate()));
		dialog.setOnSubtitlesListener(new QualitySelectDialogFragment.OnSubtitlesListener()
		{			@Override
		public void selectSubtitles(String bitrate, int position)
		{
			// A dismissal without a choice, meaning a null bitrate or a negative position, leaves
			// playback unchanged.
			if(bitrate != null && position >= 0)
			{
				try
				{
					mPlayer.setData(mCurrentData, bitrate);
					mPlayer.start();
				}
				catch(PlayerService.Player3GException e)
				{
					showNeed3GEnablePopUp();
				}
			}
		}
		});
		dialog.show(getFragmentManager(), "quality_select");
	}

	private String getBitrate(String bitrate)
	{
		if(bitrate == null || "".equals(bitrate))
		{
			if(mCurrentData instanceof HotClipItem)
			{
				bitrate = "1000k";
			}
			else
			{
				bitrate = "500k";
			}
		}
		return bitrate;
	}
	private void showSubtitlesPopup( List<StreamItem.CaptionStreamItem> listItem, ChannelItem channelItem, View view)
	{
		SubtitlesSelectDialogFragment dialog = new SubtitlesSelectDialogFragment();
		dialog.setCaptionItems(listItem, channelItem);
		dialog.setOnSubtitlesListener(new SubtitlesSelectDialogFragment.OnSubtitlesListener()
		{
			@Override
			public void selectSubtitles(StreamItem.CaptionStreamItem captionStreamItem, int position)
			{
				// -1: nothing selected, -2: subtitles off
				if(position != -1)
				{
					if(position == -2)
					{
						((ChannelItem) mCurrentData).setSubtitleEnable(false, 0);
					}
					else
					{
						((ChannelItem) mCurrentData).setSubtitleEnable(true, position);
					}
					// The player is stopped and started again so that the changed subtitle setting
					// takes effect. A Player3GException from start() shows the 3G prompt instead.
					mPlayer.setData(mCurrentData);
					mPlayer.stop();
					try
					{
						mPlayer.start();
					}
					catch(PlayerService.Player3GException e)
					{
						showNeed3GEnablePopUp();
					}
				}
			}
		});
		dialog.show(getFragmentManager(), "subtitles_select");
	}

	private int subtitlePosition = 0;

	private View landOneLineContainer;

	OneLineCommentFragment oneLineInLand;

	String oneLineTitle;

	@Override
	public void onCheckedChanged(CheckableImageButton checkable, boolean checked) {
		try {
			switch (checkable.getId()) {
			case R.id.oneLine: {
				if (mCurrentData != null) {
					oneLineInLand = new OneLineCommentFragment();

					TextView commentTitle = (TextView) landOneLineContainer.findViewById(R.id.commentTitle);
					commentTitle.setText(oneLineTitle);
					
					// Checked shows the landscape container and places the comment fragment in
					// oneLineLayout. Unchecked hides the container and removes the fragment.
					if(checked) {
						landOneLineContainer.setVisibility(View.VISIBLE);
						Bundle params = new Bundle();

						if (oneLineInLand.isAdded()) {
							oneLineInLand.setData(mCurrentData);
							oneLineInLand.setEpisode(mCurrentEpisode);
						} else {
							params.putSerializable("data", mCurrentData);
							params.putSerializable("episode", mCurrentEpisode);
							params.putBoolean("withAlpha", true);
							oneLineInLand.setArguments(params);
						}

						FragmentManager fm = MainPlayerFragment.this.getChildFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.replace(R.id.oneLineLayout, oneLineInLand);
						ft.commit();
					} else {
						// 한줄 해제.
						landOneLineContainer.setVisibility(View.GONE);
						FragmentManager fm = getChildFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						ft.remove(oneLineInLand);
						ft.commit();
					}
				}
			}
				break;
			case R.id.subtitleButton:
				if( mCurrentData instanceof ChannelItem ) {
					if( mCurrentData.isVideo()){
						ChannelItem ci = (ChannelItem)mCurrentData;
						List<StreamItem.CaptionStreamItem> captionList = new ArrayList<StreamItem.CaptionStreamItem>(
								ci.getSubtitleStreams()
						);
						
						// With exactly one caption stream, the button toggles that stream
						// directly. With several, the choice goes through the popup.
						if (captionList.size() == 1) {
							((ChannelItem) mCurrentData).setSubtitleEnable(checked, subtitlePosition);
							mPlayer.setData(mCurrentData);
							mPlayer.stop();
							try
							{
								mPlayer.start();
							}
							catch(PlayerService.Player3GException e)
							{
								showNeed3GEnablePopUp();
							}
						} else {
							showSubtitlesPopup( captionList, (ChannelItem)mCurrentData, null);
						}
					}
				} else {
					
					// Non-channel data has no subtitles, so the button is reset to unchecked.
					checkable.setChecked(false);
				}
				break;
			case R.id.playerLikebutton:
				
				if(mCurrentData instanceof HotClipItem)
				{
					// If the like button was unchecked, it is checked now. When like-unlimit is
					// not "on", only one like per fragment is sent. Once isLikeCheckd is set, a
					// later tap shows a toast, and the break leaves the switch before any request.
					if(!checkable.isChecked())
					{
						checkable.setChecked(true);
						if(!"on".equalsIgnoreCase(ae.getLikeUnlimit()))
						{
							if(isLikeCheckd)
							{
								Toast.makeText(getActivity(), getString(R.string.main_str12), Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
					
					// Set before sending, so the limit applies even if the request later fails. A
					// tap while the button is already checked skips the limit check and sends
					// again.
					isLikeCheckd = true;
					if(mCurrentData instanceof HotClipItem)
					{
						List hotClipApiItems = ae.getClientInitInfo().getHotClipApiItems();
						if(hotClipApiItems != null)
						{
							sendLikeTask = new SendLikeTask(ar);
							HotClipItem item = (HotClipItem) mCurrentData;
							sendLikeTask.execute("add_like_count", item.getShortclip_id());
						}
					}
				}
				else
				{
					
					if( getLoginManager().isLogin() )
					{
						// The toggle is reverted on the button here. This branch only issues the
						// create or delete request to the main activity.
						checkable.setChecked(!checked);
						if (mCurrentData instanceof ChannelItem)
						{
							if( checked ) {
								ChannelItem item = (ChannelItem) mCurrentData;
								getMainActivity().createFavChannel(item.getId(), item.getChannelName(), item.getChannelImageUrl());
							} else {
								getMainActivity().deleteFavChannel(((ChannelItem) mCurrentData).getId());
							}
						}
					}
					else
					{
						// A logged-out user cannot favourite, so the button is forced back off
						// before the login dialog opens.
						checkable.setChecked(false);
						showLoginDialog(null);

					}
				}

				break;
			
			default:
				break;
			}
		} catch (BaseFragment.NotAttachedException e) {

		}

	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch(group.getId())
		{
		case R.id.tab:
			changeTab(checkedId, true);
			break;

		case R.id.reviewTab:
			changeReviewTab(checkedId);
			break;
		default:
			break;

		}
	}

	private View getLastProgramInfo(View lastView, ViewGroup parent, LayoutInflater inflater)
	{
		try
		{
			lastView = inflater.inflate(R.layout.main_player_last_programs, parent, false);
			TextView hotclipTitle;
			mLastEmptyView = lastView.findViewById(R.id.empty_layout);
			
			if(isSegment())
			{
				((TextView)mLastEmptyView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_segment);
			}
			else
			{
				if(mCurrentData != null && mCurrentData.isVideo())
					((TextView)mLastEmptyView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_02);
				else
					((TextView)mLastEmptyView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_02_radio);
			}
			
			lastProgramListView = (DragAndDropListView) lastView.findViewById(R.id.lastProgramListView);
			lastProgramListView.setAdapter(mLastProgramAdapter);
			lastProgramListView.setOnReloadingListener(new DragAndDropListView.OnReloadingListener()
			{
				@Override
				public void onRefresh()
				{
					// 0: refresh
					executeTask(0, mCurrentData);
				}

				@Override
				public void onMore()
				{
					// 1: load more
					executeTask(1, mCurrentData);
				}
			});
			lastProgramListView.setRefreshView(new DefaultHorizontalRefreshView(getBaseActivity()));
			lastProgramListView.setMoreView(new DefaultMoreView(getBaseActivity()));
			lastProgramListView.setOnItemClickListener(this);

			// Load-more stays off until a list has been loaded. After that it follows hasMore().
			if(mLastPrograms == null)
			{
				lastProgramListView.setMoreEnable(false);
			}
			else
			{
				lastProgramListView.setMoreEnable(mLastPrograms.hasMore());
			}

			// An empty adapter triggers a refresh as soon as the view is built, so the list fills
			// on first display.
			if(mLastProgramAdapter.getCount() == 0)
				lastProgramListView.performRefresh();

			hotclipTitle = (TextView) lastView.findViewById(R.id.last_header_title);
			hotclipTitle.setText(getLastTitleText(mCurrentData, false));
			hotclipTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.tit_icon_replay),
					null, null, null);
			hotclipButton = (TextView) lastView.findViewById(R.id.btn_hotclip);
			
			if(isHotclipButtonVisibility(mCurrentData)) 
				hotclipButton.setVisibility(View.VISIBLE);
			else 
				hotclipButton.setVisibility(View.GONE);
			
			hotclipButton.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v)
				{
					Episode ep = mCurrentData.getCurrentEpisode();
					if (ep != null && ep.getGroupCode() != null)
					{
						// The static list is cleared before the detail fragment is created.
						HotClipProgramDetailFragment.tempList = null;
						BaseFragment frag = new HotClipProgramDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("HOT_CLIP_TITLE", ep.getProgramTitle());
						bundle.putString("HOT_CLIP_PROGRAM_CODE", ep.getProgramCode());
						frag.setArguments(bundle);
						// The hot clip tab is selected before the detail fragment is set as
						// content.
						MainApp.app.mainActivity.changeTab(R.id.hotClip);
						MainApp.app.mainActivity.setContentFragment(MainApp.app.mainActivity.getSupportFragmentManager(), frag,
								HotClipProgramDetailFragment.TAG, true);
					}
				}
			});
			
			if(isLastTitleViewVisibility(mCurrentData)) 
				lastView.findViewById(R.id.last_header_title_layout).setVisibility(View.VISIBLE);
			else 
				lastView.findViewById(R.id.last_header_title_layout).setVisibility(View.GONE);

			
		} catch (BaseFragment.NotAttachedException e) {}
		return lastView;
	}

	class AdViewCountTask extends AsyncTask<String, Void, HotClipResultDTO<HotClipItemform>>
	{
		@Override
		protected HotClipResultDTO<HotClipItemform> doInBackground(String... params)
		{
			try
			{
				if(mCurrentData != null && mCurrentData instanceof HotClipItemImpl)
				{
					return getDataGetter().adViewCount(((HotClipItemImpl)mCurrentData).getShortclip_id());
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			// This fallback result is returned when the data is not a hot clip or the request
			// throws.
			return new HotClipResultDTO<HotClipItemform>("E0001", "");
		}
	}

}
