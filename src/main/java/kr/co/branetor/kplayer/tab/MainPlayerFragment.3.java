package kr.co.branetor.kplayer.tab;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.hotclip.HotClipFragment;
import kr.co.branetor.kplayer.hotclip.HotClipTCodeDetailFragment;
import kr.co.branetor.kplayer.hotclip.HotClipTabReviewFragment;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.IProgressBar;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback, HotClipConst,
		AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener {

	private int mOrientation;
	
	LinearLayout mainScrollView,topInfoLayout,programInfoContainer,hotClipInfoLayout;
	private FrameLayout themeClipContainer;

    private RelativeLayout hotClipGroupLayout;
	/* 다시보기 화면 */
	LandLastProgramAdapter mLandLastProgramAdapter;
	LastProgramAdapter mLastProgramAdapter;
	ZzimAdapter bestZzimAdapter; //베스트 짐 어탭터
	ReviewAdapter mReviewAdapter;
	PlayListAdapter mPlayListAdapter;

	private boolean isProgramFragment;

	IMediaControllerView mControllerView;
	PlayerService.PlayerBinder mPlayer;
	AudioManager am;
	Episode mCurrentEpisode;
	PlayerData mCurrentData;
	OneLineCommentFragment oneLineFrag;

	private View mLastProgrmView;
	private View mProgramInfoView;

	@Override
	public Looper getLooper() {
		// This returns null when the fragment is not attached to an activity.
		Looper looper=null;
		try {
			looper = getBaseActivity().getMainLooper();
		} catch (BaseFragment.NotAttachedException e) {
		}
		return looper;
	}

	@Override
	public void reserveService(PlayerService.PlayerBinder binder) {
		// A null binder leaves the previous binder in place.
		if (binder != null) {
			mPlayer = (PlayerService.PlayerBinder) binder;
		}
	}

	private boolean checkUpdate(Playlist pl, PlayerData data) {
		// An update is needed when there is no previous data, when the data or its episode
		// differs, when either episode is null, or when the tab group was emptied.
		return mCurrentData == null 
				|| !(mCurrentData.equals(data)) 
				|| (mCurrentData.getCurrentEpisode() == null || data.getCurrentEpisode() == null || !(mCurrentData.getCurrentEpisode().equals(data.getCurrentEpisode())))
				|| tab.getChildCount() == 0;
	}

	@Override
	public void onFFClick(View view) {
		ff();
	}

	@Override
	public void onRWClick(View view) {
		rw();
	}

	@Override
	public void onStopClick(View view) {
		stop();
	}

	@Override
	public void onVolumeControl(IProgressBar progressBar, int progress) {
		setVolume(progress, true );
	}

	@Override
	public void onBrightnessControl(IProgressBar progress, int percent) {
		// The bar runs from 0 to max, so the value is shifted to 1..max+1 and divided by max+1.
		// With max 100, 0 gives 1/101 ≈ 0.01 and 100 gives 1.0, so the result is never 0, which
		// setBrightness would ignore.
		percent += 1;
		try {
			setBrightness((float) percent / (float) (progress.getMax() + 1));
		} catch (BaseFragment.NotAttachedException e) {
		}
	}

	private boolean isLand() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void setBrightness(float brightness) throws BaseFragment.NotAttachedException {
		// Zero or negative values are dropped, because a negative screenBrightness makes the
		// window follow the system setting again.
		if (brightness <= 0.0F)
			return;
		WindowManager.LayoutParams params = getBaseActivity()
				.getWindow().getAttributes();
		params.screenBrightness = brightness;
		getBaseActivity().getWindow().setAttributes(params);
	}

	private float getBrightness() throws BaseFragment.NotAttachedException {
		WindowManager.LayoutParams params = getBaseActivity()
				.getWindow().getAttributes();
		// A negative window value means the window follows the system setting. The 0..255 system
		// value is converted and written back, so 128 becomes about 0.50 and later reads skip this
		// branch. If the setting is missing, -1 gives a negative value, which is returned
		// unchanged in effect.
		if (params.screenBrightness < 0.0F) {
			int systemBrightness = Settings.System.getInt(getBaseActivity()
					.getContentResolver(), "screen_brightness", -1);
			params.screenBrightness = (systemBrightness / 255.0F);
			getBaseActivity().getWindow().setAttributes(params);
		}
		return params.screenBrightness;
	}

	public void setVolume(int parm) {
		try {
			// Any failure while setting the volume is logged and not rethrown.
			setVolume(parm, false);
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}
	private void setVolume(int volume, boolean fromSeekBar) {
		int max = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Values outside 0..max are ignored, so volumeUp at max and volumeDown at 0 do nothing.
		if (volume > max)
			return;
		if (volume < 0)
			return;
			
		// With the on-screen audio control showing, the change is made with no flags. Otherwise
		// the system plays a sound and vibrates as feedback.
		if(mControllerView.getAudioControl().getVisibility() == View.VISIBLE)
			am.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					volume, 0);
		else
			am.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					volume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
		// A change that came from the seek bar is not pushed back to it, since the bar already
		// shows that value.
		if ( fromSeekBar == false )
			mControllerView.setVolume(volume);
	}

	public int getVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void volumeUp() {
		// Hardware volume keys change nothing while the fragment is not resumed.
		if (isResumed() == false)
			return;
		int curVol = getVolume();
		setVolume(curVol + 1);
	}

	public void volumeDown() {
		if (isResumed() == false)
			return;
		int curVol = getVolume();
		setVolume(curVol - 1);
	}

	@Override
	public void onSeekTo(IProgressBar progress, int p) {
		Log.d("test", "progress = " + p);
		mPlayer.seekTo(p);
		// Hot clip progress is redrawn right away after a seek.
		if (mCurrentData instanceof HotClipItem) {
			this.updateOnDemandProgress();
		}
	}

	@Override
	public void onPlayerSingleTab() {

	}
	@Override
	public void onPlayerDoubleTab(){
		try {
			expandAndShrink();
		} catch (Exception e) {
		}
	}

	@Override
	public void onLockOrientationCheckedChanged(Checkable v,
			boolean orientationLock) {
		try {
			// Locking keeps whichever orientation is current. Unlocking stores sensor mode.
			if (orientationLock) {
				if (isLand()) {
					getSetting().input("orientation",
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					getSetting().input("orientation",
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			else
				getSetting().input("orientation",
						ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			// This runs after the new value has been written to the settings.
			getBaseActivity().returnDefaultOrientation();
		} catch (BaseFragment.NotAttachedException e) {
		}
	}

	@Override
	public void onBoraButtonCheckedChanged(CheckableImageButton v,
			boolean boraEnable) {
		try {
			// The current data is assumed to be a channel item whenever this button is used.
			ChannelItem ci = (ChannelItem) mPlayer.getCurrentData();
			// With nothing playing, the button is set back to its previous state.
			if (ci == null)
				v.setChecked(boraEnable == false);
			else {
				ci.setBoraEnable(boraEnable);
				// Playback is stopped and started again so the changed setting takes effect on the
				// stream.
				mPlayer.setData(ci);
				mPlayer.stop();
				mPlayer.start();
			}
		} catch (PlayerService.Player3GException e) {
			// Restarting can fail when mobile data playback is disabled, so the user is asked to
			// enable it.
			showNeed3GEnablePopUp();
		}
	}

	private void removeAllTab() {
		tab.removeAllViews();
	}

	private RadioGroup tab;

	private int lastId = -1;

    private void changeTab(int checkedId,boolean isCheckOtherRadioButton) {
        if(!isCheckOtherRadioButton){
            // Clearing the check first makes the group report a change even when checkedId is
            // already checked.
            tab.check(-1);
            tab.check(checkedId);
        }else{
			// Picking the same tab again does nothing until a different tab has been chosen.
			if(lastId != checkedId) {
					lastId = checkedId;
					switch (checkedId) {
						case R.id.oneLineCommentTab:
							try{
                                hotClipGroupLayout.setVisibility(View.GONE);
                                themeClipContainer.setVisibility(View.GONE);
								mainScrollView.setVisibility(View.GONE);
								programInfoContainer.setVisibility(View.GONE);
								FragmentManager fm4 = getChildFragmentManager();

								oneLineFrag = (OneLineCommentFragment) fm4.findFragmentByTag("one_line");
								// The fragment is looked up by its "one_line" tag first, so an
								// existing instance is reused instead of stacking a second one.
								if(oneLineFrag == null) {
									oneLineFrag = new OneLineCommentFragment();
									oneLineFrag.setEpisode(mCurrentEpisode);
									Bundle params = new Bundle();
									params.putSerializable("data", mCurrentData);
									params.putSerializable("episode", mCurrentEpisode);
									oneLineFrag.setArguments(params);

								}
								// The arguments are replaced only while the fragment is detached,
								// so it gets the current data and episode when it is added again.
								if (!oneLineFrag.isAdded()) {
									Bundle params = new Bundle();
									params.putSerializable("data", mCurrentData);
									params.putSerializable("episode", mCurrentEpisode);
									oneLineFrag.setArguments(params);
									FragmentTransaction ft = fm4.beginTransaction();
									ft.replace(R.id.verOneLineContainer, oneLineFrag, "one_line");
									ft.commit();
								}
							}catch (Exception e){
							}

							break;
						case R.id.programInfoTab:
							try {
								themeClipContainer.setVisibility(View.GONE);
								if (mCurrentData instanceof HotClipItem) {
                                    hotClipGroupLayout.setVisibility(View.VISIBLE);
									mainScrollView.setVisibility(View.GONE);
									mainScrollView.scrollTo(0, 0);
									FragmentManager fm2 = getChildFragmentManager();
									// Any one-line comment fragment is removed so that it does not
									// stay in place under the program info view.
									Fragment frag = fm2.findFragmentByTag("one_line");
									if (frag != null) {
										FragmentTransaction ft = fm2.beginTransaction();
										ft.remove(frag);
										ft.commit();
									}

									programInfoContainer.setVisibility(View.VISIBLE);
									setHotClipProgramInfoView(mCurrentData);
									FragmentTransaction ft = fm2.beginTransaction();
									HotClipItemImpl hotClipImle = (HotClipItemImpl) mCurrentData;
									fm2.beginTransaction();
									HotClipFragment hcf = new HotClipFragment();
									Bundle bundle = new Bundle();
									bundle.putBoolean("HOT_CLIP_ISSUB", true);
									// Hot clips load the related list through the default API,
									// keyed by this clip's id. Other data loads without an id.
									bundle.putBoolean("HOT_CLIP_DEFAULT_API", true);
									bundle.putString("HOT_CLIP_ID", hotClipImle.getShortclip_id());
									hcf.setArguments(bundle);
									ft.replace(R.id.hotCilpContainer, hcf);
									ft.commit();
								} else {
                                    hotClipGroupLayout.setVisibility(View.VISIBLE);
									mainScrollView.setVisibility(View.GONE);
									mainScrollView.scrollTo(0, 0);
									FragmentManager fm2 = getChildFragmentManager();
									Fragment frag = fm2.findFragmentByTag("one_line");
									if (frag != null) {
										FragmentTransaction ft = fm2.beginTransaction();
										ft.remove(frag);
										ft.commit();
									}
									programInfoContainer.setVisibility(View.VISIBLE);
									setHotClipProgramInfoView(mCurrentData);
									FragmentTransaction ft = fm2.beginTransaction();
									fm2.beginTransaction();
									HotClipFragment hcf = new HotClipFragment();
									Bundle bundle = new Bundle();
									bundle.putBoolean("HOT_CLIP_ISSUB", true);
									bundle.putBoolean("HOT_CLIP_DEFAULT_API", false);
									hcf.setArguments(bundle);
									ft.replace(R.id.hotCilpContainer, hcf);
									ft.commit();
								}

							} catch (Exception e) {

							}
							break;
						case R.id.programPastEpTab:
							try {
                                hotClipGroupLayout.setVisibility(View.GONE);
								if (mCurrentData instanceof HotClipItem) {
                                    themeClipContainer.setVisibility(View.VISIBLE);
									mainScrollView.setVisibility(View.GONE);
									mainScrollView.scrollTo(0, 0);
									FragmentManager fm2 = getChildFragmentManager();
									Fragment frag = fm2.findFragmentByTag("one_line");
									if (frag != null) {
										FragmentTransaction ft = fm2.beginTransaction();
										ft.remove(frag);
										ft.commit();
									}

									HotClipItem hi = (HotClipItem) mCurrentData;
									HotClipItemImpl hotClipImle = (HotClipItemImpl) mCurrentData;
									FragmentTransaction ft = fm2.beginTransaction();
									fm2.beginTransaction();

									// Inside a program screen, the tab shows reviews for the
									// clip's program and episode. Otherwise it shows a theme list.
									if (isProgramFragment) {
										HotClipTabReviewFragment hcf = new HotClipTabReviewFragment();

										HotClipItemImpl.HotClipEpisode hotClipEpisode = (HotClipItemImpl.HotClipEpisode) mCurrentEpisode;
										Bundle bundle = new Bundle();
										bundle.putString("HOT_CLIP_TITLE", ((HotClipItem) mCurrentData).getProgram_title());
										bundle.putString("HOT_CLIP_PROGRAM_SEQ", mCurrentEpisode.getEpisodeSequenceNumber());
										bundle.putString("HOT_CLIP_PROGRAM_CODE", hotClipImle.getProgram_code());
										bundle.putString("HOT_CLIP_EPISODE_CODE", hotClipEpisode.getE());
										bundle.putString("HOT_CLIP_ID", mCurrentEpisode.getId());

										hcf.setArguments(bundle);
										ft.replace(R.id.themeCilpContainer, hcf);
									} else {
										HotClipListImpl.ShortclipThemeCodes tCode = null;
										if (hi.getShortclip_theme_codes() != null && hi.getShortclip_theme_codes().size() > 0) {
											tCode = (HotClipListImpl.ShortclipThemeCodes) hi.getShortclip_theme_codes().get(0);
										}
										// The theme code stored on the item wins. The first code
										// in the clip's theme list comes next, and a plain hot
										// clip list is the last fallback.
										if (hotClipImle.tCode != null && !"".equals(hotClipImle.tCode)) {
											HotClipTCodeDetailFragment hcf = new HotClipTCodeDetailFragment();
											Bundle bundle = new Bundle();
											bundle.putString("HOT_CLIP_TITLE", hotClipImle.tTitle);
											bundle.putString("HOT_CLIP_T_CODE", hotClipImle.tCode);
											bundle.putString("HOT_CLIP_ID", mCurrentEpisode.getId());
											bundle.putBoolean("HOT_CLIP_ISSUB", true);
											hcf.setArguments(bundle);
											ft.replace(R.id.themeCilpContainer, hcf);

										} else if (tCode != null) {
											HotClipTCodeDetailFragment hcf = new HotClipTCodeDetailFragment();
											Bundle bundle = new Bundle();
											bundle.putString("HOT_CLIP_TITLE", tCode.getTheme_name());
											bundle.putString("HOT_CLIP_T_CODE", tCode.getTheme_code());
											bundle.putString("HOT_CLIP_ID", mCurrentEpisode.getId());
											bundle.putBoolean("HOT_CLIP_ISSUB", true);
											hcf.setArguments(bundle);
											ft.replace(R.id.themeCilpContainer, hcf);
										} else {
											HotClipFragment hcf = new HotClipFragment();
											Bundle bundle = new Bundle();
											bundle.putBoolean("HOT_CLIP_ISSUB", true);
											bundle.putBoolean("HOT_CLIP_DEFAULT_API", false);
											bundle.putString("HOT_CLIP_ID", mCurrentEpisode.getId());
											hcf.setArguments(bundle);
											ft.replace(R.id.hotCilpContainer, hcf);
										}
									}
									ft.commit();

									// Every list adapter is refreshed on this tab, not only the
									// one in view.
									mLandLastProgramAdapter.notifyDataSetChanged();
									mReviewAdapter.notifyDataSetChanged();
									mPlayListAdapter.notifyDataSetChanged();
									bestZzimAdapter.notifyDataSetChanged();

								} else {
                                    themeClipContainer.setVisibility(View.GONE);
									mainScrollView.setVisibility(View.VISIBLE);
									mainScrollView.scrollTo(0, 0);
									FragmentManager fm2 = getChildFragmentManager();
									Fragment frag = fm2.findFragmentByTag("one_line");
									if (frag != null) {
										FragmentTransaction ft = fm2.beginTransaction();
										ft.remove(frag);
										ft.commit();
									}
									programInfoContainer.setVisibility(View.VISIBLE);
									setLastProgramsView();
									mLastProgramAdapter.notifyDataSetChanged();
									mReviewAdapter.notifyDataSetChanged();
									mPlayListAdapter.notifyDataSetChanged();
									bestZzimAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {

							}


							}

						}
		}

	}
	private void setLastProgramsView(){
		try {
			// topInfoLayout is shared with the program info view, so it is cleared first and holds
			// only one of them. The view is reused and may come back null.
			topInfoLayout.removeAllViews();

			mLastProgrmView = getLastProgramInfo(mLastProgrmView, topInfoLayout,
					LayoutInflater
							.from(getBaseActivity()));

			if (mLastProgrmView != null) {

				topInfoLayout.addView(mLastProgrmView);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private void setHotClipProgramInfoView(PlayerData data){
		// Null data leaves the layout as it is.
		if(data!=null) {
			try {
				hotClipInfoLayout.removeAllViews();

				mProgramInfoView = getProgramInfoView(mProgramInfoView, hotClipInfoLayout,
						LayoutInflater
								.from(getBaseActivity()),data);

				if (mProgramInfoView != null) {
					hotClipInfoLayout.addView(mProgramInfoView);
				}
			} catch (Exception e) {
				BaseLog.e(e);
			}
		}
	}
	private void setProgramInfoView(PlayerData data){
		if(data!=null){
			try {
				topInfoLayout.removeAllViews();

				mProgramInfoView = getProgramInfoView(mProgramInfoView, topInfoLayout,
						LayoutInflater
								.from(getBaseActivity()),data);

				if (mProgramInfoView != null) {
					topInfoLayout.addView(mProgramInfoView);
				}
			} catch (Exception e) {
				BaseLog.e(e);
			}
		}
	}

}
