/*
 * Runs the player screen. It takes playback state from a bound PlayerService binder through
 * PlayerUpdateListener callbacks, mirrors it into a media controller view, and keeps the
 * information area under the player in step with the current PlayerData. A new current item (from
 * onUpdateData, onUpdatePlaylist or onResume) goes through updateInfoFragments, which starts one
 * background detail download and rebuilds the info, past-episode and one-line comment tabs; that
 * download ends in setEpisode, which redraws the info views. mCurrentData, mCurrentEpisode and the
 * loaded episode lists are shared by the adapters and the AsyncTasks, which read and replace them
 * on the UI thread when they post results. A Handler loop refreshes live or on-demand progress and
 * schedules channel refreshes around the end of the current broadcast, and ad callbacks are passed
 * to the controller on the UI thread; reserveService must hand over the binder first, because many
 * methods call mPlayer without a null check.
 */
package kr.co.branetor.kplayer.tab;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipProgramCheckItem;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.ISNSData;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.Person;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.SNSResultData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.dto.Zzim;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.hotclip.HotClipFragment;
import kr.co.branetor.kplayer.hotclip.HotClipProgramDetailFragment;
import kr.co.branetor.kplayer.hotclip.HotClipTCodeDetailFragment;
import kr.co.branetor.kplayer.hotclip.HotClipTabReviewFragment;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.CustomRadioButton;
import kr.co.branetor.kplayer.view.DefaultHorizontalRefreshView;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.LandProgramInfoRefreshView;
import kr.co.branetor.kplayer.view.ReloadingHorizontalPagingview;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.IProgressBar;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;
import kr.co.branetor.sns.SNSManager;
import kr.co.branetor.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the player tab fragment. It routes clicks, checkable toggles and tab changes to
 * the player binder, dialogs and main activity.
 * Connects player service and ad callbacks to the media controller view, and loads episode and hot
 * clip details for the current PlayerData.
 */
