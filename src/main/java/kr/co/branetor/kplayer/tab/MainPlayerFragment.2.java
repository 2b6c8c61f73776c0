package kr.co.branetor.kplayer.tab;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.ReloadingHorizontalPagingview;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements
		PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener,MyKAddDialogFragment.OnAddListener,SNSSelectDialogFragment.OnSNSListener,SNSManager.OnSNSCallback,HotClipConst,AdapterView.OnItemClickListener,HorizontalPagingScrollView.OnItemClickListener{

	IMediaControllerView mControllerView;

	PlayerService.PlayerBinder mPlayer;

	DownloadHotclipTask hotinfoTask;
	DownloadEpisodeInfoTask infoTask;

	PlayerData mCurrentData;
	Playlist mCurrentPlaylist;
	
	public static boolean FromSns = false;

	Episode mCurrentEpisode;

	private RelativeLayout allContainer;
	
	
	ReloadingHorizontalPagingview landProgramInfoList;
	private RelativeLayout hotClipGroupLayout;

	protected int reviewCheckedId;

	private int lastId = -1;

	boolean afterResumeStart = false;
	boolean isVideoAd = false;
	
	private int subtitlePosition = 0;

	private boolean isAddToBackStack;

	public void addReviewTab(String tag, String name, int id) throws BaseFragment.NotAttachedException{

        RadioButton rb = (RadioButton) View.inflate(getBaseActivity(), R.layout.review_tab_indicator, null);
        rb.setId(id);
        rb.setTag(tag);
        rb.setText(name);
        RadioGroup.LayoutParams params;
        // Names shorter than five characters get the narrow tab width, others the wider hot clip
        // width.
        if (name.length() <5) { 
        	params = new RadioGroup.LayoutParams((int)getResources().getDimension(R.dimen.review_tab_width),(int)getResources().getDimension(R.dimen.review_tab_height));
        }else{
        	params = new RadioGroup.LayoutParams((int)getResources().getDimension(R.dimen.review_hotclip_tab_width),(int)getResources().getDimension(R.dimen.review_tab_height));
        }

        // A -1 left margin makes each tab after the first overlap its neighbour by one pixel.
        if (reviewTab.getChildCount()>0) params.leftMargin=-1;

        reviewTab.addView(rb, params);
	}

	private float mRatio;

	/**
	 * The callback runs before mRatio is updated, so inside it mRatio still holds the old ratio.
	 */
	public void setMediaViewRatio(float ratio){
		if (mRatio != ratio) onChangeMediaViewRatio(ratio);
		mRatio = ratio;
	}

	protected void onChangeMediaViewRatio(float ratio) {
		isResumed();
	}



	void pause() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}



	/**
	 * Skips forward 10 seconds. Only on-demand items refresh their progress display; live channels
	 * do not.
	 */
	void ff() {
		if (mPlayer != null) {
			mPlayer.seekTo(mPlayer.getCurrentPosition() + 10000);

			if (mCurrentData instanceof ChannelItem) {
				// live channels have no on-demand progress
			} else if (mCurrentData instanceof Episode) {
				updateOnDemandProgress();
			}else if (mCurrentData instanceof ZzimItem) {
				updateOnDemandProgress();
			}else if (mCurrentData instanceof HotClipItem) {
				updateOnDemandProgress();
			}
		}
	}

	void rw() {
		if (mPlayer != null) {
			mPlayer.seekTo(mPlayer.getCurrentPosition() - 10000);

			if (mCurrentData instanceof ChannelItem) {
				// live channels have no on-demand progress
			} else if (mCurrentData instanceof Episode) {
				updateOnDemandProgress();
			}else if (mCurrentData instanceof ZzimItem) {
				updateOnDemandProgress();
			}else if (mCurrentData instanceof HotClipItem) {
				updateOnDemandProgress();
			}
		}
	}

	void seekTo(int progress) {
		if (mPlayer != null) {
			mPlayer.seekTo(mPlayer.getCurrentPosition() - 1 * 10);
		}
	}

	void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * Channels are restarted through playChannel by id rather than resumed. Returns true only when
	 * playback was started.
	 */
	boolean start() {
		if (mPlayer != null) {
			try {
				if (mCurrentData instanceof ChannelItem) {
					String channelCode = ((ChannelItem) mCurrentData).getId();
					playChannel(channelCode);
					return true;
				} else {
					if (mPlayer.start()) {
						return true;
					}
				}
			} catch (PlayerService.Player3GException e) {
				showNeed3GEnablePopUp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	private void showNeed3GEnablePopUp() {
		try {
			getMainActivity().showNeed3GEnablePopUp();
		} catch (BaseFragment.NotAttachedException e) {

		}
	}

	@Override
	public void onPlayAndPauseCheckedChanged(Checkable button, boolean checked) {
		// Checked means paused. Unchecking shows the playing state in the controller before
		// starting.
		if (checked) {
			pause();
		} else {
			((KMediaControllerView) mControllerView).playStart();
			start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Vast2StaticVariables.FROM_EXT_PLAYER = false;
		
		// A pre-roll video ad that was interrupted without a click steps the ad index back by one
		// and marks it paused.
		if(!Vast2StaticVariables.PreRollAdIndex.isClickedPreRollAd()&& isVideoAd){
			// 광고 인덱스를 하나 되돌리고 pause 상태로 표시
			int currIndex = Vast2StaticVariables.PreRollAdIndex.getPreRollAdIndexPos();
			Vast2StaticVariables.PreRollAdIndex.setPreRollAdIndexPos(currIndex-1);
			
			Vast2StaticVariables.PreRollAdIndex.isPreRollPause = true;
		}
			
		if (mCurrentData != null) {
			updateView(mCurrentData);
			updateInfoFragments(mCurrentPlaylist, mCurrentData);
			updateIfNeed(mCurrentData);
		}

		changeLayoutByOrientation();
		// afterResumeStart is a one-shot request to start playback on resume. A 3G refusal here is
		// ignored.
		if (afterResumeStart) {

			afterResumeStart = false;
			try {

				mPlayer.start();
			} catch (PlayerService.Player3GException e) {
			}

		} else {

			// Segments and episodes of the two listed group codes are never set to resume
			// position.
			if (mCurrentData instanceof Episode && !(mCurrentData instanceof Segment)) {

				if(((Episode) mCurrentData).getGroupCode()==null||
						(!((Episode) mCurrentData).getGroupCode().equals("I0000-0561") && !((Episode) mCurrentData).getGroupCode().equals("I0000-0961"))){
					mPlayer.setResumeEpisode(true);
				}
			}
		}



	}

	private void updateMenuBackButton() {
		View view = getView().findViewById(R.id.menuButton); 
		if(isAddToBackStack&&view!=null){
			// In landscape the menu button is hidden while the back button is shown.
			if(isLand())
				view.setVisibility(View.GONE);
			getView().findViewById(R.id.menuBack).setVisibility(View.VISIBLE);
		}else{
			getView().findViewById(R.id.menuBack).setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether the current episode has already ended and, if so, asks the main activity to
	 * reload channel information.
	 */
	private void updateIfNeed(PlayerData currentData) {
		if (currentData != null) {
			long nextUpdateTime = Long.MAX_VALUE;
			Episode e = currentData.getCurrentEpisode();

			String regExp = "yyyyMMddHHmm";

			if (e != null) {
				String eDate = e.getProgrammingDate();
				String eTime = e.getServiceEndTime();

				if (eTime != null && eDate != null && eDate.length() >= 8 && eTime.length() >= 4) {

					eDate = eDate.substring(0, 8);

					Calendar c = KCalendarGetter.parseText(regExp, eDate + eTime);
					if (c != null) {
						long episodeEndMill = c.getTimeInMillis();
						if (episodeEndMill < nextUpdateTime) {
							nextUpdateTime = episodeEndMill;
						}
					}
				}
			}

			// Unlike setNextUpdate, this only cancels the pending refresh and, if the episode has
			// already ended, asks for channel information at once. It never schedules a new
			// message.
			if (nextUpdateTime < Long.MAX_VALUE) {
				mHandler.removeMessages(0);
				if (nextUpdateTime - System.currentTimeMillis() <= 0) {

					try {
						getMainActivity().updateChannelInfomation(true);
					} catch (BaseFragment.NotAttachedException e1) {
					}
				}
			}

		}
	}

	@Override
	public void onUpdateData(PlayerData currentData) {
		if(isResumed()){
			if (currentData != null) {
				try {
					updateView(currentData);
					updateInfoFragments(null, currentData);

					if (currentData instanceof ChannelItem) {
						setNextUpdate((ChannelItem) currentData);
						getView().findViewById(R.id.rightMenuButton).setVisibility(View.VISIBLE);
					}else{
						getView().findViewById(R.id.rightMenuButton).setVisibility(View.GONE);

					}

					updateMenuBackButton();

					if (currentData instanceof HotClipItem) {
						reviewTab.setVisibility(TextView.GONE);
					} else if (mCurrentData != currentData) {
						if (reviewTab != null) {
							reviewTab.setVisibility(TextView.VISIBLE);
							reviewTab.removeAllViews();
							if (currentData.isVideo()) {
								addReviewTab("reviewVodTabDrama", getString(R.string.main_str1), R.id.reviewVodTabDrama);
								addReviewTab("reviewVodTabEnt", getString(R.string.main_str2), R.id.reviewVodTabEnt);
								addReviewTab("reviewVodTabCult", getString(R.string.main_str3), R.id.reviewVodTabCult);

								// Clearing the selection first makes the following check a real
								// change, so the listener fires even if that tab was already
								// checked.
								reviewTab.check(-1);
								reviewCheckedId = (R.id.reviewVodTabDrama);
								reviewTab.check(R.id.reviewVodTabDrama);
							} else {
								addReviewTab("reviewAodTabAll", getString(R.string.main_str4), R.id.reviewAodTabAll);
								addReviewTab("reviewAodTabTop", getString(R.string.main_str5), R.id.reviewAodTabTop);
								addReviewTab("reviewAodTabNew", getString(R.string.main_str6), R.id.reviewAodTabNew);

								reviewTab.check(-1);
								reviewCheckedId = (R.id.reviewAodTabAll);
								reviewTab.check(R.id.reviewAodTabAll);
							}
							// The review list refresh is delayed 300 ms after the tabs are
							// rebuilt.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									reviewAllView.resetRefresh();
									reviewAllView.performRefresh();
								}
							}, 300);
						}
					}

					// Same channel arriving again while the media view exists: keep the current
					// view instead of rebuilding it.
					if ((mPlayer.isMediaViewCreated()) && mCurrentData instanceof ChannelItem && currentData instanceof ChannelItem) {
						String lastChCode = ((ChannelItem) mCurrentData).getId();
						String newChCode = ((ChannelItem) currentData).getId();
						if(lastChCode != null && lastChCode.equals(newChCode) ) {

							// Audio playback with visual radio enabled, where the new data has
							// lost it, forces a restart. mCurrentData is cleared so the next
							// update is treated as new data.
							if(!mCurrentData.isVideo() && ((ChannelItem) mCurrentData).hasBora()&&
									((ChannelItem) mCurrentData).isBoraEnabled()&&
									!((ChannelItem) currentData).hasBora()){
								mCurrentData = null;
								mPlayer.stop();
								mPlayer.start();
								return;
							}
							mCurrentData = currentData;
							return;
						}
					}

					if (currentData.isVideo()) {
						setMedia();
					} else if (currentData instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) currentData;
						if(ci.isBoraEnabled()){
							setMedia();
						}
						else {
							setAudio();
						}
					}
					else {
						setAudio();
					}

					mCurrentData = currentData;
					subtitlePosition = 0;
					
					if(landProgramInfoList != null&&mCurrentData instanceof HotClipItem){
						landProgramInfoList.performRefresh();
					}

					switch (lastId) {
					case R.id.programInfoTab:
						setProgramInfoView(currentData);
						break;
					case R.id.oneLineCommentTab:
						break;
					case R.id.programPastEpTab:
						break;
					default:
						break;
					}
				} catch (Exception e) {
					BaseLog.e(e);
				}
			}
		}else{
			mCurrentData = currentData;
			mCurrentEpisode = null;
		}
	}

	@Override
	public void onFailUpdateChannel() {
		super.onFailUpdateChannel();
		if (mCurrentData instanceof ChannelItem) {
			setNextUpdate((ChannelItem) mCurrentData);
		}
	}

	@Override
	public void onUpdatePlaylist(Playlist list, PlayerData currentData) {
		if(isResumed()){
			try {
				updateView(currentData);
				updateInfoFragments(list, currentData);

				updatePlayListView(list);

				if (currentData instanceof ChannelItem) {
					setNextUpdate((ChannelItem) currentData);
				}

				if (currentData.isVideo()) {
					setMedia();
				} else if (currentData instanceof ChannelItem) {
					ChannelItem ci = (ChannelItem) currentData;
					if(ci.isBoraEnabled()){
						setMedia();
					}
					else {
						setAudio();
					}
				}
				else {
					setAudio();
				}

				mCurrentData = currentData;

				switch (lastId) {
				case R.id.programInfoTab:
					setProgramInfoView(currentData);
					break;
				case R.id.oneLineCommentTab:
					break;
				case R.id.programPastEpTab:
					break;

				default:
					break;
				}
			} catch (Exception e) {
				BaseLog.e(e);
			}
			mCurrentPlaylist = list;
		}else{
			mCurrentPlaylist = list;
			mCurrentData = currentData;
			mCurrentEpisode = null;
		}
	}

	private void updatePlayListView(Playlist list) {
		try {
			showPlayList();

			if (list != null && list.getList() != null) {
				mPlayListAdapter.setItems((List<Episode>) list.getList());
				mPlayListAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	private void setNextUpdate(ChannelItem item) {

		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();

		int startTime = ae.getAndroid_player_refresh_start_time();
		int durationTime = ae.getAndroid_player_refresh_duration_time();

		// With both settings zero no refresh is scheduled at all, and any pending message 0 is
		// left as it is.
		if (startTime != 0 || durationTime != 0) {
			long nextUpdateTime = Long.MAX_VALUE;
			Episode e = item.getCurrentEpisode();

			String regExp = "yyyyMMddHHmm";

			if (e != null) {
				String eDate = e.getProgrammingDate();
				String eTime = e.getServiceEndTime();

				// The parse pattern needs eight date digits plus at least four time digits,
				// "yyyyMMdd" followed by "HHmm". Shorter values are skipped and the fallback delay
				// is used.
				if (eTime != null && eDate != null && eDate.length() >= 8 && eTime.length() >= 4) {

					eDate = eDate.substring(0, 8);

					Calendar c = KCalendarGetter.parseText(regExp, eDate + eTime);
					if (c != null) {
						long episodeEndMill = c.getTimeInMillis();
						if (episodeEndMill < nextUpdateTime) {
							nextUpdateTime = episodeEndMill;
						}
					}
				}
			}

			if (nextUpdateTime < Long.MAX_VALUE) {
				mHandler.removeMessages(0);
				// Delay is startTime seconds after the episode's end plus a random 0 to
				// durationTime seconds of jitter. Example: startTime 60, durationTime 120, end 10
				// minutes away gives 60000 + 600000 + [0, 120000) ms.
				long dt = (startTime * 1000) + nextUpdateTime + (int) (durationTime * 1000 * Math.random()) - System.currentTimeMillis();
				// An end time already far enough in the past yields a non-positive delay, so the
				// refresh falls back to five minutes.
				if (dt <= 0) {
					// 이미 시간이 지난 경우
					dt = 300000L;
				}
				mHandler.sendEmptyMessageDelayed(0, dt);
			} else {
				mHandler.removeMessages(0);
				long dt = 300000L;
				mHandler.sendEmptyMessageDelayed(0, dt);
			}
		}
	}

	private void setMedia() throws BaseFragment.NotAttachedException {
		View mediaView = mPlayer.getMediaView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	private void setAudio() throws BaseFragment.NotAttachedException {
		View mediaView = mPlayer.getAudioView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	private void updateView(PlayerData item) {

		if (item != null) {
			PlayerData ci = item;
			mControllerView.setPlayerData(ci);
		}

		try {
			TextView reviewTitle = (TextView) getView().findViewById(R.id.reviewTitle);
			int resId;

			// A null item reaches here and throws; the catch swallows it, leaving the title
			// unchanged.
			if (item.isVideo()) {
				resId = R.drawable.tit_icon_replay;
			} else {
				resId = R.drawable.tit_icon_relistening;
			}

			reviewTitle.setText(item.isVideo() ? getString(R.string.main_str7) : getString(R.string.main_str8));
			reviewTitle.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		} catch (Exception e) {
		}

	}

	/**
	 * Rebuilds the info tabs and starts a fresh info download only when checkUpdate reports a
	 * change.
	 */
	private void updateInfoFragments(Playlist list, PlayerData data) {

		try {
			boolean check = checkUpdate(list, data);
			if (check) {

				mCurrentPlaylist = null;
				mCurrentEpisode = null;
				mLastPrograms = null;
				// Any in-flight episode info download is cancelled before a new one starts for the
				// new data.
				if (infoTask != null) {
					infoTask.cancel(true);
					infoTask = null;
				}

				if (mControllerView != null)
					mControllerView.setCurrentEpisode(null);


				if (data instanceof HotClipItem) {
					hotinfoTask = new DownloadHotclipTask();
					// From Honeycomb on, execute() runs tasks one at a time, so the thread pool
					// executor is used to keep this download from waiting behind other tasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						hotinfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { ((HotClipItem) data).getShortclip_id() });
					} else {
						hotinfoTask.execute(new String[] { ((HotClipItem) data).getShortclip_id() });
					}
				} else {
					infoTask = new DownloadEpisodeInfoTask(data);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						infoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						infoTask.execute();
					}
				}


				removeAllTab();

				if (data instanceof HotClipItem) {
					// Hot clips show the hot clip group layout; all other data hides both
					// containers.
					allContainer.setVisibility(View.GONE);
					hotClipGroupLayout.setVisibility(View.VISIBLE);
					addTab("program_info",getString(R.string.main_str9), R.id.programInfoTab, R.drawable.img_live_tabicon01);
					String pastEpText = getString(R.string.program_info_header_theme_clip);
					int pastEpIconRes = R.drawable.img_live_tabicon03;

					HotClipItem hi = (HotClipItem) data;
					HotClipItemImpl impl = (HotClipItemImpl)data;

					tmpTitle = hi.getTitle();
					addTab("program_past_ep", pastEpText, R.id.programPastEpTab, pastEpIconRes);
				}else{
					allContainer.setVisibility(View.GONE);
					hotClipGroupLayout.setVisibility(View.GONE);
					addTab("program_info",getString(R.string.main_str9), R.id.programInfoTab, R.drawable.img_live_tabicon01);

					String pastEpText;
					int pastEpIconRes;
					if (data != null && data.isVideo()) {
						Episode ep = data.getCurrentEpisode();
						if (ep != null && ep.getGroupCode() != null) {
							if (ep.getGroupCode().equals("I0000-0561")) {
								pastEpText = getString(R.string.program_info_header_live_web_section);
							} else if (ep.getGroupCode().equals("I0000-0961")) {
								pastEpText = getString(R.string.program_info_header_live_yettie_section);
							} else {
								pastEpText = getString(R.string.program_info_header_live_tv_section);
							}
						} else {
							pastEpText = getString(R.string.program_info_header_live_tv_section);
						}
						pastEpIconRes = R.drawable.img_live_tabicon03;
					} else {
						pastEpText = getString(R.string.program_info_header_live_radio_section);
						pastEpIconRes = R.drawable.img_live_tabicon04;
					}

					addTab("program_past_ep", pastEpText, R.id.programPastEpTab, pastEpIconRes);
				}

				int checkedId = R.id.programInfoTab;
				final int postCheckId;
				
				// FromSns is static and consumed here once, so the comment tab is preselected only
				// on the first rebuild after it was set.
				if(FromSns){
					FromSns = false;
					checkedId=R.id.oneLineCommentTab;
					oneLineTitle = getString(R.string.main_str10);
				}else{
					oneLineTitle = getString(R.string.main_str11);
				
				}
				addTab("program_one_line", oneLineTitle, R.id.oneLineCommentTab, R.drawable.img_live_tabicon02);
				postCheckId = checkedId;
				// changeTab is posted so it runs on a later message-loop turn, after the tabs
				// added above are in place.
				new Handler().post(new Runnable() {

					@Override
					public void run() {

						changeTab(postCheckId, false);
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseLog.e(e);
		}
	}

	DragAndDropListView reviewAllView;

	PlayListAdapter mPlayListAdapter;

	RadioGroup reviewTab;
	String oneLineTitle;
	String tmpTitle;

	private EpisodeList mLastPrograms;

}
