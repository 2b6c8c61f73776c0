package kr.co.branetor.kplayer.tab;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.hotclip.HotClipFragment;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.CustomRadioButton;
import kr.co.branetor.kplayer.view.DefaultHorizontalRefreshView;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.LandProgramInfoRefreshView;
import kr.co.branetor.kplayer.view.ReloadingHorizontalPagingview;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, MyKAddDialogFragment.OnAddListener,
SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback, HotClipConst, AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener{

	interface AsyncResponse {
		void likeFinished(String output);
	}

	public static final String TAG = "MainPlayer";
	public static final int MESSAGE_UPDATE_CHANNEL = 0;
	public static final int MESSAGE_UPDATE_LIVE_PROGRESS = 10;
	public static final int MESSAGE_UPDATE_ON_DEMAND_PROGRESS = 20;
	public static boolean FromSns = false;
	public boolean top20;
	public static MainPlayerFragment fragment;

	PlayerService.PlayerBinder mPlayer;

	IMediaControllerView mControllerView;

	private FrameLayout playerLayout;
	AudioManager am;
	View playListContainer;
	LinearLayout mainScrollView;

	private RadioGroup tab;

	DragAndDropListView zzimListView;
	ZzimAdapter bestZzimAdapter;
	DragAndDropListView reviewAllView;
	ReviewAdapter mReviewAdapter;
	View bestZzimContainer;

	RadioGroup reviewTab;

	EpisodeList mReviewData;

	Episode mCurrentEpisode;
	PlayerData mCurrentData;
	Playlist mCurrentPlaylist;

	private View mZzimEmptyView;
	private View mReviewEmptyView;
	private View mLastEmptyView;
	private View mLastProgrmView;
	private View mProgramInfoView;
	View landProgramInfoContainer;
	ReloadingHorizontalPagingview landProgramInfoList;
	LandLastProgramAdapter mLandLastProgramAdapter;
	LastProgramAdapter mLastProgramAdapter;
	private EpisodeList mLastPrograms;
	DownloadLastEpisodeListTask mDownloadLastEpisodeTask;

	int mCurStatus;
	private KProgressDialog mProgress;

	private FrameLayout themeClipContainer;
	private RelativeLayout allContainer;
	
	private RelativeLayout hotClipGroupLayout;
	LinearLayout topInfoLayout;
	LinearLayout hotClipInfoLayout;
	LinearLayout programInfoContainer;
	private View landOneLineContainer;
	private TextView hotclipButton;
	GetEpisodeTask reviewTask;
	DownloadEpisodeInfoTask infoTask;
	DownloadHotclipTask hotinfoTask;
	GetClipGenreList clipGenreList;
	SendLikeTask sendLikeTask;
	String genreId;
	
	protected int reviewCheckedId;

	private int mOrientation;
	private float mRatio;

	DragAndDropListView lastProgramListView;
	
	PlayListAdapter mPlayListAdapter;

	OneLineCommentFragment oneLineFrag;
	OneLineCommentFragment oneLineInLand;

	private boolean loginSuccess;
	private String mSnsName;
	String tmpTitle;

	int pageCount;
	private int lastId = -1;
	private int landPageCount = 1;

	boolean isLikeCheckd = false;
	boolean afterResumeStart = false;
	boolean isVideoAd = false;

	Channels mChannels;

	/**
	 * Both progress messages reschedule themselves only while the current data still has the
	 * matching type. Switching to another kind of item ends that loop on its next tick.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_CHANNEL:
				try {
					updateChannelInfomation(true);
				} catch (NotAttachedException e) {
				}
				break;
				
			case MESSAGE_UPDATE_LIVE_PROGRESS:
				updateLiveProgress();
				if(mCurrentData instanceof ChannelItem){
					// Live progress refreshes every 1000*60 = 60000 ms, once a minute.
					sendEmptyMessageDelayed(MESSAGE_UPDATE_LIVE_PROGRESS, 1000*60);
				}
				break;
				
			case MESSAGE_UPDATE_ON_DEMAND_PROGRESS:
				updateOnDemandProgress();
				// On-demand progress refreshes every second for episodes, zzim items and hot
				// clips. Channel items never keep this loop running.
				if(mCurrentData instanceof Episode || mCurrentData instanceof ZzimItem || mCurrentData instanceof HotClipItem){
					sendEmptyMessageDelayed(MESSAGE_UPDATE_ON_DEMAND_PROGRESS, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	DepthControl mDepth;

	private boolean isProgramFragment;
	private boolean isAddToBackStack;

	private int subtitlePosition = 0;

	boolean fromLastPos = true;

	private boolean isEpisodeClip = false;

	String oneLineTitle;

	// Updates the like count of the playing hot clip once a like request returns
	AsyncResponse ar = new AsyncResponse() {
		@Override
		public void likeFinished(String output) {
			// Only hot clips take the returned count, and an empty reply leaves the shown count
			// unchanged.
			if(mCurrentData instanceof HotClipItem && !output.isEmpty()){
				if(mCurrentEpisode != null && mCurrentEpisode.getLike_count() != null){
					mCurrentEpisode.setCurrnetLikeCount(output);
				}
				((HotClipItemImpl) mCurrentData).like_count = output;
				setHotClipProgramInfoView(mCurrentData);
			}
		}
	};

	public boolean isProgramFragment() {
		return isProgramFragment;
	}

	public void setProgramFragment(boolean isProgramFragment) {
		this.isProgramFragment = isProgramFragment;
	}

	public void setAddToBackStack(boolean backstack){
		this.isAddToBackStack = backstack;
	}

	public boolean isAddToBackStack(){
		return this.isAddToBackStack;
	}

	/**
	 * Reuses the fragment already registered under TAG, so a second call returns the same
	 * instance. The back stack flag is overwritten on every call.
	 */
	public static MainPlayerFragment getInstance(FragmentManager fm, boolean isAddToBackStack) {
		MainPlayerFragment frag =  (MainPlayerFragment) fm.findFragmentByTag(TAG);
		if(frag == null){
			frag = new MainPlayerFragment();
		}

		frag.isAddToBackStack = isAddToBackStack;

		return frag;
	}

	AppEnvironment ae ;

	/**
	 * Background rules: video pauses. Audio stops only when "bg_play" is off, which defaults to
	 * on. A live audio channel with bora enabled has bora switched off and is stopped. Errors,
	 * including an unbound player, are only logged.
	 */
	@Override
	public void onPause() {
		super.onPause();
		afterResumeStart = false;
		try{
			if(!isVideoAd){
				if(mCurrentData!=null){
					if(mCurrentData.isVideo()){
						mPlayer.pause();
					}else if (!getSetting().getBoolean("bg_play", true)) {
						mPlayer.stop();
					}else if(mCurrentData instanceof ChannelItem && !mCurrentData.isVideo()){

						if(((ChannelItem)mCurrentData).hasBora() && ((ChannelItem)mCurrentData).isBoraEnabled()){

							((ChannelItem)mCurrentData).setBoraEnable(false);
							mPlayer.stop();
						}
					}
				}
			}else{
				afterResumeStart = true;
				mControllerView.completeVideoAd();
				mPlayer.stop();
			}
		} catch(Exception e){
			BaseLog.e(e);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			if(mCurrentData!=null && mCurrentData.isVideo()){
				mPlayer.stop();
				mPlayer.destoryMediaCtrl();
			}
		} catch(Exception e){
			BaseLog.e(e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try{
			if(mCurrentData!=null){
				if(mCurrentData.isVideo()){
					mPlayer.resetChannelData();

				}else if (!getSetting().getBoolean("bg_play", true)) {
					mPlayer.resetChannelData();
				}else if(mCurrentData instanceof ChannelItem && !mCurrentData.isVideo()){

					if(((ChannelItem)mCurrentData).hasBora() && ((ChannelItem)mCurrentData).isBoraEnabled()){

						((ChannelItem)mCurrentData).setBoraEnable(false);
						mPlayer.resetChannelData();
					}
				}
			}

			// The player is released only for video with background play disabled.
			if (mCurrentData != null && mCurrentData.isVideo() && !getSetting().getBoolean("bg_play", true)) {
				mPlayer.stop();
				mPlayer.release();
			}
			// Resets the pre-roll ad position and clicked flag, so the next player instance starts
			// its ad sequence fresh.
			Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
			Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
		}catch(Exception e){

		}

		// Clears the static reference so it does not outlive the destroyed fragment.
		fragment = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ae = AppEnvironmentFactory.getDefaultEnvironment();
		mDepth = ae.getDepthControl();

		// The static reference points at whichever instance created its view most recently.
		fragment = this;
		View v = inflater.inflate(R.layout.frag_main_player,container, false);

		// Channels are taken from the activity only once. If the fragment is not attached,
		// mChannels stays null.
		if(mChannels==null){
			try {
				mChannels = getMainActivity().mChannels;
			} catch (NotAttachedException e) {
			}
		}

		try {
			am = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

		initCommonView(v);

		return v;
	}

	/**
	 * All setup runs in one try block. An exception at any step skips every later step and leaves
	 * those fields null.
	 */
	private void initCommonView(View v) {
		try{
			AudioManager am = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);

			int currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			allContainer = (RelativeLayout) v.findViewById(R.id.reviewAllContainer);
			allContainer.setVisibility(View.GONE);

			hotClipGroupLayout = (RelativeLayout)v.findViewById(R.id.hotClipGroupLayout);

			themeClipContainer = (FrameLayout) v.findViewById(R.id.themeCilpContainer);

			mControllerView = createControllerview();

			mControllerView.setReviewHorizontal(mDepth.isReviewHorizontal());

			mLastProgramAdapter = new LastProgramAdapter();

			landProgramInfoContainer = mControllerView.findViewById(R.id.land_program_info_container);
			mLandLastProgramAdapter = new LandLastProgramAdapter();
			landProgramInfoList = (ReloadingHorizontalPagingview) mControllerView.findViewById(R.id.landProgramInfoList);
			landProgramInfoList.setRequestVisibleNumber(5);
			landProgramInfoList.setAdapter(mLandLastProgramAdapter);
			landProgramInfoList.setRefreshView(new LandProgramInfoRefreshView(getBaseActivity()));
			landProgramInfoList.setMoreView(new DefaultMoreView(getBaseActivity()));
			landProgramInfoList.setOnItemClickListener(this);
			// Refresh restarts paging at 1 and clears the list, and more advances the page.
			// Channels page through clips and hot clips page through genres. Anything else calls
			// executeTask with 0 for refresh and 1 for more.
			landProgramInfoList.setOnReloadingListener(new ReloadingHorizontalPagingview.OnReloadingListener() {

				@Override
				public void onRefresh() {
					if(mCurrentData instanceof ChannelItem){
						pageCount = 1;
						mLandLastProgramAdapter.removeAllItem();
						new GetClipList().execute();
					}else if(mCurrentData instanceof HotClipItem){
						landPageCount = 1;
						mLandLastProgramAdapter.removeAllItem();
						executeGenreTask(0, mCurrentData);
					}
					else{
						executeTask(0, mCurrentData);
					}
				}

				@Override
				public void onMore() {
					if(mCurrentData instanceof ChannelItem){
						pageCount++;
						new GetClipList().execute();
					}else if(mCurrentData instanceof HotClipItem){
						landPageCount++;
						executeGenreTask(1, mCurrentData);
					}else{
						executeTask(1, mCurrentData);
					}
				}
			});
			// Runs before any item is set. With mCurrentData null, neither instanceof matches and
			// the executeTask branch is taken.
			landProgramInfoList.performRefresh();

			// The lock box is checked whenever a fixed orientation was saved. The default
			// SCREEN_ORIENTATION_SENSOR means unlocked.
			int ori = getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if(ori!=ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				mControllerView.getLockOrientation().setChecked(true);
			}else{
				mControllerView.getLockOrientation().setChecked(false);
			}

			mControllerView.setStatus(mCurStatus);
			mControllerView.setVolume(maxVol, currVol);
			mControllerView.setOnControllerActionListener(this);
			// Uses the orientation stored by setOrientation, even when it arrived before the view
			// existed.
			mControllerView.setOrientation(mOrientation);

			mainScrollView = (LinearLayout) v.findViewById(R.id.main_scrollView);
			playerLayout = (FrameLayout) v.findViewById(R.id.playerLayout);
			playerLayout.addView((View) mControllerView);

			mZzimEmptyView = v.findViewById(R.id.zzim_empty_layout);
			mReviewEmptyView = v.findViewById(R.id.review_empty_layout);

			((TextView)mZzimEmptyView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_zzim);

			tab = (RadioGroup) v.findViewById(R.id.tab);
			tab.setOnCheckedChangeListener(this);

			topInfoLayout = (LinearLayout)v.findViewById(R.id.topInfoLayout);
			hotClipInfoLayout = (LinearLayout)v.findViewById(R.id.hotClipInfoLayout);
			
			float brightness = getBrightness();			
			int max = mControllerView.getBrightnessControl().getMax();		    
		    // Brightness is scaled as a fraction of the control's range. For example, max 100 and
		    // brightness 0.5 give progress 50.
		    mControllerView.getBrightnessControl().setProgress((int)(max*brightness));

			v.findViewById(R.id.oneLineClose).setOnClickListener(this);

			reviewTab = (RadioGroup) v.findViewById(R.id.reviewTab);
			reviewTab.setVisibility(View.GONE);
			reviewTab.setOnCheckedChangeListener(this);

			landOneLineContainer = v.findViewById(R.id.landOneLineContainer);
			landOneLineContainer.setOnClickListener(this);

			programInfoContainer = (LinearLayout) v.findViewById(R.id.programInfoContainer);
			bestZzimContainer = v.findViewById(R.id.bestZzimContainer);
			zzimListView = (DragAndDropListView) v.findViewById(R.id.bestZzimView);

			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			DepthControl dc = ae.getDepthControl();

			// The zzim list exists only when the depth control enables it. Otherwise both the list
			// and its container are hidden.
			if (dc.isReviewZzim()) {
				bestZzimAdapter = new ZzimAdapter(getBaseActivity());
				zzimListView.setAdapter(bestZzimAdapter);
				zzimListView.setOnItemClickListener(this);
				zzimListView.setRefreshView(new DefaultHorizontalRefreshView(getBaseActivity()));
				zzimListView.setMoreEnable(false);
				zzimListView.setOnReloadingListener(new DragAndDropListView.OnReloadingListener() {

					@Override
					public void onRefresh() {
						downloadZzim();
					}

					@Override
					public void onMore() {
					}
				});

				zzimListView.performRefresh();
			}else{
				zzimListView.setVisibility(View.GONE);
				bestZzimContainer.setVisibility(View.GONE);
			}

			if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}

			v.findViewById(R.id.rightMenuButton).setOnClickListener(this);			
			v.findViewById(R.id.menuBack).setOnClickListener(this);

			playListContainer = v.findViewById(R.id.playListContainer);
			
			mPlayListAdapter = new PlayListAdapter(getBaseActivity());

			reviewAllView = (DragAndDropListView) v.findViewById(R.id.reviewAllView);
			reviewAllView.setOnItemClickListener(this);
			mReviewAdapter = new ReviewAdapter();
			reviewAllView.setRefreshView(new DefaultHorizontalRefreshView(getBaseActivity()));
			reviewAllView.setMoreView(new DefaultMoreView(getBaseActivity()));
			reviewAllView.setMoreEnable(true);
			reviewAllView.setAdapter(mReviewAdapter);

			reviewAllView.setOnReloadingListener(new DragAndDropListView.OnReloadingListener() {
				@Override
				public void onRefresh() {
					// A null id requests the first page of the checked review tab.
					getReviewEpisodeList(null, reviewCheckedId);
				}

				@Override
				public void onMore() {
					if(mReviewData != null){
						List<Episode> list = (List<Episode>) mReviewData.getList();

						// The id of the last loaded episode is the paging cursor. With no data,
						// resetMore ends the loading state instead of requesting.
						if(list != null && list.size() > 0){
							getReviewEpisodeList(list.get(list.size()-1).getId(), reviewCheckedId);
						}else{
							reviewAllView.resetMore();
						}
					}else{
						reviewAllView.resetMore();
					}
				}
			});
		}catch(Exception be){
			BaseLog.e(be);
			be.printStackTrace();
		}
	}

	protected KMediaControllerView createControllerview() throws NotAttachedException {
		return new KMediaControllerView(getBaseActivity());
	}

	/**
	 * The landscape one-line comment container is always hidden on an orientation change.
	 */
	private void changeLayoutByOrientation() {
		if(landOneLineContainer != null){
			landOneLineContainer.setVisibility(View.GONE);
		}

		if(isAdded() && mControllerView!=null){
			try {
				// The controller is told about multi-window mode only while the fragment is added.
				mControllerView.setOrientationAndMultiWindow(mOrientation, isMultiWindow());
			} catch (NotAttachedException e) {
				e.printStackTrace();
			}
		}

		if(playerLayout!=null){
			resetPlayerLayoutParams(playerLayout, mOrientation);
		}

		updateMenuBackButton();
		
		// This local deliberately shadows the static field. The hot clip child only learns the new
		// orientation if it is present.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.hotCilpContainer);
		if (fragment != null && fragment instanceof HotClipFragment) {
			((HotClipFragment)fragment).setOrientation(mOrientation);
		}
	}

	/**
	 * The cast requires the player's parent to be a RelativeLayout. Portrait outside multi-window
	 * wraps the height and hides the menu button. Landscape or multi-window fills the parent and
	 * shows it.
	 */
	private void resetPlayerLayoutParams(View player, int orientation) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
		try {
			if(!isLand(orientation) && !isMultiWindow()){
					params.width = LayoutParams.MATCH_PARENT;
					params.height = LayoutParams.WRAP_CONTENT;
					player.setLayoutParams(params);
					mControllerView.findViewById(R.id.menuButton).setVisibility(View.GONE);
			}else{
					params.width = LayoutParams.MATCH_PARENT;
					params.height = LayoutParams.MATCH_PARENT;

					player.setLayoutParams(params);
					mControllerView.findViewById(R.id.menuButton).setVisibility(View.VISIBLE);
			}
		} catch (NotAttachedException e) {
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		mOrientation = orientation;
		// When not resumed, only the orientation is stored. The layout is not changed here.
		if(isResumed() ){
			changeLayoutByOrientation();
		}
	}

	public void addTab(String tag, String name,  int id, int icon) throws NotAttachedException{
		CustomRadioButton rb = (CustomRadioButton) View.inflate(getBaseActivity(), R.layout.tab_indicator, null);
		rb.setId(id);
		rb.setTag(tag);
		rb.setText(name);
		rb.setRadioIcon(icon);

		// Width 0 with weight 1 gives every tab an equal share of the group.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f);

		// Every tab after the first gets a 1 px left gap as a separator.
		if(tab.getChildCount()>0){
			params.leftMargin = 1;
		}

		tab.addView(rb, params);
	}
}