public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, MyKAddDialogFragment.OnAddListener,
SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback, HotClipConst, AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener{

	/**
	 * Also the FragmentManager tag that getInstance looks up, so only a fragment added under this
	 * tag is reused.
	 */
	public static final String TAG = "MainPlayer";
	/**
	 * Message codes for mHandler; each kind has its own value so that removeMessages cancels one
	 * kind without touching the others.
	 */
	public static final int MESSAGE_UPDATE_CHANNEL = 0;
	public static final int MESSAGE_UPDATE_LIVE_PROGRESS = 10;
	public static final int MESSAGE_UPDATE_ON_DEMAND_PROGRESS = 20;
	/**
	 * Set from outside the fragment. The next updateInfoFragments call that rebuilds the tabs
	 * reads it once, opens the one-line comment tab with a different title string, and clears it
	 * again.
	 */
	public static boolean FromSns = false;
	/**
	 * True when DownloadLastEpisodeListTask fell back to the top-20 list; its onPostExecute then
	 * picks the header title, the header icon and the past-episode tab label from it.
	 */
	public boolean top20;
	/**
	 * The instance whose view was created most recently: onCreateView sets it and onDestroy sets
	 * it back to null.
	 */
	public static MainPlayerFragment fragment;

	/**
	 * Binder received in reserveService. It stays null until then, and a null binder passed later
	 * leaves the previous one in place.
	 */
	PlayerService.PlayerBinder mPlayer;

	IMediaControllerView mControllerView;

	private FrameLayout playerLayout;
	AudioManager am;
	View playListContainer;
	LinearLayout mainScrollView;

	private RadioGroup tab;

	// 최애 찜
	DragAndDropListView zzimListView;
	// 최애 찜 어댑터
	ZzimAdapter bestZzimAdapter;
	/**
	 * Horizontal review list; its adapter reads mReviewData and its reload callbacks go through
	 * getReviewEpisodeList.
	 */
	DragAndDropListView reviewAllView;
	ReviewAdapter mReviewAdapter;
	View bestZzimContainer;

	RadioGroup reviewTab;

	/**
	 * Pages loaded for the review list. GetEpisodeTask replaces it on a first page and appends to
	 * its list on later pages, and ReviewAdapter reads it directly.
	 */
	EpisodeList mReviewData;

	/**
	 * 현재 에피소드 정보
	 */
	Episode mCurrentEpisode;
	/**
	 * Item the screen shows. Branches across the class dispatch on its runtime type (ChannelItem,
	 * Episode, Segment, ZzimItem or HotClipItem), so the order of the instanceof checks matters
	 * where one type extends another.
	 */
	PlayerData mCurrentData;
	/**
	 * Playlist from the last onUpdatePlaylist; it is stored even while the fragment is not
	 * resumed, and a tapped playlist row passes it back to the main activity.
	 */
	Playlist mCurrentPlaylist;

	// 찜 목록 없는경우
	private View mZzimEmptyView;
	private View mReviewEmptyView;
	private View mLastEmptyView;
	private View mLastProgrmView;
	private View mProgramInfoView;
	View landProgramInfoContainer;
	ReloadingHorizontalPagingview landProgramInfoList;
	/* 다시보기 화면 */
	/**
	 * 이전회차 리스트뷰 랜드에서만 쓰임.
	 */
	LandLastProgramAdapter mLandLastProgramAdapter;
	/**
	 * 이전회차 리스트뷰
	 */
	LastProgramAdapter mLastProgramAdapter;
	/**
	 * 이전회차 Data.
	 */
	private EpisodeList mLastPrograms;
	/**
	 * Only one past-episode download is kept: executeTask cancels this task before it starts the
	 * next one.
	 */
	DownloadLastEpisodeListTask mDownloadLastEpisodeTask;

	/**
	 * Last status from onUpdatePlayerStatus. The next call compares against it to detect a change
	 * into STATUS_STOP, and initCommonView passes it to a newly built controller.
	 */
	int mCurStatus;
	private KProgressDialog mProgress;

	private FrameLayout themeClipContainer;
	private RelativeLayout allContainer;
	
	private RelativeLayout hotClipGroupLayout;
	LinearLayout topInfoLayout;
	/**
	 * 핫 클립 프로그램 정보뷰 레이아웃
	 */
	LinearLayout hotClipInfoLayout;
	LinearLayout programInfoContainer;
	private View landOneLineContainer;
	private TextView hotclipButton;
	/**
	 * Review-list download; getReviewEpisodeList cancels the previous one, so the newest tab or
	 * page request is the one that runs.
	 */
	GetEpisodeTask reviewTask;
	/**
	 * Episode detail download started by updateInfoFragments. It is cancelled there when the item
	 * changes, and its own callbacks set it back to null.
	 */
	DownloadEpisodeInfoTask infoTask;
	/**
	 * Hot clip detail download, which takes the place of infoTask when the current item is a hot
	 * clip.
	 */
	DownloadHotclipTask hotinfoTask;
	/**
	 * Genre-list download for the landscape strip while a hot clip plays; executeGenreTask cancels
	 * the previous one.
	 */
	GetClipGenreList clipGenreList;
	SendLikeTask sendLikeTask;
	String genreId;
	
	/**
	 * Id of the selected review tab. GetEpisodeTask uses it to pick the list API, and the review
	 * list's own refresh callback reads it as well.
	 */
	protected int reviewCheckedId;

	/**
	 * Configuration orientation value from setOrientation; isLand compares it with
	 * ORIENTATION_LANDSCAPE.
	 */
	private int mOrientation;
	/**
	 * Last media aspect ratio; setMediaViewRatio compares against it so that
	 * onChangeMediaViewRatio runs only when the value changes.
	 */
	private float mRatio;

	DragAndDropListView lastProgramListView;
	
	PlayListAdapter mPlayListAdapter;

	OneLineCommentFragment oneLineFrag;
	/**
	 * 横の1行コメント
	 */
	OneLineCommentFragment oneLineInLand;

	/**
	 * Set by the SNS login flow in onLoginCheck and onLoginResult.
	 */
	private boolean loginSuccess;
	private String mSnsName;
	String tmpTitle;

	/**
	 * Page number for the play-best clip list shown in the landscape strip under live channels;
	 * refresh resets it to 1 and each request for more adds 1.
	 */
	int pageCount;
	/**
	 * Tab id that changeTab last acted on. -1 means none, so the first real tab check always runs
	 * its branch.
	 */
	private int lastId = -1;
	/**
	 * Page number sent to the genre list while a hot clip plays; it starts at 1 and is reset to 1
	 * on refresh.
	 */
	private int landPageCount = 1;

	/**
	 * Records that a like has been sent. When likes are limited, a second like then shows a toast
	 * instead of sending.
	 */
	boolean isLikeCheckd = false;
	/**
	 * Asks onResume to start playback. onPause sets it while a video ad is cut short, and
	 * onStartPlay sets it when playback starts while the fragment is not resumed.
	 */
	boolean afterResumeStart = false;
	/**
	 * True from startVideoAd until startVideo, which changes how onPause and onResume treat the
	 * player and the pre-roll index.
	 */
	boolean isVideoAd = false;

	/**
	 * 채널 코드로 채널명을 알기 위해 필요한 데이터
	 */
	Channels mChannels;

	/**
	 * Created with the looper of the thread that constructs the fragment. Live progress re-posts
	 * itself every 60 000 ms while a ChannelItem is current; on-demand progress re-posts every
	 * 1000 ms while an Episode, ZzimItem or HotClipItem is current. When the current type changes,
	 * the loop stops at its next tick.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_CHANNEL:
				try {
					// A NotAttachedException is dropped, so a detached fragment simply skips this
					// scheduled channel refresh.
					updateChannelInfomation(true);
				} catch (NotAttachedException e) {
				}
				break;
				
			case MESSAGE_UPDATE_LIVE_PROGRESS:
				updateLiveProgress();
				if(mCurrentData instanceof ChannelItem){
					sendEmptyMessageDelayed(MESSAGE_UPDATE_LIVE_PROGRESS, 1000*60);
				}
				break;
				
			case MESSAGE_UPDATE_ON_DEMAND_PROGRESS:
				updateOnDemandProgress();
				if(mCurrentData instanceof Episode || mCurrentData instanceof ZzimItem || mCurrentData instanceof HotClipItem){
					sendEmptyMessageDelayed(MESSAGE_UPDATE_ON_DEMAND_PROGRESS, 1000);
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Feature switches from the app environment, for example whether live segments or the
	 * horizontal review list are enabled.
	 */
	DepthControl mDepth;

	private boolean isProgramFragment;
	private boolean isAddToBackStack;

	/**
	 * Caption index used when the single-caption subtitle toggle is pressed; onUpdateData resets
	 * it to 0 for each new item.
	 */
	private int subtitlePosition = 0;

	/**
	 * Answer to the resume-from-last-position dialog. onLastPosition sets it to false before
	 * showing the dialog, only the positive button sets it to true, and the dismiss listener
	 * reports it.
	 */
	boolean fromLastPos = true;

	/**
	 * Set by DownloadLastEpisodeListTask from the program's related-clip count;
	 * isHotclipButtonVisibility reads it.
	 */
	private boolean isEpisodeClip = false;

	/**
	 * Title string for the one-line tab and the landscape comment panel, chosen in
	 * updateInfoFragments according to FromSns.
	 */
	String oneLineTitle;

	// Updates the like count of the playing hot clip once a like request returns
	AsyncResponse ar = new AsyncResponse() {
		@Override
		public void likeFinished(String output) {
			// An empty count, which SendLikeTask passes when the response has no like_count,
			// leaves both the stored count and the display unchanged.
			if(mCurrentData instanceof HotClipItem && !output.isEmpty()){
				if(mCurrentEpisode != null && mCurrentEpisode.getLike_count() != null){
					mCurrentEpisode.setCurrnetLikeCount(output);
				}
				((HotClipItemImpl) mCurrentData).like_count = output;
				// Rebuilds the info view so that the new count appears at once.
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
	 * Returns the fragment already registered under TAG, or a new one. In both cases the
	 * back-stack flag is overwritten, and updateMenuBackButton later uses it to decide whether the
	 * back button shows.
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
	 * While content plays, video is only paused. With the bg_play setting off, audio stops. With
	 * it on, a live audio channel with bora enabled has bora switched off and stops, and other
	 * audio keeps playing. During a video ad the ad is completed and the player stopped, and
	 * afterResumeStart makes onResume start again.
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

	/**
	 * Video is stopped and its media controller destroyed when the fragment stops; audio is not
	 * touched here, so background audio keeps going.
	 */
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

	/**
	 * Follows the same cases as onPause but resets the service's channel data instead of stopping.
	 * Video with bg_play off is also stopped and released. The shared pre-roll index and its
	 * clicked flag are reset on every destroy, and any exception is swallowed so that the static
	 * reference below is still cleared.
	 */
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

			if (mCurrentData != null && mCurrentData.isVideo() && !getSetting().getBoolean("bg_play", true)) {
				mPlayer.stop();
				mPlayer.release();
			}
			Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
			Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
		}catch(Exception e){

		}

		fragment = null;
	}

	/**
	 * Loads the environment and mDepth first, because initCommonView reads mDepth. It then
	 * registers this instance in the static field and takes channel data from the main activity
	 * when none has arrived yet.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ae = AppEnvironmentFactory.getDefaultEnvironment();
		mDepth = ae.getDepthControl();

		fragment = this;
		View v = inflater.inflate(R.layout.frag_main_player,container, false);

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
	 * Builds the controller and every list in one pass. An exception stops the build at the
	 * failing step and is only logged, so the fields set after that step stay null.
	 */
	private void initCommonView(View v) {
		try{
			AudioManager am = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);

			// Current and maximum music volume seed the controller's volume bar.
			int currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			allContainer = (RelativeLayout) v.findViewById(R.id.reviewAllContainer);
			allContainer.setVisibility(View.GONE);

			hotClipGroupLayout = (RelativeLayout)v.findViewById(R.id.hotClipGroupLayout);

			themeClipContainer = (FrameLayout) v.findViewById(R.id.themeCilpContainer);

			// Goes through the overridable factory so that a subclass can supply another
			// controller view.
			mControllerView = createControllerview();

			mControllerView.setReviewHorizontal(mDepth.isReviewHorizontal());

			mLastProgramAdapter = new LastProgramAdapter();

			landProgramInfoContainer = mControllerView.findViewById(R.id.land_program_info_container);
			mLandLastProgramAdapter = new LandLastProgramAdapter();
			landProgramInfoList = (ReloadingHorizontalPagingview) mControllerView.findViewById(R.id.landProgramInfoList);
			// The landscape strip is asked to show five items at a time.
			landProgramInfoList.setRequestVisibleNumber(5);
			landProgramInfoList.setAdapter(mLandLastProgramAdapter);
			landProgramInfoList.setRefreshView(new LandProgramInfoRefreshView(getBaseActivity()));
			landProgramInfoList.setMoreView(new DefaultMoreView(getBaseActivity()));
			landProgramInfoList.setOnItemClickListener(this);
			// The landscape strip serves three sources. Live channels page through the play-best
			// clip list with pageCount, hot clips page through the genre list with landPageCount,
			// and anything else goes to the past-episode task with type 0 (refresh) or 1 (more).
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
			// Loads the strip once, right after setup, from whatever item is current.
			landProgramInfoList.performRefresh();

			// A saved orientation other than SCREEN_ORIENTATION_SENSOR means the user locked it,
			// so the lock toggle starts checked.
			int ori = getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if(ori!=ActivityInfo.SCREEN_ORIENTATION_SENSOR){
				mControllerView.getLockOrientation().setChecked(true);
			}else{
				mControllerView.getLockOrientation().setChecked(false);
			}

			mControllerView.setStatus(mCurStatus);
			mControllerView.setVolume(maxVol, currVol);
			mControllerView.setOnControllerActionListener(this);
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
			
			// Window brightness is a fraction from 0 to 1 scaled to the bar; for example 0.5 with
			// a bar maximum of 100 gives progress 50.
			float brightness = getBrightness();			
			int max = mControllerView.getBrightnessControl().getMax();		    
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

			// The favourite-scene strip is built only when the depth switch enables it; otherwise
			// both the list and its container are hidden.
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

				// The first refresh starts the favourite download through downloadZzim.
				zzimListView.performRefresh();
			}else{
				zzimListView.setVisibility(View.GONE);
				bestZzimContainer.setVisibility(View.GONE);
			}

			// INVISIBLE keeps the search button's space in the layout while hiding it.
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

			// Refresh loads the first page by passing a null episode id. More passes the id of the
			// last loaded episode as the paging cursor, and with nothing loaded it only ends the
			// loading indicator through resetMore.
			reviewAllView.setOnReloadingListener(new DragAndDropListView.OnReloadingListener() {
				@Override
				public void onRefresh() {
					getReviewEpisodeList(null, reviewCheckedId);
				}

				@Override
				public void onMore() {
					if(mReviewData != null){
						List<Episode> list = (List<Episode>) mReviewData.getList();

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

	/**
	 * Hook for subclasses; it throws NotAttachedException when no activity is attached.
	 */
	protected KMediaControllerView createControllerview() throws NotAttachedException {
		return new KMediaControllerView(getBaseActivity());
	}

	/**
	 * Applies mOrientation to every orientation-dependent part. It closes the landscape comment
	 * panel, passes the orientation and multi-window state to the controller, resizes the player,
	 * updates the back button and sends the orientation to a hot clip fragment in the clip
	 * container. onResume calls it, and so does setOrientation while the fragment is resumed.
	 */
	private void changeLayoutByOrientation() {
		if(landOneLineContainer != null){
			landOneLineContainer.setVisibility(View.GONE);
		}

		if(isAdded() && mControllerView!=null){
			try {
				mControllerView.setOrientationAndMultiWindow(mOrientation, isMultiWindow());
			} catch (NotAttachedException e) {
				e.printStackTrace();
			}
		}

		if(playerLayout!=null){
			resetPlayerLayoutParams(playerLayout, mOrientation);
		}

		updateMenuBackButton();
		
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.hotCilpContainer);
		if (fragment != null && fragment instanceof HotClipFragment) {
			((HotClipFragment)fragment).setOrientation(mOrientation);
		}
	}

	/**
	 * Portrait outside multi-window lets the player wrap its content and hides the menu button;
	 * landscape or multi-window makes the player fill its parent and shows the button. The
	 * player's parent must give RelativeLayout params, as the cast assumes.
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

	/**
	 * While the fragment is not resumed the value is only stored; onResume applies it later
	 * through changeLayoutByOrientation.
	 */
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		mOrientation = orientation;
		if(isResumed() ){
			changeLayoutByOrientation();
		}
	}

	/**
	 * Each tab gets width 0 and weight 1, so all tabs share the bar equally; every tab after the
	 * first also gets a 1-pixel left margin as a gap.
	 */
	public void addTab(String tag, String name,  int id, int icon) throws NotAttachedException{
		CustomRadioButton rb = (CustomRadioButton) View.inflate(getBaseActivity(), R.layout.tab_indicator, null);
		rb.setId(id);
		rb.setTag(tag);
		rb.setText(name);
		rb.setRadioIcon(icon);

		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.f);

		if(tab.getChildCount()>0){
			params.leftMargin = 1;
		}

		tab.addView(rb, params);
	}

	/**
	 * Names shorter than 5 characters get the narrower tab width. The -1 left margin makes each
	 * later tab overlap its neighbour by one pixel.
	 */
	public void addReviewTab(String tag, String name, int id) throws BaseFragment.NotAttachedException{

        RadioButton rb = (RadioButton) View.inflate(getBaseActivity(), R.layout.review_tab_indicator, null);
        rb.setId(id);
        rb.setTag(tag);
        rb.setText(name);
        RadioGroup.LayoutParams params;
        if (name.length() <5) { 
        	params = new RadioGroup.LayoutParams((int)getResources().getDimension(R.dimen.review_tab_width),(int)getResources().getDimension(R.dimen.review_tab_height));
        }else{
        	params = new RadioGroup.LayoutParams((int)getResources().getDimension(R.dimen.review_hotclip_tab_width),(int)getResources().getDimension(R.dimen.review_tab_height));
        }

        if (reviewTab.getChildCount()>0) params.leftMargin=-1;

        reviewTab.addView(rb, params);
	}


	/**
	 * The hook runs before the new ratio is stored, so it can still compare with the old value in
	 * mRatio.
	 */
	public void setMediaViewRatio(float ratio){
		if (mRatio != ratio) onChangeMediaViewRatio(ratio);
		mRatio = ratio;
	}

	protected void onChangeMediaViewRatio(float ratio) {
		isResumed();
	}



	/**
	 * Stops the service rather than pausing it; the play/pause toggle uses this for its paused
	 * state.
	 */
	void pause() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}



	/**
	 * Seeks 10 000 ms past the current position, so from 65 000 ms it asks for 75 000 ms; the
	 * service decides what happens past the end. On-demand types redraw the bar at once instead of
	 * waiting for the next one-second tick.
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

	/**
	 * Seeks 10 000 ms back, so from 4 000 ms it asks for -6 000 ms; the binder decides how a
	 * negative position is handled.
	 */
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
			mPlayer.seekTo(progress);
		}
	}

	void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	/**
	 * A live channel is started again through playChannel with its code and then reports true.
	 * Other items report what the binder's start returns. A Player3GException shows the
	 * mobile-data prompt, and the method then returns false.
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

	/**
	 * A checked toggle stops playback. Unchecking first switches the controller to its playing
	 * look and then restarts.
	 */
	@Override
	public void onPlayAndPauseCheckedChanged(Checkable button, boolean checked) {
		if (checked) {
			pause();
		} else {
			((KMediaControllerView) mControllerView).playStart();
			start();
		}
	}

	/**
	 * Restores whatever was put off while the fragment was not resumed: the stored item is
	 * redrawn, the tabs are rebuilt if needed, and the channel is refreshed at once if its
	 * broadcast has already ended. If afterResumeStart is set, playback starts. Otherwise an
	 * episode that is not a segment and not in one of the two excluded group codes is marked to
	 * resume from its last position.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		Vast2StaticVariables.FROM_EXT_PLAYER = false;
		
		// Only a pre-roll that was running and was not clicked steps the index back.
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
		if (afterResumeStart) {

			afterResumeStart = false;
			try {

				mPlayer.start();
			} catch (PlayerService.Player3GException e) {
			}

		} else {

			if (mCurrentData instanceof Episode && !(mCurrentData instanceof Segment)) {

				if(((Episode) mCurrentData).getGroupCode()==null||
						(!((Episode) mCurrentData).getGroupCode().equals("I0000-0561") && !((Episode) mCurrentData).getGroupCode().equals("I0000-0961"))){
					mPlayer.setResumeEpisode(true);
				}
			}
		}



	}

	/**
	 * With back-stack navigation the back button shows, and in landscape the menu button is
	 * hidden; otherwise the back button is hidden. getView must be non-null here, so this is only
	 * called after the view exists.
	 */
	private void updateMenuBackButton() {
		View view = getView().findViewById(R.id.menuButton); 
		if(isAddToBackStack&&view!=null){
			if(isLand())
				view.setVisibility(View.GONE);
			getView().findViewById(R.id.menuBack).setVisibility(View.VISIBLE);
		}else{
			getView().findViewById(R.id.menuBack).setVisibility(View.GONE);
		}
	}

	/**
	 * The end time is made by joining the first 8 characters of the programming date with the
	 * service end time and parsing them as yyyyMMddHHmm. The end time must have at least 4
	 * characters, and a longer value goes to the parser as it is; a parse failure leaves nothing
	 * to compare.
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

			// Unlike setNextUpdate, this never schedules a new message. Only when the episode has
			// already ended is the pending refresh dropped and channel information asked for at
			// once.
			if (nextUpdateTime < Long.MAX_VALUE) {
				if (nextUpdateTime - System.currentTimeMillis() <= 0) {
					mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);

					try {
						getMainActivity().updateChannelInfomation(true);
					} catch (BaseFragment.NotAttachedException e1) {
					}
				}
			}

		}
	}

	/**
	 * While the fragment is not resumed, the new item is only stored and the episode cleared, and
	 * onResume redraws it later. While resumed, the tabs are rebuilt as needed, the right media
	 * view is attached and the item is stored. Any exception is logged and leaves mCurrentData as
	 * it was.
	 */
	@Override
	public void onUpdateData(PlayerData currentData) {
		if(isResumed()){
			if (currentData != null) {
				try {
					updateView(currentData);
					updateInfoFragments(null, currentData);

					if (currentData instanceof ChannelItem) {
						setNextUpdate((ChannelItem) currentData);
						// The right-side menu only applies to live channels.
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

								// Clearing the check first makes the group call its listener again
								// even when the same tab was checked before, so changeReviewTab
								// reloads. The -1 pass goes through changeReviewTab too, and
								// getReviewEpisodeList cancels the task before it, so the last
								// selection wins.
								reviewTab.check(-1);
								reviewCheckedId = (R.id.reviewVodTabDrama);
								reviewTab.check(R.id.reviewVodTabDrama);
							} else {
								addReviewTab("reviewAodTabAll", getString(R.string.main_str4), R.id.reviewAodTabAll);
								addReviewTab("reviewAodTabTop", getString(R.string.main_str5), R.id.reviewAodTabTop);
								addReviewTab("reviewAodTabNew", getString(R.string.main_str6), R.id.reviewAodTabNew);

								// Same clear-then-check order as for the video tabs, here with the
								// first audio tab.
								reviewTab.check(-1);
								reviewCheckedId = (R.id.reviewAodTabAll);
								reviewTab.check(R.id.reviewAodTabAll);
							}
							// A further forced reload of the review list 300 ms later, after the
							// new tabs are in place.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									reviewAllView.resetRefresh();
									reviewAllView.performRefresh();
								}
							}, 300);
						}
					}

					// When a media view already exists and the channel code is the same, the
					// attached view is kept and only the stored data is replaced.
					if ((mPlayer.isMediaViewCreated()) && mCurrentData instanceof ChannelItem && currentData instanceof ChannelItem) {
						String lastChCode = ((ChannelItem) mCurrentData).getId();
						String newChCode = ((ChannelItem) currentData).getId();
						if(lastChCode != null && lastChCode.equals(newChCode) ) {

							// The exception: if the old data had bora enabled and the new data has
							// no bora, the stored item is dropped and the stream restarted, and
							// the method returns before any view swap.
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

					// Video, and a live channel with bora enabled, get the video surface;
					// everything else gets the audio view.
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
					
					// A new hot clip reloads the landscape strip with its genre list.
					if(landProgramInfoList != null&&mCurrentData instanceof HotClipItem){
						landProgramInfoList.performRefresh();
					}

					// Only the program-info tab is redrawn directly here; the other tabs keep
					// their content until they are selected again.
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

	/**
	 * When a channel refresh fails, the next attempt is scheduled again from the current item.
	 */
	@Override
	public void onFailUpdateChannel() {
		super.onFailUpdateChannel();
		if (mCurrentData instanceof ChannelItem) {
			setNextUpdate((ChannelItem) mCurrentData);
		}
	}

	/**
	 * Works like onUpdateData, but it always attaches a media view, shows the playlist panel and
	 * stores the playlist, whether the fragment is resumed or not.
	 */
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

	/**
	 * Shows the playlist panel and copies the entries into the adapter; a null playlist leaves the
	 * previous entries shown.
	 */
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

	/**
	 * Does nothing when both refresh settings are 0. Otherwise the refresh is timed from the end
	 * of the current broadcast, shifted by the start setting plus a random part of the duration
	 * setting. Any pending refresh is removed first, so only one is queued. Without a parsable end
	 * time the refresh comes after 300 000 ms.
	 */
	private void setNextUpdate(ChannelItem item) {

		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();

		int startTime = ae.getAndroid_player_refresh_start_time();
		int durationTime = ae.getAndroid_player_refresh_duration_time();

		if (startTime != 0 || durationTime != 0) {
			long nextUpdateTime = Long.MAX_VALUE;
			Episode e = item.getCurrentEpisode();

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

			if (nextUpdateTime < Long.MAX_VALUE) {
				mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
				// With start 60, duration 120 and an end 30 s from now, dt is 60 000 + 30 000 + a
				// random value from 0 to 120 000, so the refresh fires 90 to 210 s from now.
				long dt = (startTime * 1000) + nextUpdateTime + (int) (durationTime * 1000 * Math.random()) - System.currentTimeMillis();
				if (dt <= 0) {
					// 이미 시간이 지난 경우
					dt = 300000L;
				}
				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
			} else {
				mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
				long dt = 300000L;
				mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
			}
		}
	}

	/**
	 * The binder builds the video view for this activity, and the controller hosts it.
	 */
	private void setMedia() throws BaseFragment.NotAttachedException {
		View mediaView = mPlayer.getMediaView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	/**
	 * Same as setMedia but with the binder's audio-only view.
	 */
	private void setAudio() throws BaseFragment.NotAttachedException {
		View mediaView = mPlayer.getAudioView(getBaseActivity());
		mControllerView.setMediaView(mediaView);
	}

	/**
	 * Passes the item to the controller and sets the review header's text and icon for video or
	 * audio. A null item makes the header step fail inside the try, and the header keeps its
	 * previous look.
	 */
	private void updateView(PlayerData item) {

		if (item != null) {
			PlayerData ci = item;
			mControllerView.setPlayerData(ci);
		}

		try {
			TextView reviewTitle = (TextView) getView().findViewById(R.id.reviewTitle);
			int resId;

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
	 * Does nothing unless checkUpdate reports a change. Then it drops the per-item state, cancels
	 * the previous detail download, starts one new download (hot clip by its short clip id,
	 * anything else by episode detail), rebuilds the three tabs and posts the tab selection so
	 * that it runs after the rebuild.
	 */
	private void updateInfoFragments(Playlist list, PlayerData data) {

		try {
			boolean check = checkUpdate(list, data);
			if (check) {

				mCurrentPlaylist = null;
				mCurrentEpisode = null;
				mLastPrograms = null;
				// the list shown in the past-episode tab is told it is empty now
				mLastProgramAdapter.notifyDataSetChanged();
				if (infoTask != null) {
					infoTask.cancel(true);
					infoTask = null;
				}

				if (mControllerView != null)
					mControllerView.setCurrentEpisode(null);


				if (data instanceof HotClipItem) {
					// From Honeycomb on, the parallel executor keeps this download from queuing
					// behind other AsyncTasks; older versions use execute.
					hotinfoTask = new DownloadHotclipTask();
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


				// Tabs are removed and added again for every new item, so their labels always
				// match the item type.
				removeAllTab();

				if (data instanceof HotClipItem) {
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
					// The past-episode tab label depends on the episode's group code for video and
					// is fixed for audio.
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
				
				// FromSns is read once and cleared, so only the first rebuild after it is set
				// opens the comment tab.
				if(FromSns){
					FromSns = false;
					checkedId=R.id.oneLineCommentTab;
					oneLineTitle = getString(R.string.main_str10);
				}else{
					oneLineTitle = getString(R.string.main_str11);
				
				}
				addTab("program_one_line", oneLineTitle, R.id.oneLineCommentTab, R.drawable.img_live_tabicon02);
				postCheckId = checkedId;
				// Posting puts the selection on a later pass of the message loop, after the new
				// buttons are attached. changeTab(false) then checks -1 and the target id in turn,
				// which resets lastId through the listener so that the target tab's branch always
				// runs.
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

	/**
	 * Returns null when no activity is attached.
	 */
	@Override
	public Looper getLooper() {
		Looper looper=null;
		try {
			looper = getBaseActivity().getMainLooper();
		} catch (BaseFragment.NotAttachedException e) {
		}
		return looper;
	}

	/**
	 * A null binder is ignored, so the previous binder stays in use.
	 */
	@Override
	public void reserveService(PlayerService.PlayerBinder binder) {
		if (binder != null) {
			mPlayer = (PlayerService.PlayerBinder) binder;
		}
	}

	/**
	 * True when there is no current item, the item differs, either current episode is missing or
	 * the episodes differ, or the tab bar is still empty. For example, the same channel whose
	 * current episode has changed gives true, and so does any call before the first tab build.
	 */
	private boolean checkUpdate(Playlist pl, PlayerData data) {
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

	/**
	 * Adding 1 and dividing by max+1 keeps the value above 0, which setBrightness would ignore.
	 * With a bar maximum of 99, progress 0 gives 1/100 = 0.01 and progress 99 gives 100/100 = 1.0.
	 */
	@Override
	public void onBrightnessControl(IProgressBar progress, int percent) {
		percent += 1;
		try {
			setBrightness((float) percent / (float) (progress.getMax() + 1));
		} catch (BaseFragment.NotAttachedException e) {
		}
	}

	private boolean isLand() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Values of 0 or below are ignored, so the window keeps its previous brightness.
	 */
	private void setBrightness(float brightness) throws BaseFragment.NotAttachedException {
		if (brightness <= 0.0F)
			return;
		WindowManager.LayoutParams params = getBaseActivity()
				.getWindow().getAttributes();
		params.screenBrightness = brightness;
		getBaseActivity().getWindow().setAttributes(params);
	}

	/**
	 * A negative window brightness means none has been set for the window, so the system setting
	 * (0 to 255) is converted and written back; for example 128 becomes about 0.50. When the
	 * setting is missing, -1/255 makes the result slightly negative.
	 */
	private float getBrightness() throws BaseFragment.NotAttachedException {
		WindowManager.LayoutParams params = getBaseActivity()
				.getWindow().getAttributes();
		if (params.screenBrightness < 0.0F) {
			int systemBrightness = Settings.System.getInt(getBaseActivity()
					.getContentResolver(), "screen_brightness", -1);
			params.screenBrightness = (systemBrightness / 255.0F);
			getBaseActivity().getWindow().setAttributes(params);
		}
		return params.screenBrightness;
	}

	/**
	 * Public entry used by volumeUp and volumeDown; since fromSeekBar is false, the controller's
	 * bar moves along with the new volume.
	 */
	public void setVolume(int parm) {
		try {
			setVolume(parm, false);
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}
	/**
	 * Steps above the stream maximum or below 0 are dropped without any change.
	 */
	private void setVolume(int volume, boolean fromSeekBar) {
		int max = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volume > max)
			return;
		if (volume < 0)
			return;
			
		// While the on-screen volume control is visible the change is silent; otherwise the system
		// plays its sound and vibrates.
		if(mControllerView.getAudioControl().getVisibility() == View.VISIBLE)
			am.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					volume, 0);
		else
			am.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					volume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
		if ( fromSeekBar == false )
			mControllerView.setVolume(volume);
	}

	public int getVolume() {
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Ignored while the fragment is not resumed; at the maximum step the extra +1 is dropped by
	 * setVolume's range check.
	 */
	public void volumeUp() {
		if (isResumed() == false)
			return;
		int curVol = getVolume();
		setVolume(curVol + 1);
	}

	/**
	 * Ignored while the fragment is not resumed; at 0 the -1 is dropped by the range check.
	 */
	public void volumeDown() {
		if (isResumed() == false)
			return;
		int curVol = getVolume();
		setVolume(curVol - 1);
	}

	/**
	 * Only hot clips redraw their progress at once after a seek; other on-demand items wait for
	 * the next tick.
	 */
	@Override
	public void onSeekTo(IProgressBar progress, int p) {
		Log.d("test", "progress = " + p);
		mPlayer.seekTo(p);
		if (mCurrentData instanceof HotClipItem) {
			this.updateOnDemandProgress();
		}
	}

	@Override
	public void onPlayerSingleTab() {

	}
	/**
	 * A double tap toggles the saved orientation through expandAndShrink.
	 */
	@Override
	public void onPlayerDoubleTab(){
		try {
			expandAndShrink();
		} catch (Exception e) {
		}
	}

	/**
	 * Locking stores the orientation shown now (landscape or portrait); unlocking stores
	 * SCREEN_ORIENTATION_SENSOR. The activity then applies the stored value.
	 */
	@Override
	public void onLockOrientationCheckedChanged(Checkable v,
			boolean orientationLock) {
		try {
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
			getBaseActivity().returnDefaultOrientation();
		} catch (BaseFragment.NotAttachedException e) {
		}
	}

	/**
	 * Without current data the button is set back. Otherwise the stream restarts with the new bora
	 * state; the cast assumes the current item is a ChannelItem.
	 */
	@Override
	public void onBoraButtonCheckedChanged(CheckableImageButton v,
			boolean boraEnable) {
		try {
			ChannelItem ci = (ChannelItem) mPlayer.getCurrentData();
			if (ci == null)
				v.setChecked(boraEnable == false);
			else {
				ci.setBoraEnable(boraEnable);
				mPlayer.setData(ci);
				mPlayer.stop();
				mPlayer.start();
			}
		} catch (PlayerService.Player3GException e) {
			showNeed3GEnablePopUp();
		}
	}

	private void removeAllTab() {
		tab.removeAllViews();
	}

    /**
     * With isCheckOtherRadioButton false, only the radio group is driven (clear, then check), and
     * its listener comes back here with true. With true, the content for the tab is built. The
     * lastId guard skips repeated notices for the same id, so the -1 pass is what lets a rebuilt
     * tab run its branch again.
     */
    private void changeTab(int checkedId,boolean isCheckOtherRadioButton) {
        if(!isCheckOtherRadioButton){
            tab.check(-1);
            tab.check(checkedId);
        }else{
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

								// An existing comment fragment under the "one_line" tag is reused;
								// a new one gets the current data and episode as arguments.
								oneLineFrag = (OneLineCommentFragment) fm4.findFragmentByTag("one_line");
								if(oneLineFrag == null) {
									oneLineFrag = new OneLineCommentFragment();
									oneLineFrag.setEpisode(mCurrentEpisode);
									Bundle params = new Bundle();
									params.putSerializable("data", mCurrentData);
									params.putSerializable("episode", mCurrentEpisode);
									oneLineFrag.setArguments(params);

								}
								// Arguments are replaced only while the fragment is not added,
								// just before it is placed in the portrait comment container.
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
								// The info tab removes the comment fragment and shows a clip list
								// under the info view. For a hot clip the list uses the default
								// API and gets the clip's id; for other items it gets neither.
								if (mCurrentData instanceof HotClipItem) {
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
									HotClipItemImpl hotClipImle = (HotClipItemImpl) mCurrentData;
									fm2.beginTransaction();
									HotClipFragment hcf = new HotClipFragment();
									Bundle bundle = new Bundle();
									bundle.putBoolean("HOT_CLIP_ISSUB", true);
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

									// A fragment opened from a program page shows that program's
									// clip review; this needs mCurrentEpisode to be a hot clip
									// episode.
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
										// The theme code saved on the item comes first, then the
										// clip's first theme code, and without either a plain clip
										// list goes into the clip container.
										HotClipListImpl.ShortclipThemeCodes tCode = null;
										if (hi.getShortclip_theme_codes() != null && hi.getShortclip_theme_codes().size() > 0) {
											tCode = (HotClipListImpl.ShortclipThemeCodes) hi.getShortclip_theme_codes().get(0);
										}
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
									// Other items show the past-episode list built by
									// setLastProgramsView.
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
	/**
	 * Builds a new past-episode view each time and puts it into the top info area.
	 */
	private void setLastProgramsView(){
		try {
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
	/**
	 * Fills the hot clip info area. setProgramInfoView does the same for the top info area; both
	 * reuse mProgramInfoView.
	 */
	private void setHotClipProgramInfoView(PlayerData data){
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
	/**
	 * Draws the info view for the program-info tab into the top info area.
	 */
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

	/**
	 * Dispatches clicks by view id. A NotAttachedException from any branch ends the click without
	 * effect.
	 */
	@Override
	public void onClick(View v)
	{
		try
		{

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
								// The cast binds before the multiplication, so a start time of
								// "12.7" seconds becomes 12 and then a 12 000 ms seek. A value
								// that does not parse leaves seekTime at 0.
								seekTime = (int) Float.parseFloat(chapter.chapter_marker_start_time) * 1000;
							}
							catch (NumberFormatException e)
							{
								BaseLog.e(e);
							}
							mPlayer.seekTo(seekTime);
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
				// Closing the landscape panel goes through the comment toggle, whose
				// checked-change handler removes the fragment.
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
					// Quality choices come from the episode's essence bitrates.
					List<String> quality = new ArrayList<String>();
					for(int i = 0; i < mCurrentEpisode.getEssense().size(); i++)
					{
						EpisodeV3.EssenceItem item = (EpisodeV3.EssenceItem) mCurrentEpisode.getEssense().get(i);
						// Entries with bitrate 0k or 0K are left out of the list.
						if("0k".equals(item.getBitrate()) || "0K".equals(item.getBitrate())) continue;
						quality.add(item.getBitrate());
					}
						
					showQualityPopup(quality);
				}
				break;
			case R.id.shareButton: {
					// Sharing and adding both need a logged-in user; otherwise the login dialog
					// opens.
					if(getLoginManager().isLogin()) {
						showSNSPopup();
					}
					else {
						showLoginDialog(null);
						
					}
				}
				break;

			case R.id.subtitlesButton:
				// Subtitles are only offered for live video channels.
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
			// Reports an ad view for the current hot clip in the background.
			case R.id.media_ad:
			{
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

	/**
	 * The default 4 is the value of SCREEN_ORIENTATION_SENSOR. A saved portrait or landscape flips
	 * to the other one. With the sensor setting the screen locks to the opposite of what it shows
	 * now, and the lock toggle is checked.
	 */
	private void expandAndShrink() throws BaseFragment.NotAttachedException
	{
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

	/**
	 * Stores the new channel list. When a favourite list arrives for a logged-in user and a
	 * channel plays, the controller gets the favourite channel item marked true, or otherwise the
	 * channel from the new list marked false.
	 */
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

	/**
	 * Sorts the choices from high to low bitrate and marks the current one, or the default from
	 * getBitrate when the binder reports none. A choice restarts the same item at the chosen
	 * bitrate.
	 */
	private void showQualityPopup(List<String> quality)
	{
		Collections.sort(quality, new EssenceBitrateCompare());
		QualitySelectDialogFragment dialog = new QualitySelectDialogFragment();
		dialog.setCaptionItems(quality, getBitrate(mPlayer.getBitrate()));
		dialog.setOnSubtitlesListener(new QualitySelectDialogFragment.OnSubtitlesListener()
		{			@Override
		public void selectSubtitles(String bitrate, int position)
		{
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

	/**
	 * With no bitrate reported, hot clips assume 1000k and other items assume 500k.
	 */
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
	/**
	 * The dialog lists the channel's caption streams; a choice changes the channel's subtitle
	 * state and restarts the stream.
	 */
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
					// The stream is set again, stopped and started so that the caption change
					// takes effect.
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

	/**
	 * Handles the comment toggle, the subtitle toggle and the like/favourite button. A
	 * NotAttachedException in any case ends the handler without effect.
	 */
	@Override
	public void onCheckedChanged(CheckableImageButton checkable, boolean checked) {
		try {
			switch (checkable.getId()) {
			// The comment toggle shows or hides the landscape comment panel; it does nothing while
			// no item is current.
			case R.id.oneLine: {
				if (mCurrentData != null) {
					if (checked) {
						// A new comment fragment is made on every check, so the arguments path
						// below is the one taken on checking.
						oneLineInLand = new OneLineCommentFragment();
					}

					TextView commentTitle = (TextView) landOneLineContainer.findViewById(R.id.commentTitle);
					commentTitle.setText(oneLineTitle);
					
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
						// Unchecking removes whatever fragment sits in the comment layout and
						// hides the panel.
						Fragment shown = fm.findFragmentById(R.id.oneLineLayout);
						if (shown != null) {
							ft.remove(shown);
						}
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
						
						// With exactly one caption stream the toggle switches it directly at
						// subtitlePosition and restarts; with more streams the selection dialog
						// opens instead.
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
					
					// Items other than live channels have no subtitles, so the toggle is unchecked
					// again.
					checkable.setChecked(false);
				}
				break;
			case R.id.playerLikebutton:
				
				// For hot clips: an unchecked button is checked. When likes are limited (the
				// unlimited setting is not "on") and a like was already sent, a toast ends the
				// handling; otherwise the flag is set and the like request is sent if the clip API
				// list is present.
				if(mCurrentData instanceof HotClipItem)
				{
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
					
					// For other items the toggle is set back at once. A checked state adds the
					// channel to favourites and an unchecked one removes it;
					// onUpdateChannelInfomation is where the fragment marks the channel from the
					// favourite list.
					if( getLoginManager().isLogin() )
					{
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
	
	/**
	 * The main tab bar goes to changeTab as a real selection; the review tab bar reloads its list.
	 */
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

	/**
	 * Inflates a new past-episode view on every call; the lastView argument is replaced. Its list
	 * reuses mLastProgramAdapter, so loaded entries survive a rebuild, and a refresh starts only
	 * when the adapter is empty.
	 */
	private View getLastProgramInfo(View lastView, ViewGroup parent, LayoutInflater inflater)
	{
		try
		{
			lastView = inflater.inflate(R.layout.main_player_last_programs, parent, false);
			TextView hotclipTitle;
			mLastEmptyView = lastView.findViewById(R.id.empty_layout);
			
			// The empty-list text depends on whether the item is a segment, video or audio.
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

			// Loading more is allowed only after a download has reported more pages.
			if(mLastPrograms == null)
			{
				lastProgramListView.setMoreEnable(false);
			}
			else
			{
				lastProgramListView.setMoreEnable(mLastPrograms.hasMore());
			}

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
			
			// Opens the program's clip page in the clip tab through the app-wide main activity. It
			// needs a group code on the current episode and otherwise does nothing.
			hotclipButton.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v)
				{
					Episode ep = mCurrentData.getCurrentEpisode();
					if (ep != null && ep.getGroupCode() != null)
					{
						HotClipProgramDetailFragment.tempList = null;
						BaseFragment frag = new HotClipProgramDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("HOT_CLIP_TITLE", ep.getProgramTitle());
						bundle.putString("HOT_CLIP_PROGRAM_CODE", ep.getProgramCode());
						frag.setArguments(bundle);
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

    /**
     * Picks the past-episode header from the item's media type and group code; hasHotClip receives
     * the top20 flag from DownloadLastEpisodeListTask and selects the top-VOD header for other
     * video.
     */
    private String getLastTitleText(PlayerData item, boolean hasHotClip){
	
	String lastText = getString(R.string.main_str13);
	
		if(item.isVideo()){
		    Episode e = item.getCurrentEpisode();
		    if(e != null && e.getGroupCode() != null){
			if(e.getGroupCode().equals("I0000-0561")){
			    lastText = getString(R.string.program_info_header_live_web_section);
			}else if(e.getGroupCode().equals("I0000-0961")){			    
			    lastText = getString(R.string.program_info_header_live_yettie_section);
			}else{
			    if(hasHotClip){
				lastText = getString(R.string.program_info_header_live_top_vod);
			    }else{
				lastText = getString(R.string.program_info_header_live_tv_section);
			    }
			}
		    } else {
		    	lastText = getString(R.string.program_info_header_live_tv_section);
		    }
		}else{
		    lastText = getString(R.string.main_str8);
		}
		return lastText;
		
	}

    /**
     * 프로그램 정보를 생성하여 리턴
     */
    private View getProgramInfoView(View v, final ViewGroup container, LayoutInflater inflater, PlayerData currentData){
	
	    // Builds a new program_base_info view on each call and fills it in two passes: first from
	    // the item and its own current episode, then from the downloaded detail in
	    // mCurrentEpisode, which overrides the title, cast and story when present.
	    View fragment_view = (View) inflater.inflate(R.layout.program_base_info, container, false);

	    final View programmingLayout = (View) fragment_view.findViewById(R.id.programmingLayout);
	    View peopleLayout = (View) fragment_view.findViewById(R.id.peopleLayout);
	    final View storyLayout = (View) fragment_view.findViewById(R.id.storyLayout);
	    View infoLayout = (View) fragment_view.findViewById(R.id.infoLayout);

	    /** 핫클립 **/
	    View programStatusLayout = (View) fragment_view.findViewById(R.id.program_status_layout);
	    View shortStroyLayout = (View) fragment_view.findViewById(R.id.short_story_layout);	    
	    TextView episode_name = (TextView) fragment_view.findViewById(R.id.episode_name);
	    ImageView homepage_url = (ImageView) fragment_view.findViewById(R.id.homepage_url);
	    final ImageView hotclip_homepage = (ImageView) fragment_view.findViewById(R.id.hotclip_homepage_url);
	    TextView programming = (TextView) fragment_view.findViewById(R.id.programming);
	    TextView people = (TextView) fragment_view.findViewById(R.id.people);
	    final TextView story = (TextView) fragment_view.findViewById(R.id.story);
	    TextView programStatus = (TextView) fragment_view.findViewById(R.id.program_status);	   
	    TextView shortStroy = (TextView) fragment_view.findViewById(R.id.short_story);
	    final WebImageView channel_logo = (WebImageView)fragment_view.findViewById(R.id.channel_logo);
	    final CheckBox moreButton = (CheckBox)fragment_view.findViewById(R.id.more_btn);
	    final CheckBox hotclipMoreButton = (CheckBox)fragment_view.findViewById(R.id.hotclip_more_btn);

	    ImageView join_url = (ImageView) fragment_view.findViewById(R.id.join_url);
	   
	    //왠만하면 보이게
	    
	    homepage_url.setVisibility(View.VISIBLE);


	    if(null != currentData){

		// When the downloaded detail has a homepage, its link goes on the homepage icon and the
		// channel logo comes from the live channel or from the channel code of the on-demand
		// episode.
		if(mCurrentEpisode != null && mCurrentEpisode.getHomePageUrl() != null && mCurrentEpisode.getHomePageUrl().length() > 0){
		    // 프로그램 홈페이지 링크 표시

		    if(currentData instanceof ChannelItem) {
			// 라이브
			channel_logo.setVisibility(View.VISIBLE);
			channel_logo.setURL(((ChannelItem)currentData).getChannelImageUrl(3));
		    } else if(currentData instanceof Episode) {
			/* 주문형 채널
			 * */
			channel_logo.setVisibility(View.VISIBLE);
			// An unknown channel code leaves the logo visible but empty.
			ChannelItem ci = mChannels.getChannelByCode(((Episode)currentData).getChannelCode());
			if(ci != null)
			    channel_logo.setURL(ci.getChannelImageUrl(3));
			
		    }

		    final String homepageUrl = mCurrentEpisode.getHomePageUrl();
		    
		    homepage_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    try {
				Intent intent;
				if(homepageUrl != null && !"".equals(homepageUrl)){
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));				    
				}else{
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://broadcaster.example/"));
				}
				
				startActivity(intent);
			    } catch(Exception e) {
			    }
			}
		    });

		}else{

		    // Without a detail homepage, each item type decides the link itself.
		    if(currentData instanceof ChannelItem) {
			// 라이브
			channel_logo.setVisibility(View.VISIBLE);
			channel_logo.setURL(((ChannelItem)currentData).getChannelImageUrl(3));
			
			ChannelItem ci = ((ChannelItem)currentData);


			// The channel's own homepage is used when present; without one the icon keeps no click
			// listener.
			if(ci.getHomepageUrl() != null && !ci.getHomepageUrl().isEmpty()){
			    // 프로그램 홈페이지 링크 표시

			     final String homepageUrl = ci.getHomepageUrl() != null && !ci.getHomepageUrl().isEmpty() 
				    ? ci.getHomepageUrl() 
					    : ci.getId().contains("N9") ? "http://www.cable-channel.example" : "http://www.broadcaster.example";
			    
			    homepage_url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					startActivity(intent);
				    } catch(Exception e) {
				    }
				}
			    });
			}

			// For the one channel code tested here, the join icon takes the homepage icon's place
			// and opens the channel homepage, or a fixed fallback address when there is none.
			if(ci.getId().equals("kn017")){
			    homepage_url.setVisibility(View.GONE);
			    join_url.setVisibility(View.VISIBLE);


			    final String url = ci.getHomepageUrl();
			    join_url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    try {
					Intent intent;
					if(url != null && !"".equals(url)){
					    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}else{
					    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://broadcaster.example/"));
					}
					startActivity(intent);			    
				    } catch(Exception e) {
				    }
				}
			    });
			}else{
			    join_url.setVisibility(View.GONE);
			}
		    } else if(currentData  instanceof Episode) {
			/* 주문형 채널
			 * */
			
			
			final Episode ei = ((Episode)currentData);
			// On-demand episodes link to their own homepage or to a fixed fallback address.
			final String homepageUrl = ei != null && ei.getHomePageUrl() != null && !ei.getHomePageUrl().isEmpty()
				? ei.getHomePageUrl()
					: "http://www.broadcaster.example";
					
				 homepage_url.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
					 try {
					     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					     startActivity(intent);
					 } catch(Exception e) {
					 }
				     }
				 });
			
			channel_logo.setVisibility(View.VISIBLE);
			ChannelItem ci = mChannels.getChannelByCode(((Episode)currentData).getChannelCode());
			if(ci != null)
			    channel_logo.setURL(ci.getChannelImageUrl(3));
		    } else if(currentData  instanceof ZzimItem) {
			channel_logo.setVisibility(View.GONE);
		    } else {
			//default
			homepage_url.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				try {
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.broadcaster.example"));
				    startActivity(intent);
				} catch(Exception e) {
				}
			    }
			});
		    }
		}

		// The first pass uses the item's own current episode; without one the view shows the
		// no-info text and hides the info and story rows.
		Episode e = currentData.getCurrentEpisode();

		if(e != null){
		    // Segments get a made-up segment title. Other episodes get the sequence number and
		    // suffix appended when they have one, except hot clips and one group code, which keep
		    // the bare title.
		    if (currentData instanceof Segment) {
			episode_name.setText(KTextUtils.makeSegmentTitle(getActivity(),(Segment)currentData));	    
		    } else if (e.getEpisodeSequenceNumber() != null && e.getEpisodeSequenceNumber().length() > 0) {
			// 에피소드 회차정보가 없으면 회차 붙이지 않는다.
			if(currentData instanceof HotClipItem || "I0000-0961".equals(e.getGroupCode())){
			    episode_name.setText(e.getEpisodeTitle());
			}else{
			    episode_name.setText(e.getEpisodeTitle() + " " + e.getEpisodeSequenceNumber() + "회");
			}
		    }else {
			episode_name.setText(e.getEpisodeTitle());
		    }


		    // The programming row is hidden when neither a channel name nor a programming date is
		    // known.
		    if(e.getChannelName() == null && e.getProgrammingDate() == null){
			    programmingLayout.setVisibility(View.GONE);
		    }else {
			// Hot clips show the program title, play count and age instead of the programming row;
			// the short story comes from the detail when a like count has loaded and from the list
			// item otherwise.
			if(currentData instanceof HotClipItem){
			    programmingLayout.setVisibility(View.GONE);
			    storyLayout.setVisibility(View.GONE);
			    programStatusLayout.setVisibility(View.VISIBLE);
			    shortStroyLayout.setVisibility(View.VISIBLE);
			    homepage_url.setVisibility(View.VISIBLE);

			    HotClipItem hi = ((HotClipItem)currentData);
			    episode_name.setText(hi.getProgram_title());
			    episode_name.setVisibility(View.VISIBLE);
			    
			    ChannelItem ci = mChannels.getChannelByCode(hi.getCp_channel_code());
				if(ci != null)
				    channel_logo.setURL(ci.getChannelImageUrl(3));
			    
			    if(mCurrentEpisode != null && mCurrentEpisode.getLike_count() != null){
				String hotclip_text =  getString(R.string.main_info_hotclip_programming, Utils.getMakeNumberComma(hi.getPlay_count()));
				String date = Utils.getDayCalc(getActivity(), hi.getRegistration_date_time());
				if(date != null && !"".equals(date)){
				    hotclip_text += " / " + date; 
				}
				programStatus.setText(hotclip_text);
				shortStroy.setText(mCurrentEpisode.getStory());
				setMoreButton(shortStroy, hotclipMoreButton);
				
			    }else{
				String hotclip_text =  getString(R.string.main_info_hotclip_programming, Utils.getMakeNumberComma(hi.getPlay_count()));
				String date = Utils.getDayCalc(getActivity(), hi.getRegistration_date_time());
				if(date != null && !"".equals(date)){
				    hotclip_text += " / " + date;
				}
				programStatus.setText(hotclip_text);
				shortStroy.setText(hi.getShortclip_story());
				setMoreButton(shortStroy, hotclipMoreButton);
			    }
			    // The clip's program homepage, or a fixed fallback address, is opened from its own
			    // icon.
			    hotclip_homepage.setVisibility(View.VISIBLE);
			    final String homepageUrl = hi != null && hi.getProgram_url_homepage() != null && !hi.getProgram_url_homepage().isEmpty() 
				    ? hi.getProgram_url_homepage()
					    : "http://www.broadcaster.example";
					    
				hotclip_homepage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					    startActivity(intent);
					} catch(Exception e) {
					}
				    }
				});
				
			}else{
			    // Other items show the channel name with the formatted programming date and start
			    // time.
			    programming.setText(getString(R.string.main_info_program_programming, e.getChannelName(), KTextUtils.dateFormat(e.getProgrammingDate(), e.getServiceStartTime())));
			    programmingLayout.setVisibility(View.VISIBLE);
			}
		    }
		    infoLayout.setVisibility(View.VISIBLE);
		}else{
		    episode_name.setText(getResources().getString(R.string.no_program_info));
		    storyLayout.setVisibility(View.GONE);
		    infoLayout.setVisibility(View.GONE);
		}
	    }

	    // Second pass: without the downloaded detail, the cast and story rows stay hidden.
	    if(mCurrentEpisode == null){
		peopleLayout.setVisibility(View.GONE);
		storyLayout.setVisibility(View.GONE);
	    }else{
		
		// Favourite items only get their programming row from the detail.
		if(currentData instanceof ZzimItem) {
		    // 찜..또는 방금 본 영상..
		    programming.setText(getString(R.string.main_info_program_programming, mCurrentEpisode.getChannelName(), KTextUtils.dateFormat(mCurrentEpisode.getProgrammingDate(), mCurrentEpisode.getServiceStartTime())));
		    programmingLayout.setVisibility(View.VISIBLE);			
		}
		
		if(mCurrentEpisode instanceof Segment){
		    episode_name.setText(KTextUtils.makeSegmentTitle(getActivity(),(Segment)mCurrentEpisode));		    
		}else if(	mCurrentEpisode.getEpisodeSequenceNumber() != null && 
		    	mCurrentEpisode.getEpisodeSequenceNumber().length() > 0 &&
		    	!"I0000-0961".equals(mCurrentEpisode.getGroupCode())){

		    episode_name.setText(mCurrentEpisode.getEpisodeTitle() + " " + mCurrentEpisode.getEpisodeSequenceNumber() + "회");
		}else{
		    episode_name.setText(mCurrentEpisode.getEpisodeTitle());
		}
		// 방송 프로그램 출연자 없으면 출연자 영역 감춘다.

		List<? extends Person> peopleData = mCurrentEpisode.getBroadcastPeople();

		if(peopleData != null && peopleData.size() > 0){
		    // Role codes longer than one character that start with "C" are read as hexadecimal;
		    // all others rank as Integer.MAX_VALUE, as does any code that fails to parse. The sort
		    // is descending, so "P1" comes before "C2" (194), which comes before "C1" (193).
		    Comparator<Person> comparator = new Comparator<Person>() {

			@Override
			public int compare(Person lhs, Person rhs) {
			    boolean lC = lhs != null
				&& lhs.getRoleCode() != null
				&& lhs.getRoleCode().length() > 1 
				&& lhs.getRoleCode().substring(0, 1).equals("C")
				? true
					: false;

				boolean rC = rhs != null
				&& rhs.getRoleCode() != null
				&& rhs.getRoleCode().length() > 1
				&& rhs.getRoleCode().substring(0, 1).equals("C")
				? true
					: false;

				int l_role = Integer.MAX_VALUE;
				int r_role = Integer.MAX_VALUE;

				if(lC) {
				    try {
					l_role = Integer.parseInt(lhs.getRoleCode(), 16);
				    } catch(Exception e) {
					BaseLog.e(e);
				    }
				}
				if(rC) {
				    try {
					r_role = Integer.parseInt(rhs.getRoleCode(), 16);
				    } catch(Exception e) {
					BaseLog.e(e);
				    }
				}
				return l_role > r_role ? -1 : l_role < r_role ? 1 : 0;
			}
		    };

		    Collections.sort(peopleData,  comparator);
		    // 분류코드가 08번인 출연자만 보여준다.
		    StringBuilder sb = new StringBuilder();
		    boolean first = true;
		    for(int i = 0; i < peopleData.size(); i++){
			Person person = peopleData.get(i);
			if(person.getClassificationCode() != null && person.getClassificationCode().equals("08")){
			    if(first){
				first = false;
				sb.append(person.getKoreanName());
			    }else{
				sb.append(", ").append(person.getKoreanName());
			    }
			}
		    }
		    people.setText(sb.toString());
		    if(first){
			peopleLayout.setVisibility(View.GONE);
		    }else{

			peopleLayout.setVisibility(View.VISIBLE);
		    }

		}else{
		    peopleLayout.setVisibility(View.GONE);
		}

		// An empty story hides the story row; a present one gets the one-line/five-line toggle.
		String storyData = mCurrentEpisode.getStory();

		if(storyData != null && storyData.length() > 0){
		    story.setText(storyData);
		    setMoreButton(story, moreButton);
		    storyLayout.setVisibility(View.VISIBLE);
		}else{
		    storyLayout.setVisibility(View.GONE);
		}

		// Hot clips never show the story row here and take the detail's episode title.
		if(	mCurrentData instanceof HotClipItem){
		    storyLayout.setVisibility(View.GONE);

		    episode_name.setText(mCurrentEpisode.getEpisodeTitle());	
		}
	    }

	
	    return fragment_view;
    }

    /**
     * The listener runs on every layout pass. Below API 16, where getMaxLines is not available,
     * the button is hidden and the text capped at 5 lines. Otherwise the button shows when the
     * last line is ellipsized or the text is at 5 lines, and it switches between 1 and 5 lines.
     */
    private void setMoreButton(final TextView textView, final CheckBox moreBtn){
		ViewTreeObserver vto = textView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() {
			try {
			if(Build.VERSION.SDK_INT < 16 ){
			    moreBtn.setVisibility(View.GONE);
			    textView.setMaxLines(5);
			}else{
			
		if(null != textView && null != textView.getLayout()){
		    Layout layout = textView.getLayout();
		    int lines = layout.getLineCount();
		    if(lines > 0){
			int ellipsisCount = layout.getEllipsisCount(lines-1);

			if(ellipsisCount > 0 || textView.getMaxLines() == 5 ){ 
			    moreBtn.setVisibility(View.VISIBLE);//...이 보이면 펼치기가 필요함.
			    moreBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					    if(textView.getMaxLines() == 1){
						textView.setMaxLines(5);
					    }else{
						textView.setMaxLines(1);
					    }
					}
			    });
			}else{//...이 보이지 않으면 더보기 숨기고...
			    moreBtn.setVisibility(View.GONE);
			}
		    }
		    }
		}
		
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    } 
		});
		
    }


    /**
     * False only for video in one of the two excluded group codes; audio always shows the header.
     */
    private boolean isLastTitleViewVisibility(PlayerData item){
	boolean visibilityFlag = true;
	if(item.isVideo()){
	    Episode e = item.getCurrentEpisode();
	    if(e != null && e.getGroupCode() != null && 
		    (e.getGroupCode().equals("I0000-0561") ||
			    e.getGroupCode().equals("I0000-0961"))){
		visibilityFlag = false;
	    }
	}
	
	return visibilityFlag;
	
    }

    /**
     * Needs an on-demand video (Episode or ZzimItem) whose program has related clips, as found by
     * DownloadLastEpisodeListTask.
     */
    private boolean isHotclipButtonVisibility(PlayerData item){
	return (item instanceof Episode || item instanceof ZzimItem) && item.isVideo() && isEpisodeClip ;
    }



    @Override
    public boolean onBackPressed() {
	return true;
    }


    /**
     * Stores the downloaded detail, passes it to the controller, redraws the hot clip info area
     * and passes it to both comment fragments.
     */
    public void setEpisode(Episode episode){
	mCurrentEpisode = episode;
	
	if(mControllerView != null) {
	    mControllerView.setCurrentEpisode(mCurrentEpisode);
	}
	
	    try{
	    hotClipInfoLayout.removeAllViews();
	    mProgramInfoView = getProgramInfoView(mProgramInfoView, hotClipInfoLayout, LayoutInflater.from(getBaseActivity()), mCurrentData);
	    
	    if(mProgramInfoView != null)
		hotClipInfoLayout.addView(mProgramInfoView);		
	    
	    }catch(BaseFragment.NotAttachedException e){}

	if(oneLineFrag != null) {
	    if(oneLineFrag.isResumed() || oneLineFrag.isAdded()){
		oneLineFrag.setEpisode(mCurrentEpisode);
	    } else {
		oneLineFrag.setEpisode(mCurrentEpisode);
	    }
	}
	
	if(oneLineInLand != null){
	    // A landscape comment fragment not yet attached gets the data in its arguments so that it
	    // reads them on attach; if replacing the arguments throws, the episode is set directly
	    // instead.
	    if(!oneLineInLand.isResumed() && !oneLineInLand.isAdded()){
		try{
		    
		    Bundle params = oneLineInLand.getArguments();
		    if(params == null){
			params = new Bundle();	    
		    }
		    params.putSerializable("data", mCurrentData);
		    params.putSerializable("episode", episode);		
		    oneLineInLand.setArguments(params);		
		}catch(Exception e){
		    oneLineInLand.setEpisode(mCurrentEpisode);
		}
		
	    } else {
		
		oneLineInLand.setEpisode(mCurrentEpisode);
		
	    }
	}
    }


    /**
     * Reads the position and length from the binder and shows them; failures are only logged, so
     * the bar keeps its last values.
     */
    private void updateOnDemandProgress(){
	try{
	int curPos = 0; 
	int duration = 0;
	
	    curPos = mPlayer.getCurrentPosition();
	    duration = mPlayer.getDuration();

	    mControllerView.setCurrentPosition(curPos, duration);
	}catch(Exception e){
	    BaseLog.e(e);
	}
    }
    
    /**
     * Live progress is drawn from the current episode's service start and end times; without an
     * episode nothing changes.
     */
    private void updateLiveProgress(){
	Episode e = mCurrentData.getCurrentEpisode();
	
	if(e != null){
	    String startTime = e.getServiceStartTime();
	    String endTime = e.getServiceEndTime();
	
	    try{
		// progress time
		mControllerView.setLiveTimeProgress(startTime, endTime);
			    
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	}
    }

	/**
	 * Playing starts the one progress loop that matches the current type, after removing both, so
	 * at most one of the two runs; any other status removes both.
	 */
	@Override
	public void onUpdatePlayerStatus(int status) {
		if (mControllerView != null)
			mControllerView.setStatus(status);
		// the on-demand and live progress messages drive the periodic time updates
		if (status == PlayerService.STATUS_PLAYING) {
			mHandler.removeMessages(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
			mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);
			if (mCurrentData instanceof Episode) {
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
			} else if (mCurrentData instanceof ChannelItem) {
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_LIVE_PROGRESS);
			} else if (mCurrentData instanceof ZzimItem) {
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
			} else if (mCurrentData instanceof HotClipItem) {
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
			}

		} else {
			mHandler.removeMessages(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
			mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);
		}

		// Only a change into STATUS_STOP sends the extra on-demand progress message. A repeated stop
		// report does nothing because mCurStatus already holds it.
		if (status == PlayerService.STATUS_STOP) {
			if (mCurStatus != status) {
				if (mCurrentData instanceof Episode) {
					mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
				} else if (mCurrentData instanceof HotClipItem) {
					mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
				}
			}

		}
		mCurStatus = status;
	}

	public void hideSoftKey() {

	}

	/**
	 * The three add-dialog choices hand off to the main activity; subscription and favourite take
	 * the current episode from the binder, and any failure is ignored.
	 */
	@Override
	public void onAddPlaylist() {
		try {
			getMainActivity().showPlaylistPopup();
		} catch (NotAttachedException e) {
		}
	}

	@Override
	public void onAddSubscri() {
		try {
			Episode item = mPlayer.getCurrentData().getCurrentEpisode();
			getMainActivity().createSubscri(item.getProgramCode());
		} catch (Exception e) {
		}
	}

	@Override
	public void onAddFavorite() {
		try {
			Episode item = mPlayer.getCurrentData().getCurrentEpisode();
			getMainActivity().createFavorite(item.getId());
		} catch (Exception e) {

		}
	}

	/**
	 * One SNS name skips the login check and opens the write dialog at once; the others check the
	 * SNS login first, which ends in onLoginCheck.
	 */
	@Override
	public void selectSNS(String snsName) {
		mProgress = KProgressDialog.show(getActivity(),
				getString(R.string.main_str14), getString(R.string.main_str15),
				getFragmentManager(), "sns_select");
		mSnsName = snsName;
		try {
			if (mSnsName.equals("kakao_t")) {
				mProgress.dismiss();
				showWriteDialog();
			} else {
				getSNSManager().isSNSLoginCheck(this);
			}

		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

	}


	/**
	 * An existing login for the chosen service opens the write dialog; without one the SNS login
	 * starts. A null result shows an alert.
	 */
	@Override
	public void onLoginCheck(ISNSData result) {
		if (mProgress != null)
			mProgress.dismiss();
		SNSResultData.SNSObject sns = null;

		if (result != null) {
			if (mSnsName.equals("facebook"))
				sns = result.getFacebook();
			else if (mSnsName.equals("twitter"))
				sns = result.getTwitter();

			if (sns != null) {
				loginSuccess = true;
				showWriteDialog();
			} else {
				try {
					getSNSManager().login(mSnsName, getBaseActivity(), this);
				} catch (Exception e) {
					BaseLog.e(e);
				}
			}
		} else {
			new KAlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.main_str17))
					.setMessage(getString(R.string.main_str18))
					.setPositiveButton(getString(R.string.main_str19), null)
					.show(getFragmentManager(), "alert");
		}
	}

	@Override
	public void onLoginResult(String snsName, boolean result) {
		loginSuccess = result;
	}

	@Override
	public void onWriteResult(String snsName, boolean result, ISNSResult data) {
	}

	/**
	 * Hot clips share their detail episode; other items share the current PlayerData.
	 */
	@Override
	public void showWriteDialog() {
		try {
			SNSFeedDialogFragment dialog = new SNSFeedDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("snsName", mSnsName);
			if (mCurrentData instanceof HotClipItem)
				bundle.putSerializable("playerData", mCurrentEpisode);
			else
				bundle.putSerializable("playerData", mCurrentData);
			dialog.setArguments(bundle);
			dialog.show(getFragmentManager(), "sns_feed");
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * An episode outside the two excluded group codes whose stream is marked conpia asks whether
	 * to open the paid-content page. Hot clips in landscape show the completion layout; everything
	 * else shows the replay button.
	 */
	@Override
	public void onComplete(LiveStream url) {
		if (mCurrentData instanceof Episode) {
			Episode ep = mCurrentData.getCurrentEpisode();
			// these group codes never ask about paid content
			if (!"I0000-0561".equals(ep.getGroupCode())
					&& !"I0000-0961".equals(ep.getGroupCode()))
				if (url.isConpia())
					askConpia();
		}
		if (mCurrentData instanceof HotClipItem) {
			if (isLand()) {
				if (mControllerView != null) {
					((KMediaControllerView) mControllerView)
							.completeLayoutShow();
				} else
					((KMediaControllerView) mControllerView).setReplayButton();
			} else {
				((KMediaControllerView) mControllerView).setReplayButton();
			}
		} else {
			((KMediaControllerView) mControllerView).setReplayButton();
		}

	}

	/**
	 * Confirming opens the help address from getHelpUrl in a browser.
	 */
	private void askConpia() {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.non_free_title)
					.setMessage(R.string.after_non_free_od_text)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String url = getHelpUrl();
									Intent intent = new Intent(
											"android.intent.action.VIEW",
											Uri.parse(url));
									startActivity(intent);
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getChildFragmentManager(), "askConpia");
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends program code and episode id, separated by a slash, to the configured base address;
	 * hot clips use their content-provider codes instead.
	 */
	public String getHelpUrl() {
		String url = ((IClientInitInfo.ApiUrl) AppEnvironmentFactory
				.getDefaultEnvironment().getUrlGetter().getCmsApi().get(
						"broadcast_conpia_episode_read")).getUrl();
		if (mCurrentData instanceof HotClipItem) {
			url += ((HotClipItem) mCurrentData).getCp_program_code() + "/"
					+ ((HotClipItem) mCurrentData).getCp_episode_id();
		} else
			url += mCurrentData.getCurrentEpisode().getProgramCode() + "/"
					+ mCurrentData.getCurrentEpisode().getId();
		return url;
	}

	/**
	 * The two excluded group codes decline resuming at once. Otherwise the dialog's dismiss
	 * listener always reports the answer, and only the positive button turns it to true; the
	 * negative button or dismissing gives false.
	 */
	@Override
	public void onLastPosition(PlayerData data, int lastPos) {
		try {
			Episode ep = data.getCurrentEpisode();
			if (ep != null && ep.getGroupCode() != null
					&& (ep.getGroupCode().equals("I0000-0561") || ep
							.getGroupCode().equals("I0000-0961"))) {
				mPlayer.onPostLastPositionAsk(false);
			} else {
				fromLastPos = false;
				new KAlertDialog.Builder(getBaseActivity())
						.setTitle(
								data.isVideo() ? getString(R.string.simp_str1)
										: getString(R.string.simp_str2))
						.setMessage(
								data.isVideo() ? getString(R.string.simp_str3)
										: getString(R.string.simp_str4))
						.setNegativeButton(
								data.isVideo() ? getString(R.string.simp_str5)
										: getString(R.string.simp_str6), null)
						.setPositiveButton(
								data.isVideo() ? getString(R.string.simp_str7)
										: getString(R.string.simp_str8),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										fromLastPos = true;
									}
								})
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								mPlayer.onPostLastPositionAsk(fromLastPos);

							}
						}).show(getChildFragmentManager(), "askConpia");
			}
		} catch (NotAttachedException e) {

		}

	}

	/**
	 * Starts a new favourite download on each call; earlier ones are not cancelled.
	 */
	public void downloadZzim() {
		new ZzimTask().execute();
	}

	/**
	 * Cancels the running review download first, so only the newest tab or page request posts its
	 * result; a null episode id means the first page.
	 */
	private void getReviewEpisodeList(String episodeId, int checkedId) {
		if (reviewTask != null) {
			reviewTask.cancel(true);
		}
		reviewTask = new GetEpisodeTask();
		reviewTask.checkedId = checkedId;
		reviewTask.lastId = episodeId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			reviewTask.execute();
		}
	}

	/**
	 * Stores the tab and forces a fresh first-page reload.
	 */
	private void changeReviewTab(int checkedId) {
		reviewCheckedId = checkedId;
		reviewAllView.resetRefresh();
		reviewAllView.performRefresh();
	}

	/**
	 * Hides the playlist and shows the favourite strip only when its depth switch is on.
	 */
	public void showBestZzimList() {
		playListContainer.setVisibility(View.GONE);
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		DepthControl dc = ae.getDepthControl();
		if (dc.isReviewZzim()) {
			bestZzimContainer.setVisibility(View.VISIBLE);
		} else {
			bestZzimContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The playlist panel and the favourite strip are never shown together.
	 */
	public void showPlayList() {
		playListContainer.setVisibility(View.VISIBLE);
		bestZzimContainer.setVisibility(View.GONE);
	}

	/**
	 * Hot clips are skipped here. type 0 reloads and type 1 loads the next page; the optional
	 * params carry the audio sort (1 new, 2 top) into the task.
	 */
	private void executeTask(int type, PlayerData data, Integer... params) {
		// hot clips are loaded through executeGenreTask instead
		if (!(data instanceof HotClipItem)) {

			if (mDownloadLastEpisodeTask != null) {
				mDownloadLastEpisodeTask.cancel(true);
			}

			mDownloadLastEpisodeTask = new DownloadLastEpisodeListTask();
			mDownloadLastEpisodeTask.data = data;
			mDownloadLastEpisodeTask.type = type;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mDownloadLastEpisodeTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								params);
			} else {
				mDownloadLastEpisodeTask.execute(params);
			}
		}

	}

	/**
	 * Sends the current landPageCount, the clip's genre code and the fixed "k1" value to the genre
	 * list; type 0 replaces the strip and 1 appends.
	 */
	private void executeGenreTask(int type, PlayerData data) {
		if (clipGenreList != null) {
			clipGenreList.cancel(true);
		}

		clipGenreList = new GetClipGenreList();
		clipGenreList.type = type;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			clipGenreList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					String.valueOf(landPageCount),
					((HotClipItem) data).getProgram_genre_code(), "k1");
		} else {
			clipGenreList.execute(String.valueOf(landPageCount),
					((HotClipItem) data).getProgram_genre_code(), "k1");
		}

	}

	/**
	 * True for a Segment, or for a live channel with multi-stream items when live segments are
	 * enabled.
	 */
	public boolean isSegment() {
		if (mCurrentData == null) {
			return false;
		}
		return mCurrentData instanceof Segment
				|| (mCurrentData instanceof ChannelItem
						&& ((ChannelItem) mCurrentData).getMultiStreamItems() != null && mDepth
							.isLiveSegment());
	}

	/**
	 * Resets fromLastPos and tells the user the playlist has finished.
	 */
	@Override
	public void onCompletePlaylist(Playlist mCurrentPlaylist) {
		try {
			fromLastPos = true;
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(getString(R.string.simp_str9))
					.setMessage(getString(R.string.simp_str10))
					.setPositiveButton(android.R.string.ok, null)
					.show(getChildFragmentManager(), "onCompletePlaylist_dialog");
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Any tap clears the back-stack flag and hides the back button before playing. Positions are
	 * range-checked against each adapter, except in the landscape strip, where hot clips play
	 * directly and episodes need a login.
	 */
	@Override
	public boolean onItemClick(HorizontalPagingScrollView parent, View view,
			int position) {

		try {
			isAddToBackStack = false;
			updateMenuBackButton();
			switch (parent.getId()) {
			case R.id.bestZzimView:
				if (bestZzimAdapter != null && position >= 0
						&& position < bestZzimAdapter.getCount()) {
					ZzimItem item = bestZzimAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playZzim(item);
				}
				break;
			case R.id.playListView:
				if (mPlayListAdapter != null && position >= 0
						&& position < mPlayListAdapter.getCount()) {
					showPlayList();
					getMainActivity().playPlaylist(mCurrentPlaylist, position);
				}
				break;
			case R.id.reviewAllView:
				if (mReviewAdapter != null && position >= 0
						&& position < mReviewAdapter.getCount()) {
					Episode item = mReviewAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.lastProgramListView:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.landProgramInfoList:
				if (mLandLastProgramAdapter != null) {
					PlayerData item = mLandLastProgramAdapter
							.getHotClipItem(position);
					showBestZzimList();
					if (item instanceof HotClipItem) {
						getMainActivity().playHotClip((HotClipItem) item);
					} else {
						if (!MainApp.app.getLoginManager().isLogin()) {
							// episodes need a signed-in user
							showLoginDialog(null);
						} else {
							getMainActivity().playOnDemand((Episode) item);
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
		return true;
	}

	/**
	 * A touch in landscape or multi-window hides the menu.
	 */
	@Override
	public void onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if (isLand() || isMultiWindow()) {
					getMainActivity().setMenuVisiblity(false);
				}
			} catch (NotAttachedException e1) {
			}
		}
	}

	@Override
	public void on3GErrorWhilePlaying() {
		showNeed3GEnablePopUp();
	}

	/**
	 * Playback that starts while the fragment is not resumed is marked so that onResume starts it
	 * again.
	 */
	@Override
	public void onStartPlay(LiveStream url) {
		if (mControllerView != null) {
			mControllerView.setLiveStreamInfo(url);
		}

		if (!isResumed()) {
			afterResumeStart = true;
		}
	}

	@Override
	public void onDomesticError() {

		try {
			mControllerView.showErrorMessage(getBaseActivity().getString(
					R.string.domestic_error));
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

	}

	@Override
	public void onResultAlert(String resultAlert) {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.app_name).setMessage(resultAlert)
					.setNeutralButton(android.R.string.ok, null)
					.show(getChildFragmentManager(), "onResultAlert");
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Switches the live channel to the chosen stream and restarts; the cast assumes the current
	 * item is a ChannelItem.
	 */
	@Override
	public void onMultiChannelClick(int index) {
		ChannelItem ci = (ChannelItem) mPlayer.getCurrentData();
		ci.setMultiStreamIndex(index);
		mPlayer.setData(ci);
		mPlayer.stop();
		try {
			mPlayer.start();
		} catch (PlayerService.Player3GException e) {
			showNeed3GEnablePopUp();

		}
	}

	/**
	 * Same dispatch as the paging-list variant, but the landscape list reads mLastProgramAdapter,
	 * and the back button is not touched here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			switch (parent.getId()) {
			case R.id.bestZzimView:
				if (bestZzimAdapter != null && position >= 0
						&& position < bestZzimAdapter.getCount()) {
					ZzimItem item = bestZzimAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playZzim(item);
				}
				break;
			case R.id.playListView:
				if (mPlayListAdapter != null && position >= 0
						&& position < mPlayListAdapter.getCount()) {
					showPlayList();
					getMainActivity().playPlaylist(mCurrentPlaylist, position);
				}
				break;
			case R.id.reviewAllView:
				if (mReviewAdapter != null && position >= 0
						&& position < mReviewAdapter.getCount()) {
					Episode item = mReviewAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.lastProgramListView:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.landProgramInfoList:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			default:
				break;
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * The link kind follows the item type; an item of any other type copies a null link. API 11
	 * and up use the content ClipboardManager; older versions use the text one.
	 */
	@Override
	public void selectLinkCopy() {
		try {
			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter getter = ae.getUrlGetter();
			String link = null;
			if (mCurrentData instanceof ChannelItem) {
				link = getter.getLiveLinkUrl(
						((ChannelItem) mCurrentData).getId(), false);
			} else if (mCurrentData instanceof Episode) {
				link = getter.getReviewLinkUrl(
						((Episode) mCurrentData).getId(), false);
			} else if (mCurrentData instanceof HotClipItem) {
				link = getter.getHotclipLinkUrl(
						((HotClipItem) mCurrentData).getShortclip_id(), false);
			}
			if (Build.VERSION.SDK_INT >= 11) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clip", link);
				clipboard.setPrimaryClip(clip);
			} else {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(link);
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(R.string.sns_url_copy_text),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * 본영상 재생 시작
     */
    @Override
    public void startVideo() {
        // Clears the ad flag at once, while the controller switch is posted to the UI thread.
        try {
            isVideoAd = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.startVideo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 선행 광고 시작
     * 스킵이 가능하면 스킵 버튼을 표시하고 활성화한다
     */
    @Override
    public void startVideoAd(final String title, final String clickUrl, final String clickCall) {
        // Tapping the ad asks before leaving. Confirming opens the advertiser page, reports the
        // click, ends the ad and sets the shared clicked and skip flags, which onResume and
        // onDestroy read.
        isVideoAd = true;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);

                            //광고 클릭 콜백
                            mPlayer.clickPreRollAd();
                            completeVideoAd();
                            Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(true);
                            Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(true);
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askMoveExternalLink");
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        };

        View.OnClickListener clickCallListener = null;
        mControllerView.startVideoAd(clickUrl, clickListener, clickCallListener);

        // When skipping is allowed, the countdown shows with the constant 2 as its seconds, the
        // skip button is enabled, and the shared flag is cleared so that the next ad starts
        // without it.
        if (Vast2StaticVariables.PreRollAdIndex.isEnableProllSkip()) {
            int adsCount = 2;
            showPreRollAdSkipWithSeconds(adsCount);
            enablePreRollAdSkip();

            //스킵가능플래그 초기화
            Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
        }
    }


    /**
     * Posted to the UI thread like the other ad callbacks, so the controller view is touched there
     * whatever thread calls in.
     */
    @Override
    public void completeVideoAd() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.completeVideoAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 선행 광고 스킵까지 남은 시간 표시
     */
    @Override
    public void showPreRollAdSkipWithSeconds(final int remainingSeconds) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.showPreRollAdSkipWithSeconds(remainingSeconds);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스킵 버튼 활성화
     */
    @Override
    public void enablePreRollAdSkip() {
        // A tap on skip disables the button before telling the player, so a second tap does
        // nothing.
        final View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControllerView.disablePreRollAdSkip();
                mPlayer.clickSkipButton();
            }
        };

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enablePreRollAdSkip(skipListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스킵 버튼 비활성화
     */
    @Override
    public void disablePreRollAdSkip() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disablePreRollAdSkip();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 오버레이 광고 시작
     * 광고 이미지와 광고주 페이지 URL로 오버레이 광고를 표시한다
     */
    @Override
    public void startOverlayAd(final Bitmap adImageBitmap, final String clickUrl) {
        // Confirming the overlay ad opens the advertiser page, reports the click and completion,
        // and records the completion time in seconds with a flag in the shared ad state.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);

                            //광고 클릭 콜백
                            mPlayer.clickOverlayAd();


                            //광고 완료 콜백
                            mPlayer.isLoadedOverlayAd();

                            Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = System.currentTimeMillis()/1000L;
                            Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = true;


                        }
                    }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askMoveExternalLink");
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.startOverlayAd(adImageBitmap, clickUrl, clickListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 광고 닫기 버튼 ( x ) 활성화
     */
    @Override
    public void enableOverlayAdClose() {
        // The close button hides the overlay and reports it to the player.
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enableOverlayAdClose(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disableOverlayAd();
                            mPlayer.isLoadedOverlayAd();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 광고 닫기 버튼 ( x ) 비활성화
     */
    public void disableOverlayAdClose() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disableOverlayAdClose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 오버레이 광고 종료
     */
    @Override
    public void disableOverlayAd() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disableOverlayAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other ad callbacks, this calls the controller directly without posting.
     */
    @Override
    public void onSetAdProgress()   {
        mControllerView.SetAdProgress();
    }


    /**
     * Loads one hot clip's details by short clip id. A failure is returned with code E0001 but no
     * object, so it ends in the same clearing branch as a missing result.
     */
    class DownloadHotclipTask extends AsyncTask<String, Void, HotClipResultDTO<HotClipItemform>> {
        String item;
        KProgressDialog pd;

        @Override
        protected HotClipResultDTO<HotClipItemform> doInBackground(String... params) {
            item = params[0];
            try {
                HotClipResultDTO<HotClipItemform> hotClipItem = getDataGetter().getHotClipItem(item);
                return hotClipItem;
            } catch (Exception e) {
                e.printStackTrace();
                return new HotClipResultDTO<HotClipItemform>("E0001", "");
            }
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipItemform> result) {
            super.onPostExecute(result);
            hotinfoTask = null;

            if(pd != null){
                pd.dismiss();
            }

            // Any result without code E0001 or without an object clears the controller's episode.
            if (result == null || !"E0001".equals(result.getResult_code()) || result.getObject() == null ) {
                mControllerView.setCurrentEpisode(null);
                return;
            }

            if(result.getObject().getData() == null || result.getObject().getData().getCurrentEpisode() == null){
                mControllerView.setCurrentEpisode(null);
            }else{
                // 새 데이터로 바꿔도 기존 tCode, tTitle은 유지
                String tcode="",ttitle="";
                // The theme code and title on the old item decide which past-clip view opens, so
                // they are copied onto the new item before it replaces mCurrentData.
                if (mCurrentData instanceof HotClipItemImpl) {
                    HotClipItemImpl hotClipImle = ((HotClipItemImpl) mCurrentData);
                    tcode = hotClipImle.tCode;
                    ttitle = hotClipImle.tTitle;
                }
                mCurrentData = result.getObject().getData();
                HotClipItemImpl hotClipImle = ((HotClipItemImpl) mCurrentData);
                hotClipImle.tCode = tcode;
                hotClipImle.tTitle = ttitle;
                setEpisode(result.getObject().getData().getCurrentEpisode());

                if(mControllerView instanceof KMediaControllerView && mCurrentData instanceof HotClipItemImpl){
                    ((KMediaControllerView)mControllerView).setPlayerDataDetail((HotClipItemImpl)mCurrentData);
                    ((KMediaControllerView)mControllerView).setAdInfo(((HotClipItemImpl)mCurrentData).getAdInfo());
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hotinfoTask = null;
        }
    }


    /**
     * Loads episode or segment details for the item given to the constructor; updateInfoFragments
     * cancels it when the item changes.
     */
    @SuppressLint("NewApi")
    class DownloadEpisodeInfoTask extends AsyncTask<Void, Void, HttpResultDTO<Episode>> {
        PlayerData mData;

        public DownloadEpisodeInfoTask(PlayerData data) {
            this.mData = data;
        }


        @Override
        protected HttpResultDTO<Episode> doInBackground(Void... params) {
            try {
                if (mData instanceof Segment)
                    return MainPlayerFragment.this.getDataGetter().getSegmentDetail(((Segment) mData).getSegmentId());
                else {
                    String progrmCode = mData.getCurrentEpisode().getProgramCode();
                    String episodeId = mData.getCurrentEpisode().getId();
                    DataGetter dg = MainPlayerFragment.this.getDataGetter();
                    return dg.getEpisodeDetail(progrmCode, episodeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new HttpResultDTO<Episode>(1, "");
            }
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Episode> result) {
            super.onPostExecute(result);
            infoTask = null;

            if (isCancelled())
                return;

            if (result.getResult() != 0) {
                mControllerView.setCurrentEpisode(null);
                return;
            }

            mCurrentData = mData;
            Episode e = result.getObject();
            // Only a detail whose id matches the current episode's id is applied, so a late answer
            // for another episode does not overwrite the screen.
            if (e == null || e.getProgramCode() == null || mCurrentData == null || mCurrentData.getCurrentEpisode() == null || e.getId() == null || !e.getId().equals(mCurrentData.getCurrentEpisode().getId())) {
                mControllerView.setCurrentEpisode(null);
            } else {
                setEpisode(e);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            infoTask = null;
        }

        /**
         * A cancelled task passes its result through onPostExecute only so that infoTask is
         * cleared; the isCancelled check returns before anything else.
         */
        @Override
        protected void onCancelled(HttpResultDTO<Episode> result) {
            super.onCancelled(result);
            onPostExecute(result);
        }
    }
    /**
     * Reports an ad view for the current hot clip; for other items it returns a placeholder result
     * without a request.
     */
    class AdViewCountTask extends AsyncTask<String,Void, HotClipResultDTO<HotClipItemform>> {

        @Override
        protected HotClipResultDTO<HotClipItemform> doInBackground(String... params) {
            try {
                if (mCurrentData == null || !(mCurrentData instanceof HotClipItemImpl))
                    return new HotClipResultDTO<HotClipItemform>("E0001", "");

                return getDataGetter().adViewCount(((HotClipItemImpl)mCurrentData).getShortclip_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new HotClipResultDTO<HotClipItemform>("E0001", "");
        }


    }

	/**
	 * Loads the past-episode list for the current item. REFRESH fetches the first page with
	 * fallbacks to top-20 lists; MORE fetches the page after the last loaded episode, whose id is
	 * the cursor. mLastPrograms is read in the background and replaced or extended on the UI
	 * thread in onPostExecute.
	 */
	class DownloadLastEpisodeListTask extends AsyncTask<Integer, Void, HttpResultDTO<EpisodeList>> {
		public static final int REFRESH = 0;
		public static final int MORE = 1;
	
		int type = REFRESH;
		public PlayerData data;
		
		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(Integer... params) {
			HttpResultDTO<EpisodeList> result = null;
			try {
				DataGetter dg = getDataGetter();
				
				// MORE needs entries already loaded; with none, the request runs as REFRESH.
				if(type == MORE && mLastPrograms != null && mLastPrograms.getList() != null && mLastPrograms.getList().size() > 0) {
					List<? extends Episode> episodes = mLastPrograms.getList();
					Episode lastEpisode = episodes.get(episodes.size() - 1);
					if(data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if(isSegment()) {	//복속영상
							if(ci.getCurrentEpisode().getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), ((Segment)lastEpisode).getSegmentId());
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {	//본방 VOD or radio list
							if(ci.isVideo()) {
								result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								// This local audio-sort variable hides the task's type field, so
								// the choice between REFRESH and MORE is not affected.
								Integer type = 1;	//1 - new, 2 - top
								
								if(params != null && params.length != 0) { 	type = params[0]; }
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());			
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
								}
							}
						}
					}  else if(data instanceof Episode) {
						if(isSegment() && lastEpisode instanceof Segment) {
							Segment segment = (Segment) data;
							if(segment.getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(segment.getGroupCode(), ((Segment)lastEpisode).getSegmentId());
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(data.isVideo()) {
								result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								Integer type = 1;	//1 - new, 2 - top
								if(params != null && params.length != 0) { 	type = params[0]; }
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());			
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
								}
							}
						}
					}else {
						// Item types other than ChannelItem and Episode throw, which the catch
						// turns into a failure result.
						throw new Exception();
					}
				} else {
					/**
					 * 에피소드 갱신하고 돌아가면 MORE !로 내려가는데 이경우에는 TOP20맨 위에 가 있는지 등이 초기화 되지 않게 된다. 
					 */
					top20 = false;
					// The type is set to REFRESH here, so a MORE request that had nothing to page
					// from is treated as a reload in onPostExecute.
					type = REFRESH;
					if(data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if(isSegment()) { //아마도 chennel에 segment인 경우는 없다
							if(ci.getCurrentEpisode().getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), null);
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(ci.isVideo()) {
								
								// A live video channel without a program code goes straight to the
								// top-20 list.
								if(data.getCurrentEpisode() == null
										|| data.getCurrentEpisode().getProgramCode() == null
										|| data.getCurrentEpisode().getProgramCode().length() == 0) {
									top20 = true;
								}
								
								if(top20) {
									result = dg.getTop20Episode(null);
								} else { //불러오고 데이터 없으면 Top20
									result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), null);
									
									// An empty first page from the program falls back to the
									// top-20 list and sets top20, which changes the header and the
									// tab label.
									if(result.getResult() == 0 && (result.getObject() == null 
										|| result.getObject().getList() == null 
										|| result.getObject().getList().size() == 0)) {
										 result = dg.getTop20Episode(null);
										 //top20실제로 불러온 경우 표시.
										 top20 = true;
									}
								}
								
							} else {
								Integer type = 1; //1 - new, 2 - top
								
								if(params != null && params.length != 0) { 	type = params[0]; }
								
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
									// 데이터 없으면 Top20
									if(result.getResult() == 0 && (result.getObject() == null 
										|| result.getObject().getList() == null 
										|| result.getObject().getList().size() == 0)) {
										 result = dg.getTop20RadioEpisode(null);
									}
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
								}
							}
						}
					}  else if(data instanceof Episode || data instanceof ZzimItem) {
						if(isSegment()) { 	// 복속영상
							Segment segment = (Segment) data;
							if(segment.getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(segment.getGroupCode(), null);
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(data.isVideo()) { 	// Video일 경우만 이전회차를 표시함.
								result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), null);
								
								// 관련 클립 있는지 체크
								HttpResultDTO<HotClipProgramCheckItem> episodeClipItem = getDataGetter().getHotClipProgramCheck("shotclip_cnt_of_program", new String[]{data.getCurrentEpisode().getProgramCode(), "s1"});
								
								// Sets isEpisodeClip from the program's related-clip count, which
								// decides whether the clip button shows.
								if(episodeClipItem != null && episodeClipItem.getObject() != null) {
									HotClipProgramCheckItem hotClipProgramCount = episodeClipItem.getObject();
									int count = Integer.valueOf(hotClipProgramCount.getTotalCount());

									if(count > 0) {
										isEpisodeClip = true;
									} else {
										isEpisodeClip = false;
									}
								}
							} else {// Radio일 경우 전체차, 최신차를 표시함.
								Integer type = 1;	// 1 - new, 2 - top
								if(params != null && params.length != 0) { 	type = params[0]; }

								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
								}
							}
						}
					}else {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				BaseLog.e(e);
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLastEmptyView != null) {
				mLastEmptyView.setVisibility(View.GONE);
			} 

		}

		/**
		 * Replaces the list on REFRESH and appends on MORE, then updates the loading indicators
		 * and more-flags of both lists, the clip button and the header. The landscape strip is
		 * left alone while a hot clip plays, because it shows genre clips then.
		 */
		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			
			if(isCancelled()) return;

			if(lastProgramListView != null) {
				lastProgramListView.resetMore();
				lastProgramListView.resetRefresh();
			}
			
			// 클립이 아닌 경우
			if(!(mCurrentData instanceof HotClipItem)) {
				if(landProgramInfoList != null) {
					if(mDepth.isReviewHorizontal()) {
						landProgramInfoList.resetMore();
						landProgramInfoList.resetRefresh();
					}
				}
			}
			
			// On REFRESH a failed download leaves mLastPrograms null, so the list shows its empty
			// state.
			if(type == REFRESH) {
				mLastPrograms = result.getObject();
			} else {
				if(mLastPrograms != null) {
					List list = mLastPrograms.getList();	// 기존에 불러온 데이터들
					EpisodeList tmp = result.getObject(); 	// 새로 불러온 데이터들로 만들어진 episodelist
					if(tmp != null) {
						List addedList = tmp.getList(); 	// 새로 불러온 데이터들
						list.addAll(addedList);
						mLastPrograms.setMore(tmp.hasMore());
					}
				}else {
					mLastPrograms = result.getObject();
				}
			}
			
			if(mLastProgramAdapter != null) {
				mLastProgramAdapter.notifyDataSetChanged();
			}
			
			// 클립이 아닌 경우
			if(!(mCurrentData instanceof HotClipItem)) {
				if(mLandLastProgramAdapter != null) {
					mLandLastProgramAdapter.notifyDataSetChanged();
				}
			}
			
			if(lastProgramListView != null) {
				if(mLastPrograms != null) {
					lastProgramListView.setMoreEnable(mLastPrograms.hasMore());
				} else {
					lastProgramListView.setMoreEnable(false);
				}
			}
			
			// 클립, 본방이 아닌 경우 세팅
			if(!(mCurrentData instanceof HotClipItem) && !(mCurrentData instanceof ChannelItem)) {
				if(landProgramInfoList != null) {
					if(mLastPrograms != null) {
						landProgramInfoList.setMoreEnable(mLastPrograms.hasMore());
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				}
			}
			
			if(hotclipButton != null) {
				if(isHotclipButtonVisibility(mCurrentData)) {
					hotclipButton.setVisibility(View.VISIBLE);
				} else {
					hotclipButton.setVisibility(View.GONE);
				}
			}
			
			if(mLastProgrmView != null) {
				TextView hotclipTitle = (TextView) mLastProgrmView.findViewById(R.id.last_header_title);
				if(hotclipTitle != null) {
					hotclipTitle.setText(getLastTitleText(mCurrentData, top20));		
					Drawable d;
					if(top20) {
						d = getResources().getDrawable(R.drawable.tit_icon_best);
					} else {
						d = getResources().getDrawable(R.drawable.tit_icon_replay);
					}
					hotclipTitle.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
			}
			
			//Essence 윈도우 타이틀변경 코드
			try {
				// The past-episode tab is renamed for segments and for the top-20 fallback; a
				// missing tab is ignored.
				if(isSegment()) {
					
					String segmentTabStr = getString(R.string.program_info_header_live_vivid_vod);
					
					RadioButton rb = ((RadioButton)getView().findViewById(R.id.programPastEpTab));
					
					rb.setText(segmentTabStr);
				}else if(top20) {
					
					String essenceTabStr = getString(R.string.program_info_header_live_top_vod);
					
					RadioButton rb = ((RadioButton)getView().findViewById(R.id.programPastEpTab));
					
					rb.setText(essenceTabStr);
				}
			}catch(Exception e) {
				
			}
		
		}
	}
	
	// 클립임
		class GetClipList extends AsyncTask<Object , Void, HotClipResultDTO<HotClipListImpl>> {
			
			/**
			 * Loads one page of the play-best clip list into the landscape strip while a live
			 * channel plays; pageCount picks the page.
			 */
			String themeCode;

			@Override
			protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
				
				HotClipResultDTO<HotClipListImpl> result = null;
				
				try {
					result = getDataGetter().getHotClips("playbest_list", null, pageCount, null);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return result;
			}

			@Override
			protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
				super.onPostExecute(result);
				
				if(landProgramInfoList != null) {
					landProgramInfoList.resetRefresh();
					landProgramInfoList.resetMore();
				}
				
				if(result != null && "E0001".equals(result.getResult_code())) {
					if(result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
						List<HotClipItem> resultList = (List<HotClipItem>) result.getObject().getList();
						// Page 1 replaces the strip's items and later pages append.
						if(pageCount == 1) {
							mLandLastProgramAdapter.addAllItem(resultList);
						} else {
							mLandLastProgramAdapter.addItems(resultList);
						}
						// More than 4 rows allows another page: 5 rows enables more, 4 rows does
						// not.
						if(result.getObject().rows.size() > 4) {
							landProgramInfoList.setMoreEnable(true);
						} else {
							landProgramInfoList.setMoreEnable(false);
						}
						mLandLastProgramAdapter.notifyDataSetChanged();
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				} else {
					landProgramInfoList.setMoreEnable(false);
				}
			}
		
	}
		
	/**
	 * Loads genre clips into the landscape strip while a hot clip plays; type 0 replaces and
	 * anything else appends, with the same more-than-4-rows rule as GetClipList.
	 */
	class GetClipGenreList extends AsyncTask<String , Void, HotClipResultDTO<HotClipListImpl>> {

		String hotClipApi;
		int type = 0;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected HotClipResultDTO<HotClipListImpl> doInBackground(String... params) {
			HotClipResultDTO<HotClipListImpl> result = null;
			try {
				result = getDataGetter().getHotClipGenre("list_of_genre", params);
			} catch (Exception e) {
				e.printStackTrace();
				result = new HotClipResultDTO<HotClipListImpl>("E0001", ""); 
			}	
			return result;
		}
	
		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
			super.onPostExecute(result);
			
			if(landProgramInfoList != null) {
				landProgramInfoList.resetMore();
				landProgramInfoList.resetRefresh();
			}
			
			if(result != null && "E0001".equals(result.getResult_code())) {
				if(result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
					List<HotClipItem> resultList = (List<HotClipItem>) result.getObject().getList();
					if(type == 0) {
						mLandLastProgramAdapter.addAllItem(resultList);
					} else {
						mLandLastProgramAdapter.addItems(resultList);
					}
					if(result.getObject().rows.size() > 4) {
						landProgramInfoList.setMoreEnable(true);
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				} else {
					landProgramInfoList.setMoreEnable(false);
				}
			} else {
				landProgramInfoList.setMoreEnable(false);
			}
			if(mLandLastProgramAdapter != null) {
				mLandLastProgramAdapter.notifyDataSetChanged();
			}
		}
	
	}
	
	/**
	 * PlayBest 정렬순서 : 비트레이트 높은 순
	 * 문자열 비교가 아닌 
	 * 따로 비트레이트로 파싱해서 비교함
	 */
	class EssenceBitrateCompare implements Comparator<String> {
		
		/**
		 * Higher bitrates sort first: "1.5M", "1M", "500k" come out in that order.
		 */
		@Override
		public int compare (String str1, String str2) {
			int rs = 0;
			float lhaBit = getBitrateParseInt(str1);
			float rhsBit = getBitrateParseInt(str2);
			
			rs = lhaBit > rhsBit ? -1 : lhaBit < rhsBit ? 1 : 0;
			return rs;
		}
		
		/**
		 * 1M = 1024K, K 단위로 반환
		 * @param bitrate
		 * @return
		 */
		private float getBitrateParseInt(String bitrate) {
			// "1.5M" becomes 1.5 × 1024 = 1536 and "500k" becomes 500. A string with neither unit
			// becomes 0, so it sorts last.
			float parseInt = 0;
			int SPACE_KB = 1024; // 1M는 1024K다.

			if( bitrate.contains("k") || bitrate.contains("K")) {
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)k", ""));
			}else if( bitrate.contains("m") || bitrate.contains("M") ) {
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)m","")) * SPACE_KB;
			}
			
			return parseInt;
		}
		
	}

	/**
	 * Shows mReviewData as rows; notifyDataSetChanged also switches the empty view from the count.
	 */
	class ReviewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		int COLUMN_COUNT = 3;

		public ReviewAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public int getCount() {
			if (mReviewData != null && mReviewData.getList() != null) {
				return mReviewData.getList().size();
			}
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if (getCount() <= 0) {
				mReviewEmptyView.setVisibility(View.VISIBLE);
			} else {
				mReviewEmptyView.setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public Episode getItem(int position) {

			if (mReviewData != null && mReviewData.getList() != null) {
				return (Episode) mReviewData.getList().get(position);
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			final Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				final TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.getEpisodeTitle());

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName()+" / "+KTextUtils.reviewDateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				TextView storyText = (TextView) convertView.findViewById(R.id.story);
				storyText.setText(item.getStory());
			}
			return convertView;
		}
	}

	/**
	 * Loads one page of the list for the tab in checkedId. A null or empty lastId means a first
	 * page, so onPreExecute clears the old data and hides more-loading.
	 */
	class GetEpisodeTask extends AsyncTask<Void, Void, HttpResultDTO<EpisodeList>> {
		String lastId = null;
		public int checkedId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (lastId == null || lastId.length() == 0) {
				reviewAllView.setMoreEnable(false);
				mReviewData = null;
				mReviewEmptyView.setVisibility(View.GONE);
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(Void... params) {
			HttpResultDTO<EpisodeList> ret = null;
			try {
				DataGetter dg = getDataGetter();
				// The first page is asked for with an empty cursor.
				if (lastId == null) {
					lastId = "";
				}
				switch(checkedId) {
				case R.id.reviewVodTabDrama:
					ret = dg.getDramaTVEpisode(lastId);
					break;
				case R.id.reviewVodTabEnt:
					ret = dg.getEntertainmentTVEpisode(lastId);
					break;
				case R.id.reviewVodTabCult:
					ret = dg.getCultureTVEpisode(lastId);
					break;
				case R.id.reviewAodTabAll:
					ret = dg.getNew50RadioEpisode(lastId);
					break;
				case R.id.reviewAodTabTop:
					ret = dg.getRadioTotalEpisode(lastId);
					break;
				case R.id.reviewAodTabNew:
					ret = dg.getTop20RadioEpisode(lastId);
					break;
				default:
					ret = dg.getFreeTvEpisode(lastId, 0);
					break;
				}
			} catch (Exception e) {
				BaseLog.e(e);
				ret = new HttpResultDTO<EpisodeList>(1, "");
			}
			return ret;
		}

		/**
		 * A first page lands in the empty mReviewData left by onPreExecute; later pages append and
		 * take the server's more-flag. On failure more stays enabled only when pages are already
		 * loaded.
		 */
		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				if (lastId == null) {
					reviewAllView.resetRefresh();
				} else{
					reviewAllView.resetMore();
				}
				return;
			}
			reviewAllView.resetMore();
			reviewAllView.resetRefresh();

			reviewTask = null;
			if (result.getResult() == 0) {
				List<Episode> list = (List<Episode>) result.getObject().getList();
				if (list != null && list.size() > 0) {
					if (lastId == null) {
						mReviewData = null;
					}
					if (mReviewData == null) {
						mReviewData = result.getObject();
					} else {
						List origin = mReviewData.getList();
						origin.addAll(list);
						mReviewData.setMore(result.getObject().hasMore());
					}
					reviewAllView.setMoreEnable(mReviewData.hasMore());
					mReviewAdapter.notifyDataSetChanged();
					return;
				} else {
					Log.e("review", "list null");
					reviewAllView.setMoreEnable(false);
					mReviewAdapter.notifyDataSetChanged();
				}
			} else{
				Log.e("review", "list null"+result.getResult());
				if (mReviewData == null) {
					reviewAllView.setMoreEnable(false);
				} else {
					reviewAllView.setMoreEnable(true);
				}
			}
			if (mReviewAdapter != null) {
				mReviewAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Shows mLastPrograms as rows; the drag callbacks are required by DragAndDropAdapter.
	 * notifyDataSetChanged also switches the empty view once the past-episode view has built it.
	 */
	class LastProgramAdapter extends BaseAdapter implements DragAndDropAdapter {

		LayoutInflater inflater;
		int COLUMN_COUNT = 3;

		public LastProgramAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public int getCount() {

			if (mLastPrograms != null && mLastPrograms.getList() != null) {
				return mLastPrograms.getList().size();
			}

			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if (mLastEmptyView != null) {
				if (getCount() <= 0) {
					mLastEmptyView.setVisibility(View.VISIBLE);
				} else {
					mLastEmptyView.setVisibility(View.GONE);
				}
			}
			super.notifyDataSetChanged();
		}

		@Override
		public Episode getItem(int position) {

			return (Episode) mLastPrograms.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void startDrag(int index) {

		}

		@Override
		public void drag(int from, int to) {

		}

		@Override
		public void drop(int index) {

		}

		@Override
		public void delete(int index) {

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView story = (TextView) convertView.findViewById(R.id.story);
				if (item instanceof Segment) {
					title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
				}
				else if (item.getGroupCode() != null && item.getGroupCode().equals("I0000-0561") 
						&& item.getEpisodeSequenceNumber() != null 
						&& item.getEpisodeSequenceNumber().length() > 0) {
					title.setText(item.getEpisodeTitle() + " " +
							item.getEpisodeSequenceNumber() + "회");
					story.setMaxLines(2);
				} else {
					title.setText(item.getEpisodeTitle());
					story.setMaxLines(2);
				}

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName() + " / " +
						KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				story.setText(item.getStory());
				ImageView playView = (ImageView) convertView.findViewById(R.id.current_play);
				// The row of the episode now playing, compared by id, gets the playing marker.
				if (mCurrentEpisode != null && item.getId().equals(mCurrentEpisode.getId())) {
					playView.setVisibility(View.VISIBLE);
				} else {
					playView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	/**
	 * Serves the landscape strip. While a hot clip or live channel plays it shows its own clip
	 * list; otherwise it shows mLastPrograms like its parent.
	 */
	class LandLastProgramAdapter extends LastProgramAdapter{

		private List<HotClipItem> items;

		public LandLastProgramAdapter() throws NotAttachedException {
			super();
		}
		public void removeAllItem(){
			if( items != null ){
				items.clear();
			}
		}
		public void addAllItem(List<HotClipItem> resultList){
			// Keeps the list it is given, not a copy, so removeAllItem clears that same list
			// object.
			items = resultList; 
		}
		private void addItems(List<HotClipItem> resultList) {
			items.addAll(resultList);
		}
		@Override
		public int getCount() {
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){
				if(items != null){
					return items.size();
				}
			}else{
				if (mLastPrograms != null && mLastPrograms.getList() != null) {
					return mLastPrograms.getList().size();
				}
			}
			return 0;
		}
		/**
		 * Returns a clip for hot clips and live channels, and a past episode otherwise;
		 * onItemClick tells the two apart by type.
		 */
		public PlayerData getHotClipItem(int position)
		{
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){
				return items.get(position);
			}
			else {
				return (PlayerData) mLastPrograms.getList().get(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.land_main_episode_item, null,
						false);
			}
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){

				HotClipItem item = items.get(position);

				if (item != null) {
					final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
					mainImage.setURL(item.getImageUrl());
					TextView title = (TextView) convertView.findViewById(R.id.title);

					if (item instanceof Segment) {
						title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
					}
					else
						title.setText(item.getShortclip_title());
					TextView date = (TextView) convertView.findViewById(R.id.date);
					date.setVisibility(View.GONE);
				}

			}
			else
			{
				Episode item = getItem(position);
				if (item != null) {
					final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
					mainImage.setURL(item.getImageUrl());
					TextView title = (TextView) convertView.findViewById(R.id.title);

					if (item instanceof Segment) {
						title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
					} 
					else if (item.getGroupCode() != null && item.getGroupCode().equals("I0000-0561") 
							&& item.getEpisodeSequenceNumber() != null 
							&& item.getEpisodeSequenceNumber().length() > 0) {
						title.setText(item.getEpisodeTitle() + " " +
								item.getEpisodeSequenceNumber() + "회");
					} else {
						title.setText(item.getEpisodeTitle());
					}

					TextView chAndDate = (TextView) convertView.findViewById(R.id.date);
					chAndDate.setText(item.getChannelName() + " / " +
							KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				}
			}
			return convertView;
		}
		@Override
		public void notifyDataSetChanged() {
			// Calling the parent also switches mLastEmptyView from this adapter's count; the strip
			// is then made visible.
			super.notifyDataSetChanged();
			if(landProgramInfoList != null)
				landProgramInfoList.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Sends a like for one clip to the API configured under the given name and returns the parsed
	 * JSON response, or null on any failure.
	 */
	class SendLikeTask extends AsyncTask<Object, Void, JSONObject> {


		String shortClipId;
		AsyncResponse res;
		public SendLikeTask(AsyncResponse ar) {
			res = ar;
		}

		@Override
		protected JSONObject doInBackground(Object... params) {

			String paramApiName = (String)params[0];
			shortClipId = (String)params[1];

			Config.HotClipApiItemImpl hotClipApiItem = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(paramApiName);
			String url = hotClipApiItem.getUrl();

			try { 
				HttpClient httpclient = new DefaultHttpClient(); 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("shortclip_id", shortClipId));

				HttpResponse response = null;

				// The configured method decides between a form-encoded POST and a GET with the
				// same single parameter in the query string.
				if("POST".equals(hotClipApiItem.getMethod())){
					HttpPost httppost = new HttpPost(url); 
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 

					// Execute HTTP Post Request 
					response = httpclient.execute(httppost);
				}else{
					HttpGet httpGet = new HttpGet(url+"?"+URLEncodedUtils.format(nameValuePairs, "UTF-8"));
					response = httpclient.execute(httpGet);
				}

				// The body is read line by line as ISO-8859-1, with a newline added to each line,
				// and parsed as JSON.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"), 8); 
				StringBuilder sb = new StringBuilder();
				String line = null; 

				try {
					sb.append(reader.readLine() + "\n"); 

					while ((line = reader.readLine()) != null) { 
						sb.append(line + "\n"); 
					} 
				} finally {
					reader.close(); 
				}

				// Parse the response body as JSON
				String booksJSONString = sb.toString(); 
				JSONObject jsonObject = new JSONObject(booksJSONString);
				return jsonObject;
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
			return null;
		}
		/**
		 * A result code of E0001 passes the new like count (empty when the data has none) to the
		 * callback and shows a toast; other codes do nothing.
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					if(	result.getString("result_code").equalsIgnoreCase("E0001")){
						String currentLikeCount = "";
						JSONObject dataObject = result.getJSONObject("data");
						if(dataObject.has("like_count")){
							currentLikeCount = dataObject.getString("like_count");
						}
						res.likeFinished(currentLikeCount);
						Toast.makeText(getActivity(), getString(R.string.main_str28), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				BaseLog.e("MainPlayer", ""+result);
			}

		}
	} 

	/**
	 * Callback from SendLikeTask to the fragment with the updated like count.
	 */
	interface AsyncResponse {
		void likeFinished(String likeCount);
	}

	/**
	 * Holds its own copy of the playlist entries; setItems clears and refills it and notifies the
	 * list.
	 */
	class PlayListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<Episode> items;
		Context mContext;

		public PlayListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = new ArrayList<Episode>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Episode getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			final Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				final TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.getEpisodeTitle());

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName()+" / "+KTextUtils.reviewDateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				TextView storyText = (TextView) convertView.findViewById(R.id.story);
				storyText.setText(item.getStory());
			}
			return convertView;
		}

		public void setItems(List<Episode> playlist) {
			items.clear();
			items.addAll(playlist);
			notifyDataSetChanged();
		}

	}

    // 부가자막 목록
    class SubtitleAdapter extends ArrayAdapter<StreamItem.CaptionStreamItem> {

        /**
         * Channel whose selected caption index decides which row is highlighted.
         */
        ChannelItem channelItem;

        public SubtitleAdapter(Context ctx, List<StreamItem.CaptionStreamItem> list, ChannelItem channelItem) {
            super(ctx, R.layout.subtitle_spinner_item, android.R.id.text1, list);
            this.channelItem = channelItem;
        }

        public SubtitleAdapter(Context ctx, StreamItem.CaptionStreamItem[] list, ChannelItem channelItem) {
            super(ctx, R.layout.subtitle_spinner_item, android.R.id.text1, list);
            this.channelItem = channelItem;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            StreamItem.CaptionStreamItem item = getItem(position);
            WebImageView icon = (WebImageView) v.findViewById(R.id.icon);
            icon.setURL(item.getImageUrl());
            TextView tv = (TextView)v.findViewById(android.R.id.text1);

            // The selected caption row is bold in an accent colour; the others use the default
            // face in a dark grey.
            if (channelItem.getSubTitleIndex() == position) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
                tv.setTextColor(0xff23b2fa);
            } else {
                tv.setTypeface(Typeface.DEFAULT);
                tv.setTextColor(0xff3d3d3d);
            }

            return v;
        }

    }

    /**
     * Holder for one tab's fragment, tag, name and id.
     */
    class TabContent {
        Fragment frag;
        String tag;
        String name;
        int id;
    }

    // 최애찜 어댑터
    class ZzimAdapter extends BaseAdapter {
        /**
         * Holds its own copy of the favourite items; setItems clears and refills it.
         */
        List<ZzimItem> items;
        LayoutInflater inflater;
        Context mContext;

        public ZzimAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            items = new ArrayList<ZzimItem>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Only notifyDataSetInvalidated switches the empty view here; ZzimTask sets the empty view
         * itself after each load.
         */
        @Override
        public void notifyDataSetInvalidated() {
            if (getCount() <= 0) {
                mZzimEmptyView.setVisibility(View.VISIBLE);
            } else {
                mZzimEmptyView.setVisibility(View.GONE);
            }
            super.notifyDataSetInvalidated();
        }

        @Override
        public ZzimItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_best_zzim_item, parent, false);
            }
            ZzimItem item = getItem(position);
            WebImageView mainImage = (WebImageView)convertView.findViewById(R.id.mainImage);
            mainImage.setURL(item.getImageUrl());
            TextView titleText = (TextView)convertView.findViewById(R.id.programTitle);
            titleText.setText(item.getProgramTitle());

            TextView scensText = (TextView)convertView.findViewById(R.id.programScens);
            scensText.setText(item.getSceneTitle());

            return convertView;
        }

        public void setItems(List<ZzimItem> list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

    }

    // 최애 찜 정보 얻어오기
    class ZzimTask extends AsyncTask<Void, Void, HttpResultDTO<Zzim>> {


        /**
         * Loads the favourite-scene list. A failure becomes result 1, which leaves the old items
         * and shows the empty text.
         */
        @Override
        protected HttpResultDTO<Zzim> doInBackground(Void... params) {
            HttpResultDTO<Zzim> result = null;
            try {
                result = getDataGetter().getSpecialList(null);
            } catch (Exception e) {
                BaseLog.e(e);
                result = new HttpResultDTO<Zzim>(1, "");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Zzim> result) {
            super.onPostExecute(result);
            zzimListView.resetRefresh();
            List<ZzimItem> list = null;
            if (result.getResult() == 0) {
                list = (List<ZzimItem>) result.getObject().getList();
                bestZzimAdapter.setItems(list);
            }

            // 결과가 없으면 텍스트 출력함
            if (mZzimEmptyView != null) {
                if (list != null && list.size() > 0) {
                    mZzimEmptyView.setVisibility(View.GONE);
                } else {
                    mZzimEmptyView.setVisibility(View.VISIBLE);
                }
            }

            if(bestZzimAdapter != null) {
                bestZzimAdapter.notifyDataSetChanged();
            }
        }
    }
}
