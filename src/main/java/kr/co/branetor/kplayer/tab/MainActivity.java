/*
 * Runs the app's main screen: a left navigation menu built from server-supplied menu settings, a
 * content area that swaps fragments, a live channel list panel, and a right-side program guide
 * panel. It binds to PlayerService and drives all playback through the PlayerBinder. Play requests
 * that arrive while the activity is not resumed are parked in the afterResume fields and replayed
 * by a delayed runnable in onResume. Channel data from the application object is split by type
 * into channelMap, which feeds the list adapter, the up/down channel navigation and a
 * Handler-timed refresh. Results of the application's network calls come back through
 * KDataUpdateListener callbacks, which dismiss progress dialogs and show toasts or failure
 * dialogs.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.commonlibproject.KBSCommonWebViewActivity;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.Category;
import kr.co.branetor.kplayer.dto.CategoryList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ChannelItemV3;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.LnbPromotion;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.VoidData;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipFragment;
import kr.co.branetor.kplayer.hotclip.HotClipProgramFragment;
import kr.co.branetor.kplayer.hotclip.HotClipTabFragment;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.tab.progameguide.ProgramGuideMenuFragment;
import kr.co.branetor.kplayer.tab.review.ReviewFragment;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LiveChannelAdapter;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.MenuGroup;
import kr.co.branetor.kplayer.view.MenuView;
import kr.co.branetor.kplayer.view.PullToRefreshView;
import kr.co.branetor.kplayer.view.SubMenuLayout;
import kr.co.branetor.kplayer.view.SubMenuView;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.sliding.SlidingMenu;
import kr.co.branetor.util.DisplayUtil;

/**
 * One instance takes the sliding menu, dialog, list item, pull-to-refresh, data update, menu
 * group, drag-and-drop reload and program guide callbacks, so all of them share the fields below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
		SlidingMenu.OnOpenedListener, SlidingMenu.OnClosedListener, DialogInterface.OnDismissListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener, KDataUpdateListener,
		MenuGroup.OnCheckedChangedListener, DragAndDropListView.OnReloadingListener,
		ProgramGuideMenuFragment.OnProgramGuideMenuListener {
	private final static String TAG = MainActivity.class.getSimpleName();
	// view
	private TextView channelTitle;
	/**
	 * Left navigation group that setMenu rebuilds. A tap goes first to onBeforeCheckedChange,
	 * which can veto it, then to onCheckedChange, which swaps the content.
	 */
	private MenuGroup lnbMenu;
	LinearLayout frontMenuLayout;
	private LinearLayout contentLayout;
	/**
	 * Fragment now shown in contentLayout, as recorded by setContentFragment and onBackPressed.
	 * Its runtime type decides layout mode, volume key handling, alarm and channel callback
	 * routing, and whether a play request adds a new player fragment.
	 */
	BaseFragment curFragment;
	private LiveChannelAdapter mChannelListAdapter;
	SubMenuLayout liveSubLayout;
	Intent newIntent;
	private View channelHeader;
	private WebImageView lnbPromotion;
	LinearLayout lnbPromotionContainer;
	private View channelContainer;
	/**
	 * Static receiver for alarm updates, used by onUpdateAlarmInfo only while a SettingFragment is
	 * the current content.
	 */
	public static MainFragment revFrag;
	private DragAndDropListView mChannelList;
	private ProgramGuideMenuFragment programGuideMenuFragment;
	private RelativeLayout favoriteContainer;
	/**
	 * Menu views looked up by id in onCreate. checkDepthControl sets which of them are visible.
	 */
	MenuView mLive, mLive_Country, mVod, mProgramGuide, mKshop, mMagazine, mHotClip, mSetting;
	int[] menus;
	/**
	 * True from the start of onResume until onPause. Each play method checks it to decide whether
	 * to act now or park the request for the next resume.
	 */
	boolean resumed;
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// finishing is set by the finish override. If the binding arrives after that, it is
			// released at once instead of building player views for a closing activity.
			if (finishing) {
				unbindService();
			} else {
				mPlayer = (PlayerService.PlayerBinder) service;
				// initPlayerView adds fragments, so it only runs here while resumed. Otherwise
				// initPlayerOnResume tells onResume to run it.
				if (getActivityStatus() == ACTIVITY_STATUS_RESUMED) {
					initPlayerView();
				} else {
					initPlayerOnResume = true;
				}
				// The intro popup is held back one second after the connection, after the player
				// view has been set up or scheduled.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						showIntroPopup();
					}
				}, 1000);
			}
		}
	};

	/**
	 * The only message code mHandler acts on. setNextUpdate sends it to trigger a full channel
	 * refresh.
	 */
	public final static int MESSAGE_UPDATE_CHANNEL = 0;
	/**
	 * Starts at -1, which is no real orientation, so the first changeLayoutByOrientation always
	 * sees a change and hides the channel panel.
	 */
	int mOrientation = -1;

	/**
	 * Created with the activity on the main thread, so delayed refresh messages run on the UI
	 * thread. Every other message code is ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_UPDATE_CHANNEL:
				updateChannelInfomation(true);
				break;
			default:
				break;
			}
		}
	};
	PlayerService.PlayerBinder mPlayer;
	/**
	 * onResume sets this to true and every startActivity override below sets it to false, so it
	 * records whether this activity launched another one since it last resumed.
	 */
	boolean finishOnPause = true;
	private boolean initPlayerOnResume = false;
	boolean finishing = false;
	/**
	 * Channel code requested through an intent extra or setPlayChannelCode. initPlayerView or the
	 * onResume runnable consumes it and sets it back to null.
	 */
	String playChannelCode;
	/**
	 * Channel, episode, zzim or hot clip a play method was asked for while not resumed. The
	 * onResume runnable plays it once and clears it.
	 */
	PlayerData afterResumeData;
	BaseFragment afterResumeFrag;
	String afterResumeFragTag;
	boolean introPopupShown = false;
	Channels mChannels;
	HotClipListImpl mHotClipList;
	AlarmList mAlarmList;
	/**
	 * Channel lists keyed by "TV", "RADIO", "COUNTRY", "THEME" and "FAVORITE". setChannels fills
	 * the first four, setFavChannels fills the last one, and a partial update replaces only the
	 * current key.
	 */
	private HashMap<String, List<ChannelItem>> channelMap = new HashMap<String, List<ChannelItem>>();
	/**
	 * Key into channelMap for the list the adapter shows. It starts at "TV", and setChannelType
	 * and the up/down navigation change it.
	 */
	private String curChannelType = "TV";
	private String episodeId;
	private String hotclipId;

	FavoriteChannelList mFavChannels;
	Promotion mPromotion;
	/**
	 * Set when an episode is requested by id. If login is then required, playOnDemand keeps the
	 * episode in shearResumeData, and the request 100 result uses this flag before clearing it.
	 */
	private boolean isShearData = false;
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			newIntent = intent;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the alarm service if the application has none yet, then registers this instance
		// so the application can reach it.
		if (MainApp.app.alarmService == null) {
			MainApp.app.startAlarmService();
		}
		MainApp.app.mainActivity = this;
		// Baseline for onWindowAttributesChanged, which relays out only when the multi-window
		// state differs from this value.
		lastIsMultiWindow = isMultiWindow();
		setContentView(R.layout.activity_main);
		mLive = (MenuView) findViewById(R.id.live);
		mVod = (MenuView) findViewById(R.id.review);
		mProgramGuide = (MenuView) findViewById(R.id.program_guide);
		mKshop = (MenuView) findViewById(R.id.kshop);
		mMagazine = (MenuView) findViewById(R.id.megazine);
		mHotClip = (MenuView) findViewById(R.id.hotClip);
		mSetting = (MenuView) findViewById(R.id.setting);
		mLive_Country = (MenuView) findViewById(R.id.live_country);
		liveSubLayout = (SubMenuLayout) findViewById(R.id.liveSubLayout);
		channelHeader = findViewById(R.id.channelHeader);
		channelTitle = (TextView) findViewById(R.id.channelTitle);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		frontMenuLayout = (LinearLayout) findViewById(R.id.frontMenuLayout);
		lnbPromotionContainer = (LinearLayout) findViewById(R.id.lnbPromotionContainer);
		findViewById(R.id.mainImag).setOnClickListener(this);
		findViewById(R.id.closeChannel).setOnClickListener(this);
		
		channelContainer = findViewById(R.id.listframe);
		// Returning true consumes every touch inside the channel panel, so touches there never
		// reach the views behind it.
		channelContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
				
			}
		});
		// A touch outside the panel hides the channel list, hides the menu when a player is shown
		// in landscape or multi-window, and closes the right menu. Returning false lets the touch
		// carry on to normal handling.
		findViewById(R.id.touchListenView).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(channelContainer.getVisibility() == View.VISIBLE){
					
					setChannelVisiblity(false);
				}
				if(isLand(mOrientation) || isMultiWindow()){
					if(curFragment instanceof MainPlayerFragment){
						setMenuVisiblity(false);
					}
				}
				closeRightMenu();
				return false;
			}
		});
		// Initial expand state: the live menu opens and the review and country menus close,
		// without animation (false).
		mVod.close(false);
		mLive_Country.close(false);
		mLive.open(false);

		AppEnvironment ae;
		List<Config.MenuControl> menuControls = new ArrayList<Config.MenuControl>();
		// If the environment or any value read from it is missing, the resulting
		// NullPointerException sends the user back to IntroActivity. menuControls then stays the
		// empty list made above.
		try {
			ae = AppEnvironmentFactory.getDefaultEnvironment();
			DepthControl dc = ae.getDepthControl();
			List<IClientInitInfo.SpecialReview> specialReviews = (List<IClientInitInfo.SpecialReview>) ae.getSpecialReviews();
			menuControls = ae.getMenuControl();
			checkDepthControl(dc, specialReviews);
		}catch(NullPointerException e){
			finishAndStartIntro();
		}
		
		lnbMenu = (MenuGroup) findViewById(R.id.lnbMenu);
		lnbMenu.setOnCheckedChangedListener(this);
		
		// The menu controls are sorted in place by order before the group is rebuilt. Any failure
		// is only logged, and the group is left as it was at that point.
		try{
			Collections.sort(menuControls,new MainMenuCompare());
			setMenu(lnbMenu,menuControls);
			lnbMenu.setChangeTab((MenuView)findViewById(R.id.live));
		}catch(Exception e){
			e.printStackTrace();
		}

		// Keeps the screen on and turns it on while this window shows, so video playback does not
		// let the device sleep.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		mChannelList = (DragAndDropListView) findViewById(R.id.list);
		mChannelList.setOnItemClickListener(this);
		mChannelList.setOnReloadingListener(this);
		mChannelList.setRefreshView(new DefaultRefreshView(this));
		mChannelList.setItemsCanFocus(true);
		lnbPromotion = (WebImageView) findViewById(R.id.lnbPromotion);

		// A restored instance reads the saved bundle. A fresh start takes its data from the
		// application and the launch intent.
		if (savedInstanceState != null) {
			readBundle(savedInstanceState);
		} else {
			initVar(getIntent());
		}
		// Binding comes after initVar, so onServiceConnected and initPlayerView see mChannels and
		// the requested channel, episode or hot clip already set.
		bindService();

		// Resets the shared static ad state so the first video of this session starts with fresh
		// pre-roll and overlay counters.
		Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
		Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(false);
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION = false;
		Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME = 0;
		Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = false;
		Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = 0;
		Vast2StaticVariables.IS_OVERLAY_ADS_VISIBLE = true;
		Vast2StaticVariables.FROM_EXT_PLAYER = false;
		

	}

	/**
	 * Clears the group and adds one MenuView per entry whose use is "on" and whose code maps to a
	 * known id. Example: ordered entries [main_live on, main_review off, webview_menu on] give two
	 * buttons. The webview_menu button also carries its MenuControl as tag, which
	 * onBeforeCheckedChange reads for its URL and target.
	 */
	private void setMenu(MenuGroup menuGroup, List<Config.MenuControl> depthControl){
		if(menuGroup!=null){
			menuGroup.removeAllViews();
			for(int i=0; i<depthControl.size(); i++ ){
				if(isMenuOn(depthControl.get(i).getUse(), depthControl.get(i).getCode()) && getMenuId(depthControl.get(i).getCode())!=-1)
						{
					MenuView item =	getMenuView(depthControl.get(i));
					menuGroup.addView(item,getSubMenuLayoutParams());
					if(R.id.webview_menu == (getMenuId(depthControl.get(i).getCode()))){
						item.setTag(depthControl.get(i));
					}
				}
			}
		}
	}
	
	/**
	 * A submenu entry becomes a flat MenuView with no nested submenu. It is attached to its
	 * SubMenuView row so selecting the row can report a menu.
	 */
	private MenuView getMenuView(Config.Submenu submenuV3){
		return getMenuView(submenuV3.getCode(), submenuV3.getOrder(), submenuV3.getUse(),submenuV3.getName(), null, false);
	}
	private MenuView getMenuView(Config.MenuControl depthControlV3){
		// A top-level entry gets a submenu strip only when its submenu list is non-empty.
		return getMenuView(depthControlV3.getCode(), depthControlV3.getOrder(), depthControlV3.getUse(),depthControlV3.getName(), depthControlV3.getSubmenu(), isSubMenu(depthControlV3.getSubmenu()));
	}
	
	private boolean isSubMenu(List<Config.Submenu> submenu){
		return submenu != null && submenu.size() > 0;
	}
	/**
	 * The icon and view id both come from the entry code. The submenu list is sorted in place by
	 * order and its layout goes in at child index 1, below the button itself.
	 */
	private MenuView getMenuView(String code, int order, String use, String name, List<Config.Submenu> submenu, boolean isSubMenu) {
		MenuView menuView = new MenuView(getApplicationContext(), name,
				getResources().getDrawable(getButtonIcond(code)),
				isSubMenu);
		menuView.setId(getMenuId(code));

		if (submenu != null && submenu.size() > 0) {
			Collections.sort(submenu,new SubMenuCompare());
			menuView.addView(
					getSubMenuLayout(submenu),
					1, getSubMenuLayoutParams());
		}
		menuView.setGroup(lnbMenu);
		return menuView;
	}
	
	private ViewGroup.LayoutParams getSubMenuLayoutParams(){
		// WindowManager.LayoutParams is a ViewGroup.LayoutParams subclass, used here for full
		// width and content height.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return params;
	}
	
	private LinearLayout.LayoutParams getSubMenuParams(){
		// Each submenu row is 48dp tall, converted to pixels for the current density.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.PixelFromDP(getApplicationContext(), 48));
		return params;
	}
	
	/**
	 * Builds the vertical strip of submenu rows with 9dp top and bottom padding. Only entries that
	 * are on and have a known id become rows.
	 */
	private View getSubMenuLayout(List<Config.Submenu> submenu) {
		SubMenuLayout layout = new SubMenuLayout(getApplicationContext());

		if (submenu != null) {
			layout.setPadding(0, DisplayUtil.PixelFromDP(getApplicationContext(), 9), 0, DisplayUtil.PixelFromDP(getApplicationContext(), 9));
			layout.setBackgroundColor(Color.parseColor("#004980"));
			layout.setPaddingTop(DisplayUtil.PixelFromDP(getApplicationContext(), 9));
			for (int i = 0; i < submenu.size(); i++) {
				if(isMenuOn(submenu.get(i).getUse(), submenu.get(i).getCode()) && getMenuId(submenu.get(i).getCode()) != -1){
					SubMenuView menuView = new SubMenuView(getApplicationContext());
					menuView.setId(getMenuId(submenu.get(i).getCode()));
					menuView.setText(submenu.get(i).getName());
					menuView.setTextColor(getResources().getColorStateList(R.color.sub_menu_text_color));
					menuView.setPaintFlags(
							menuView.getPaintFlags()
									| Paint.FAKE_BOLD_TEXT_FLAG);
					menuView.setSingleLine();
					menuView.setGravity(Gravity.CENTER_VERTICAL);
					menuView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					menuView.setBackgroundResource(R.drawable.btn_gnb_submenu_bg);

					// The checked state depends on the entry's index in the whole list, so only
					// entry 0 can start checked. If entry 0 is filtered out, no row starts
					// checked.
					if (i == 0) {
						menuView.setChecked(true);
					} else {
						menuView.setChecked(false);
					}
					// Each row keeps its own MenuView built from the same entry, so the group can
					// tell which menu a row stands for.
					menuView.setMenu(getMenuView(submenu.get(i)));
					layout.addView(menuView, layout.getChildCount(),
							getSubMenuParams());
				}
			}

			return layout;
		}
		return layout;
	}
	
	private boolean isMenuOn(String use, String code){
		// The menu is on only when use equals "on" exactly and the code's id is not 0. getMenuId
		// returns -1, not 0, for unknown codes, so callers test for -1 separately.
		return use!=null && "on".equals(use) && getMenuId(code)!=0;
	}
	
	private int getButtonIcond(String code) {
		// Maps a menu code to its icon. Any code not listed, such as main_kshop, gets
		// btn_gnb_icon06.
		return "main_live".equals(code) ? R.drawable.btn_gnb_icon01 :
			"main_review".equals(code) ? R.drawable.btn_gnb_icon02 :
			"live_country".equals(code) ? R.drawable.btn_gnb_icon10 :
			"main_time_table".equals(code) ? R.drawable.btn_gnb_icon03 :
			"review_conpia".equals(code) ? R.drawable.btn_gnb_icon04:
			"hotclip_menu".equals(code) ? R.drawable.btn_gnb_icon07:
			"main_setting".equals(code) ? R.drawable.btn_gnb_icon05 :
			"producer_menu".equals(code) ? R.drawable.btn_gnb_icon08 :
			"marmalade_menu".equals(code) ? R.drawable.btn_gnb_icon09 :
		                               R.drawable.btn_gnb_icon06;
	}
	
	private int getMenuId(String code){
		// Maps menu and submenu codes to view ids. Callers treat -1, returned for any unlisted
		// code, as "skip this entry".
		return "main_live".equals(code) ? R.id.live :
			"main_review".equals(code) ? R.id.review :
			"main_time_table".equals(code) ? R.id.program_guide :
			"main_kshop".equals(code) ? R.id.kshop :
			"hotclip_menu".equals(code) ? R.id.hotClip :
			"main_setting".equals(code) ? R.id.setting:
			"live_tv".equals(code) ? R.id.live_tv :
			"live_radio".equals(code) ? R.id.live_radio :
			"history1500".equals(code) ? R.id.history :
			"review_worldcup".equals(code) ? R.id.review_worldcup :
			"yettie".equals(code) ? R.id.yettie_menu :
			"main_setting".equals(code) ? R.id.setting :
			"live_theme".equals(code) ? R.id.live_theme :
			"live_country".equals(code) ? R.id.live_country :
			"main_personal".equals(code) ? R.id.live_fav :
			"webview_menu".equals(code) ? R.id.webview_menu :
			"producer_menu".equals(code) ? R.id.producer :
			"marmalade_menu".equals(code) ? R.id.marmalade :
			"review_tv".equals(code) ? R.id.review_tv :
			"review_radio".equals(code) ? R.id.review_radio :
			"review_channels".equals(code) ? R.id.review_channel :
			"review_zzim".equals(code) ? R.id.review_zzim :
			"review_vividvod".equals(code) ? R.id.review_vividvod :
			"main_multi_magazine".equals(code) ? R.id.megazine : -1;
	}
	

	private void showIntroPopup() {
		// A popup opens only when the stored intro_popup_url is non-empty. introPopupShown is also
		// read by initPlayerView when deciding whether to auto-start playback.
		String intro_popup = getSetting().getString("intro_popup_url", "");
		if (intro_popup!=null && intro_popup.length()>0) {
			introPopupShown = true;
			Intent intent = new Intent(MainActivity.this, KBSCommonWebViewActivity.class);
			intent.putExtra("url", intro_popup);
			startActivity(intent);
		}
	}

	/**
	 * Shows or hides the fixed menu views from the depth-control flags. The magazine and shop
	 * buttons also need an info block with a non-empty name, which becomes the button label.
	 * Disabled live sub-items are removed from liveSubLayout rather than hidden.
	 */
	private void checkDepthControl(DepthControl dc, List<IClientInitInfo.SpecialReview> specialReviews) {
		if (dc.isMainLive()) {
			mLive.setVisibility(View.VISIBLE);
		} else {
			mLive.setVisibility(View.GONE);
		}
		if (dc.isMainReview()) {
			mVod.setVisibility(View.VISIBLE);
		} else {
			mVod.setVisibility(View.GONE);
		}
		if (dc.isMainTimeTable()) {
			mProgramGuide.setVisibility(View.VISIBLE);
		} else {
			mProgramGuide.setVisibility(View.GONE);
		}

		if (dc.isLiveCountry()) {
			mLive_Country.setVisibility(View.VISIBLE);
		} else {
			mLive_Country.setVisibility(View.GONE);
		}

		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		if (dc.isMainMultiMagazine()) {
			IClientInitInfo.OpenUrlInfo info = ae.getMultiMagazineInfo();
			if (info != null && info.getName() != null && info.getName().length() != 0) {
				mMagazine.setVisibility(View.VISIBLE);
				mMagazine.setButtonText(info.getName());
			} else {
				mMagazine.setVisibility(View.GONE);
			}
		} else {
			mMagazine.setVisibility(View.GONE);
		}
		if (dc.isMainKshop()) {
			IClientInitInfo.OpenUrlInfo info = ae.getKShopInfo();
			if (info != null && info.getName() != null && info.getName().length() != 0) {
				mKshop.setVisibility(View.VISIBLE);
				mKshop.setButtonText(info.getName());
			} else {
				mKshop.setVisibility(View.GONE);
			}
		} else {
			mKshop.setVisibility(View.GONE);
		}
		if (dc.isHotClip()) {
			mHotClip.setVisibility(View.VISIBLE);
		} else {
			mHotClip.setVisibility(View.GONE);
		}
		
		if (!dc.isLiveTv()) {
			liveSubLayout.removeView(findViewById(R.id.live_tv));
		}
		if (!dc.isReviewWorldCup()) {
			liveSubLayout.removeView(findViewById(R.id.review_worldcup));
		}
		if (!dc.isYettieMenu()) {
			liveSubLayout.removeView(findViewById(R.id.yettie_menu));
		}
		if (!dc.isLiveRadio()) {
			liveSubLayout.removeView(findViewById(R.id.live_radio));
		}
		if (!dc.isLiveTheme()) {
			liveSubLayout.removeView(findViewById(R.id.live_theme));
		}
		if (!dc.isHistoryMenu()) {
			liveSubLayout.removeView(findViewById(R.id.history));
		}
	}
	
	/**
	 * Splits the channels into four lists by type string. Any other type goes to TV, except the
	 * history channel, which never enters a list. The list for curChannelType is then pushed to
	 * the adapter. The FAVORITE list is left alone here and only setFavChannels rebuilds it.
	 */
	public void setChannels(Channels channels) {
		List<ChannelItem> tvChannels = new ArrayList<ChannelItem>();
		List<ChannelItem> radioChannels = new ArrayList<ChannelItem>();
		List<ChannelItem> countryChannels = new ArrayList<ChannelItem>();
		List<ChannelItem> themeChannels = new ArrayList<ChannelItem>();
		for (ChannelItem item : channels.getChannelItems()) {
			if (item.getChannelType().equals("RADIO")) {
				radioChannels.add(item);
			} else if (item.getChannelType().equals("COUNTRY")) {
				countryChannels.add(item);
			} else if (item.getChannelType().equals("THEME")) {
				themeChannels.add(item);
			} else {
				if (!item.getId().equalsIgnoreCase(getString(R.string.history_channel_code))) {
					tvChannels.add(item);
				}
			}
		}
		channelMap.put("RADIO", radioChannels);
		channelMap.put("TV", tvChannels);
		channelMap.put("COUNTRY", countryChannels);
		channelMap.put("THEME", themeChannels);
		List<ChannelItem> list = channelMap.get(curChannelType);
		setChannelList(list);
	}
	/**
	 * Returns without changes when either input is null. Otherwise the FAVORITE list is built in
	 * the favorites' order, not in channel order. Example: favorites [B, A] and channels [A, B, C]
	 * give FAVORITE = [B, A] and favorite flags true, true, false.
	 */
	public void setFavChannels(Channels channels, FavoriteChannelList favChannelsList) {
		if (channels == null || favChannelsList == null) {
			return;
		}
		List<ChannelItem> favChannels = new ArrayList<ChannelItem>();
		List<ChannelItem> channelList = (List<ChannelItem>) channels.getChannelItems();

		// Loops run over getResultCount entries of the favorites array, so that count must not
		// exceed the list's actual size.
		int size = favChannelsList.getResultCount();
		Object[] favArray = favChannelsList.getList().toArray();

		int channelSize = channelList.size();
		Object[] chArray = channelList.toArray();

		boolean[] chFavArray = new boolean[chArray.length];
		for (int i = 0; i < chFavArray.length; i++) {
			chFavArray[i] = false;
		}

		for (int i = 0; i < size; i++) {
			FavoriteChannelList.FavoriteChannelInfo item = (FavoriteChannelList.FavoriteChannelInfo) favArray[i];
			for (int j = 0; j < channelSize; j++) {
				ChannelItem channel = (ChannelItem) chArray[j];
				if (item.getId().equals(channel.getId())) {
					favChannels.add(channel);
					// The break stops at the first channel with a matching id. A duplicate id
					// later in the channel list is never marked.
					chFavArray[j] = true;
					break;
				}
			}

		}
		// Every channel's flag is rewritten, so a channel dropped from favorites loses its mark on
		// the next update.
		for (int i = 0; i < channelList.size(); i++) {
			channelList.get(i).setFavorite(chFavArray[i]);
		}

		channelMap.put("FAVORITE", favChannels);
		// When favorites are on screen, the adapter gets the new list. Otherwise a redraw is
		// enough to show the changed favorite marks.
		if ("FAVORITE".equals(curChannelType)) {
			applyChannelType();
		} else {
			mChannelListAdapter.notifyDataSetChanged();
		}
	}

	public void setChannelList(List<ChannelItem> list) {

		// The adapter exists only after initVar succeeded, so earlier calls are ignored.
		if (mChannelListAdapter != null) {
			mChannelListAdapter.setChannels(list);
		}
	}

	/**
	 * Sets the panel header color, title and icon for the known types. An unknown type keeps the
	 * previous header but still becomes the current type before applyChannelType runs.
	 */
	public void setChannelType(String type) {
		curChannelType = type;
		if (curChannelType != null) {
			if (curChannelType.equals("TV")) {
				setChannelLineColor(-15765565);
				channelTitle.setText(R.string.tv);
				channelTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_live_tv, 0, 0, 0);
			} else if (curChannelType.equals("RADIO")) {
				setChannelLineColor(-1805994);
				channelTitle.setText(R.string.radio);
				channelTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_live_radio, 0, 0, 0);
			} else if (curChannelType.equals("COUNTRY")) {
				setChannelLineColor(-8239955);
				channelTitle.setText(R.string.country);
				channelTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_live_country, 0, 0, 0);
			} else if (curChannelType.equals("THEME")) {
				setChannelLineColor(-15747669);
				channelTitle.setText(R.string.theme);
				channelTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_live_theme, 0, 0, 0);
			} else if (curChannelType.equals("FAVORITE")) {
				setChannelLineColor(-2150562);
				channelTitle.setText(R.string.like);
				channelTitle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.img_live_fav, 0, 0, 0);
			}
		}
		applyChannelType();
	}

	
	
	private void setChannelLineColor(int color) {
		channelHeader.setBackgroundColor(color);
	}

	/**
	 * A cached list is shown at once. With no list yet, FAVORITE triggers a favorites download and
	 * any other type a partial channel update. Those results arrive in onUpdateFavChannel or
	 * onUpdateChannelInfomation.
	 */
	private void applyChannelType() {
		mChannelListAdapter.setChannelType(curChannelType);
		List<ChannelItem> list = channelMap.get(curChannelType);
		if (list != null) {
			setChannelList(list);
		} else {
			if (curChannelType != null
					&& curChannelType.equals("FAVORITE")) {
				updateFavoriteChannel();
			} else {
				updateChannelInfomation(false);
			}
		}
	}

	/**
	 * Finds the earliest end time among the current list's running episodes and asks for a full
	 * refresh if that time has passed. Example: episodes ending 10 and 3 minutes ago give an
	 * earliest time 10 minutes back, dt is negative, and the method returns true.
	 */
	public boolean updateChannelIfNeed() {
		List<ChannelItem> list = channelMap.get(curChannelType);
		if (list != null) {
			long nextUpdateTime = Long.MAX_VALUE;
			for (Object obj : list.toArray()) {
				ChannelItem item = (ChannelItem) obj;
				Episode e = item.getCurrentEpisode();
				String regExp = "yyyyMMddHHmm";
				if (e != null) {
					String eDate = e.getProgrammingDate();
					String eTime = e.getServiceEndTime();
					// Episodes with no date or time, a date shorter than 8 characters or a time
					// shorter than 4 characters are skipped instead of parsed.
					if (eTime == null || eDate == null || eDate.length() < 8 || eTime.length() < 4) {
						continue;
					}
					// The first 8 characters of the programming date are joined with the end time,
					// giving text in the yyyyMMddHHmm pattern for KCalendarGetter.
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
				long dt = nextUpdateTime - System.currentTimeMillis();
				if (dt < 0) {
					// Returning true tells onRefresh that a refresh is under way, so the
					// pull-to-refresh indicator stays until onUpdateChannelInfomation resets it.
					getMainApplication().updateChannelInfomation(true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Schedules the next automatic refresh 90 seconds after the earliest episode end in the list.
	 * Example: an episode ending 2 minutes from now gives dt = 120000 + 90000 = 210000 ms. If that
	 * moment has passed or no end time is known, the refresh comes in 5 minutes.
	 */
	private void setNextUpdate(List<ChannelItem> list) {

		long nextUpdateTime = Long.MAX_VALUE;
		if (list != null) {
			for (Object obj : list.toArray()) {
				ChannelItem item = (ChannelItem) obj;
				Episode e = item.getCurrentEpisode();
				String regExp = "yyyyMMddHHmm";
				if (e != null) {
					String eDate = e.getProgrammingDate();
					String eTime = e.getServiceEndTime();
					if (eTime == null || eDate == null || eDate.length() < 8 || eTime.length() < 4) {
						continue;
					}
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
		}

		if (nextUpdateTime < Long.MAX_VALUE) {
			// Any pending refresh is removed first, so only one MESSAGE_UPDATE_CHANNEL is ever
			// queued.
			mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
			long dt = (nextUpdateTime + 90 * 1000) - System.currentTimeMillis();
			if (dt <= 0) {
				dt = DateUtils.MINUTE_IN_MILLIS * 5;
			}
			mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
		} else {
			mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
			long dt = DateUtils.MINUTE_IN_MILLIS * 5;
			mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
		}
	}

	private void bindService() {
		// The service is started as well as bound, so it keeps running after unbindService and can
		// go on playing independently of this activity.
		Intent service = new Intent(MainActivity.this, PlayerService.class);
		startService(service);
		bindService(service, mConn, BIND_AUTO_CREATE);
	}

	private void unbindService() {
		unbindService(mConn);
	}

	/**
	 * Keys for intent extras and saved-state entries. The same keys are used for fragment argument
	 * bundles.
	 */
	public static final String EXTRA_CHANNELS = "channels";
	public static final String EXTRA_FAVORITE_CHANNELS = "fav_channels";
	public static final String EXTRA_PROMOTION = "promotion";
	public static final String EXTRA_PLAY_CHANNEL_CODE = "play_channel_code";
	public static final String EXTRA_PLAY_HOTCLIP = "play_hotclip";
	public static final String EXTRA_SCHEDULE = "schedule";
	public static final String EXTRA_PLAY_HOTCLIP_ITEM = "play_hotclip_item";
	public static final String EXTRA_ALARM_LIST = "alarm_list";
	public static final String EXTRA_PLAY_EPISODE = "play_episode";

	/**
	 * Makes sure a player fragment exists. When the service has no playlist, it picks what to play
	 * in this order: requested channel code, requested episode id, requested hot clip id, the
	 * service's current data, power channel, last_channel setting, default channel, then the first
	 * non-history channel. The episode and hot clip branches download asynchronously and return
	 * early.
	 */
	protected void initPlayerView() {
		
		if (curFragment == null) {
			addPlayerFragment(false);
		}

		PlayerData channel = mPlayer.getCurrentData();
		Playlist playlist = mPlayer.getPlaylist();
		if (playlist == null || playlist.getList() == null
				|| playlist.getList().size() == 0) {
			if (playChannelCode!= null) {
				// The requested code is consumed here, so a later initPlayerView does not replay
				// it.
				channel = mChannels.getChannelByCode(playChannelCode);
				playChannelCode = null;
			} else if (episodeId!=null) {
				playOnDemandWithId(episodeId);
				episodeId = null;
				return;
			} else if (hotclipId!=null) {
				playOnDemandWithHotclipId(hotclipId);
				hotclipId = null;
				return;
			}

			if (channel == null) {
				channel = mChannels.getPowerChannel();
			}
			if (channel == null) {
				String code = getSetting().getString("last_channel", null);
				if (code!=null && code.length() > 0) {
					channel = mChannels.getChannelByCode(code);
				}
			}
			if (channel == null && mChannels.getChannelItems() != null && mChannels.getChannelItems().size()>0) {
				
				// Falls back to the first channel, or to the second when the first is the history
				// channel.
				channel = mChannels.getChannelByCode(mChannels.getDefaultChannels().getDefaultChannel());
				if(channel == null){
					if(!mChannels.getChannelItems().get(0).getId().equalsIgnoreCase(getString(R.string.history_channel_code))){
						channel = mChannels.getChannelItems().get(0);
					} else {
						channel = mChannels.getChannelItems().get(1);
					}
				}
			}
			if (channel != null) {
				if (channel instanceof ChannelItem) {
					// Syncs the left menu with the chosen channel. Radio and theme switch the live
					// sub-item, country selects the country menu and hides the panel, and TV
					// (index 0) needs no change.
					switch (getLNBSubIndex((ChannelItem) channel)) {
					case 1:
						((SubMenuView) findViewById(R.id.live_tv)).setChecked(false);
						((SubMenuView) findViewById(R.id.live_radio)).setChecked(true);
						break;
					case 2:
						lnbMenu.setChecked(
								(MenuView) findViewById(R.id.live_country), 0);
						setChannelVisiblity(false);
						break;
					case 3:
						((SubMenuView) findViewById(R.id.live_tv)).setChecked(false);
						((SubMenuView) findViewById(R.id.live_theme)).setChecked(true);
						break;
					default:
						break;
					}
					mChannelListAdapter.checked(((ChannelItem) channel).getId());
				}
				// The chosen item only becomes the service's current data. Playback starts in the
				// guarded block below, and a Player3GException there shows the mobile-data popup.
				mPlayer.setData(channel);
				if (AppEnvironmentFactory.getDefaultEnvironment().isAutoLive()) {
					try {
						if (playChannelCode != null && !introPopupShown) {
							mPlayer.start();
						}
					} catch (PlayerService.Player3GException e) {
						showNeed3GEnablePopUp();
					}
				}
			}
		}
	}

	void playOnDemandWithId(String episodeId) {
		// Marks this episode as coming from an id, so playOnDemand keeps it through a login
		// prompt. The detail download runs off the UI thread, on the parallel thread pool where
		// that executor exists.
		isShearData = true; 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DownloadEpisodeTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, episodeId);
		} else {
			new DownloadEpisodeTask().execute(episodeId);
		}
	}

	void playOnDemandWithHotclipId(String hotclipId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new DownloadHotclipTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, hotclipId);
		} else {
			new DownloadHotclipTask().execute(hotclipId);
		}
	}
	

	/**
	 * Shorthand for adding the regular player fragment, not in program mode.
	 */
	private void addPlayerFragment(boolean isAddToBackStack) {
		addPlayerFragment(isAddToBackStack, false);
	}

	private void addPlayerFragment(boolean isAddToBackStack, boolean isProgramFragment) {
		// Accessibility mode uses SimpleMainPlayerFragment with no back stack. Otherwise
		// MainPlayerFragment is used with the given back-stack and program flags. In both cases
		// the service is told which fragment type renders the video.
		if (MainApp.app.checkAccessibility()) {
			FragmentManager fm = getSupportFragmentManager();
			SimpleMainPlayerFragment frag = SimpleMainPlayerFragment
					.getInstance(fm);
			mPlayer.setPlayerViewFragment(frag, PlayerService.CURRENT_FRAGMENT_SIMPLEPLAYERFRAGMENT);
			setContentFragment(fm, frag, "SimpleMainPlayer");
		} else {
			FragmentManager fm = getSupportFragmentManager();
			MainPlayerFragment frag = MainPlayerFragment
					.getInstance(fm, isAddToBackStack);
			frag.setProgramFragment(isProgramFragment);
			mPlayer.setPlayerViewFragment(frag, PlayerService.CURRENT_FRAGMENT_MAINPLAYERFRAGMENT);
			setContentFragment(fm, frag, "MainPlayer", isAddToBackStack);
		}
	}

	@Override
	public void onBackPressed() {
		// The back stack is popped only when entries exist and the current fragment allows it.
		// Non-player fragments always allow it.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0 && isAddToBackStack()) {
			getSupportFragmentManager().popBackStack();
			// popBackStack runs asynchronously, so curFragment is read and the layout redone in a
			// posted runnable, after the pop has taken effect.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					curFragment = (BaseFragment) getSupportFragmentManager()
							.findFragmentById(R.id.contentLayout);
					changeLayoutByOrientation();

				}
			});				
		} else {
			// With nothing to pop, the user confirms before the app closes.
			askClose();
		}
	}

	private boolean isAddToBackStack() {
		return curFragment instanceof MainPlayerFragment ? ((MainPlayerFragment) curFragment)
				.isAddToBackStack() : true;
	}

	public void askClose() {
		new KAlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(
				R.drawable.img_channel_exclamation).setMessage(
				R.string.app_finish).setPositiveButton(
				R.string.app_finish_button, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exiting clears alarm state and stops the player before finishing, so
						// playback does not carry on in the still-running service.
						mAlarm.reset();
						mPlayer.stop();
						finish();

					}
				}).setNegativeButton(R.string.app_finish_cancel_button, null)
				.show(getSupportFragmentManager(), "app_finish_popup");
	}

	private void changeLayoutByOrientation() {
		changeLayoutByOrientation(false);
	}

	/**
	 * A real orientation change hides the channel panel. Portrait without multi-window or
	 * accessibility gets the normal menu layout, and accessibility always gets full screen.
	 * Landscape or multi-window is full screen only while a MainPlayerFragment is current.
	 */
	private void changeLayoutByOrientation(boolean isBackStack) {
		Configuration cfg = getResources().getConfiguration();
		if (mOrientation != cfg.orientation) {
			setChannelVisiblity(false);
		}
		mOrientation = cfg.orientation;
		if (curFragment != null) {
			// The current fragment also learns the orientation, so it can adjust its own layout.
			curFragment.setOrientation(mOrientation);
		}
		if (!isLand(mOrientation) && !isMultiWindow()
				&& !MainApp.app.checkAccessibility()) {
			initNormalView();
		} else if (MainApp.app.checkAccessibility()) {
			initFullView();
		} else {
			if (curFragment != null
					&& !(curFragment instanceof MainPlayerFragment)) {
				initNormalView();
			} else {
				initFullView();
			}
		}

	}

	boolean lastIsMultiWindow;

	@Override
	public void onWindowAttributesChanged(
			android.view.WindowManager.LayoutParams params) {
		super.onWindowAttributesChanged(params);
		// Window attributes change for many reasons, so the layout is redone only when the
		// multi-window state actually flips.
		if (lastIsMultiWindow != isMultiWindow()) {
			lastIsMultiWindow = isMultiWindow();
			changeLayoutByOrientation();
		}
	}
	/**
	 * Fragment and tag shown before the current one, saved by setContentFragment and restored by
	 * setContentLastFragment.
	 */
	BaseFragment lastFrag;
	String lastTag, curFragTag;

	/**
	 * With result data, the code is played as live or on-demand depending on the isLive extra.
	 * Without data, the previous fragment comes back, if there is one.
	 */
	public void setContentLastFragment(FragmentManager fm, Intent data) {
		if (data != null) {
			String code = data.getStringExtra("code");
			if (data.getBooleanExtra("isLive", false)) {
				playChannel(mChannels.getChannelByCode(code));
			} else {
				playOnDemandWithId(code);
			}
		} else if (lastFrag != null && lastTag != null) {
			setContentFragment(fm, lastFrag, lastTag);
		}

	}

	public void setContentFragment(FragmentManager fm, BaseFragment frag,
			String tag) {
		setContentFragment(fm, frag, tag, false);
	}

	public void setContentFragment(FragmentManager fm, BaseFragment frag,
			String tag, boolean isAddToBackStack) {
		// The outgoing fragment is remembered before the swap. A MainPlayerFragment leaving the
		// screen gets its onBackPressed call so it can wind down its player UI.
		lastFrag = curFragment;
		lastTag = curFragTag;
		if (curFragment instanceof MainPlayerFragment) {
			curFragment.onBackPressed();
		}
		frag.setOrientation(mOrientation);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.contentLayout, frag, tag);
		if (isAddToBackStack) {
			ft.addToBackStack(null);
		}
		// Allowing state loss lets fragment swaps triggered by network callbacks run even after
		// onSaveInstanceState, at the cost of that transaction not being saved.
		ft.commitAllowingStateLoss();
		curFragment = frag;
		curFragTag = tag;
		// On the first swap there is no previous fragment, so the new one also serves as the last.
		if (lastFrag == null) {
			lastFrag = curFragment;
			lastTag = curFragTag;
		}

		// Only swaps to or from MainPlayerFragment change full-screen mode, so only those redo the
		// layout.
		if (lastFrag instanceof MainPlayerFragment
				|| curFragment instanceof MainPlayerFragment) {
			changeLayoutByOrientation();
		}
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayoutByOrientation();
	}

	private boolean isLand(int orientation) {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Leaves full screen, shows the menu and pads the content left by the menu width so the menu
	 * does not cover it.
	 */
	public void initNormalView() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (frontMenuLayout != null && contentLayout != null) {
			setMenuVisiblity(true);
			contentLayout.setPadding(getResources().getDimensionPixelSize(
					R.dimen.slidingmenu_width), 0, 0, 0);
		}
	}

	/**
	 * Enters full screen, hides the menu and removes the content padding so the player fills the
	 * window.
	 */
	public void initFullView() {

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (frontMenuLayout != null && contentLayout != null) {
			setMenuVisiblity(false);
			contentLayout.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Same as the normal/full layout switch but without the window fullscreen flag. When either
	 * layout view is null, the padding is cleared.
	 */
	public void showMenuLayoutVisiblity(boolean isVisiblity) {
		setMenuVisiblity(isVisiblity);
		if (frontMenuLayout != null && contentLayout != null && isVisiblity) {
			contentLayout.setPadding(getResources().getDimensionPixelSize(
					R.dimen.slidingmenu_width), 0, 0, 0);
		} else {
			contentLayout.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * Restores the lists written by onSaveInstanceState. When channels or the promotion field is
	 * missing, the activity restarts from IntroActivity instead of showing empty lists.
	 */
	private void readBundle(Bundle savedInstanceState) {
		mChannels = (Channels) savedInstanceState.getSerializable(EXTRA_CHANNELS);
		mFavChannels = (FavoriteChannelList) savedInstanceState.getSerializable(EXTRA_FAVORITE_CHANNELS);
		mAlarmList = (AlarmList) savedInstanceState.getSerializable(EXTRA_ALARM_LIST);
		
		if (mChannels == null || mPromotion == null) {
			finishAndStartIntro();
		} else {
			setChannels(mChannels);
			setFavChannels(mChannels, mFavChannels);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves channels and alarms so a recreated activity can rebuild its lists without going
		// back to the intro.
		super.onSaveInstanceState(outState);
		outState.putSerializable(EXTRA_CHANNELS, mChannels);
		outState.putSerializable(EXTRA_ALARM_LIST, mAlarmList);
	}

	/**
	 * Takes channels and favorites from the application object and the promotion from the launch
	 * intent. Both channels and promotion are required, otherwise the activity restarts from
	 * IntroActivity.
	 */
	private void initVar(Intent intent) {		
		mChannels = getMainApplication().mChannels;
		mFavChannels = getMainApplication().mFavChannels;
		if (mPromotion == null) {
			mPromotion = (Promotion) intent.getSerializableExtra(EXTRA_PROMOTION);
		}
		if (mChannels == null || mPromotion == null) {
			finishAndStartIntro();
		} else {
			// The adapter is created before the lists are filled, so setChannelList and
			// setFavChannels have somewhere to put the data.
			mChannelListAdapter = new LiveChannelAdapter(this);
			mChannelList.setAdapter(mChannelListAdapter);
			setChannels(mChannels);
			setFavChannels(mChannels, mFavChannels);

			// The program guide menu fragment lives in favoriteframe, the right-side panel that
			// openRightMenu and closeRightMenu show and hide.
			programGuideMenuFragment = new ProgramGuideMenuFragment();
			programGuideMenuFragment.setProgramListener(this);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.favoriteframe, programGuideMenuFragment, ProgramGuideMenuFragment.TAG);
			ft.commit();

			String channelCode = getSetting().getString("last_channel", null);
			if(channelCode == null){
				mChannels.getDefaultChannels().getDefaultChannel();
			}
			// Play requests are read from the launch intent before binding, so initPlayerView can
			// act on them once the service connects.
			playChannelCode = intent.getStringExtra(EXTRA_PLAY_CHANNEL_CODE);
			episodeId = intent.getStringExtra(EXTRA_PLAY_EPISODE);
			hotclipId = intent.getStringExtra(EXTRA_PLAY_HOTCLIP_ITEM);
			applyPromotion();
		}
	}

	private void finishAndStartIntro() {
		// The application's reference is cleared first, so nothing routes callbacks to this
		// finishing instance.
		MainApp.app.mainActivity = null;
		Intent intent = new Intent(this, IntroActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Rebuilds one image button per promotion that has an image URL. A click on link type "in"
	 * opens WebViewActivity for result 2834, any other link type goes to an ACTION_VIEW intent,
	 * and a missing link shows an alert. Exceptions thrown during the click, such as no activity
	 * for the intent, are swallowed.
	 */
	private void applyPromotion() {
		if (mPromotion != null && mPromotion.getLnbPromotions() != null) {
			lnbPromotionContainer.removeAllViews();
			LayoutInflater li = LayoutInflater.from(this);
			for (final LnbPromotion item : mPromotion.getLnbPromotions()) {
				if (item != null && item.getImageUrl() != null) {
					WebImageView wiv = (WebImageView) li.inflate(
							R.layout.lnb_promotion_button,
							lnbPromotionContainer, false);
					wiv.setURL(item.getImageUrl());
					wiv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The field is read at click time, so the handler uses whatever
							// promotion is current then.
							Promotion mPromotion = MainActivity.this.mPromotion;
							try {
								if (mPromotion != null) {
									if (item != null
											&& item.getLinkUrl() != null) {
										if (item.getLinkType() != null
												&& item.getLinkType().equals("in")) {
											Intent intent = new Intent(
													MainActivity.this,
													WebViewActivity.class);
											intent.putExtra("mode", 1);
											intent.putExtra("title", getString(R.string.alert_title));
											intent.putExtra("url", item.getLinkUrl());
											startActivityForResult(intent, 2834);
										} else {
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(item
																	.getLinkUrl()));
											startActivity(intent);
										}

									} else {
										showDialog(
												getString(R.string.alert_title),
												getString(R.string.main_str21));
									}
								}
							} catch (Exception e) {
							}
						}				
					});
					lnbPromotionContainer.addView(wiv);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears user info, detaches the player view from the service and unbinds. Unbinding
		// happens only when a binder was received.
		getLoginManager().setUserInfo(null);
		MainApp.app.mainActivity = null;
		if (mPlayer != null) {
			mPlayer.setPlayerViewFragment(null, -1);
			mPlayer = null;		
			unbindService();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to the player fragment's own volume control and are consumed. On other
		// screens, or for other keys, normal handling applies.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (curFragment instanceof MainPlayerFragment) {
					MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
					mpf.volumeUp();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (curFragment instanceof MainPlayerFragment) {
					MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
					mpf.volumeDown();
					return true;
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Records that finishing has begun, so a late onServiceConnected unbinds instead of
		// building views.
		finishing = true;
		super.finish();
	}

	@Override
	protected void onResume() {
		// resumed is set before anything else, so play calls made from this method act at once
		// instead of parking.
		resumed = true;
		finishOnPause = true;
		// Extras from the newest intent replace any pending requests and are consumed once.
		if (newIntent != null) {
			playChannelCode = newIntent.getStringExtra(EXTRA_PLAY_CHANNEL_CODE);
			episodeId = newIntent.getStringExtra(EXTRA_PLAY_EPISODE);
			hotclipId = newIntent.getStringExtra(EXTRA_PLAY_HOTCLIP_ITEM);

			newIntent = null;
		}
		if (initPlayerOnResume) {
			initPlayerOnResume = false;
			initPlayerView();
		}
		
		// After 500 ms, at most one pending request is replayed. Priority runs channel code,
		// episode id, hot clip id, parked item, then parked playlist.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (playChannelCode != null) {
					playChannel(mChannels.getChannelByCode(playChannelCode));
					playChannelCode = null;
				} else if (episodeId != null) {
					playOnDemandWithId(episodeId);
					episodeId = null;
				} else if (hotclipId != null) {
					playOnDemandWithHotclipId(hotclipId);
					hotclipId = null;
				} else if (afterResumeData != null) {
					if (afterResumeData instanceof ChannelItem) {
						playChannel((ChannelItem) afterResumeData);
					} else if (afterResumeData instanceof Episode) {
						playOnDemand((Episode) afterResumeData);
					} else if (afterResumeData instanceof ZzimItem) {
						playZzim((ZzimItem) afterResumeData);
					}
					afterResumeData = null;
				} else if (afterResumePlaylist != null && afterResumePlaylistPos>=0) {
					playPlaylist(afterResumePlaylist, afterResumePlaylistPos);
					afterResumePlaylist = null;
					afterResumePlaylistPos = -1;
				}

			}
		}, 500);
		super.onResume();
		changeLayoutByOrientation();
		setAccessibiltyMode(MainApp.app.checkAccessibility());

		// When the accessibility setting and the player fragment type disagree, curFragment is
		// cleared so initPlayerView adds the right player fragment.
		if (MainApp.app.checkAccessibility() && mPlayer != null) {
			if (!(curFragment instanceof SimpleMainPlayerFragment)) {
				curFragment = null;
				initPlayerView();
			}
		} else if (curFragment instanceof SimpleMainPlayerFragment) {
			curFragment = null;
			initPlayerView();
		}
		// Resuming always starts with the right-side program guide panel closed.
		closeRightMenu();
	}

	/**
	 * Builds a bold, single-line submenu row whose text size and height come from dimension
	 * resources.
	 */
	private SubMenuView createSubMenu(String title) {
		SubMenuView menu = new SubMenuView(this);
		menu.setText(title);
		menu.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_size_content_small));
		menu.setTextColor(getResources().getColorStateList(
				R.color.sub_menu_text_color));
		menu.setGravity(Gravity.CENTER_VERTICAL);
		menu.getPaint().setTypeface(Typeface.create("bold", Typeface.BOLD));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.sub_menu_height));
		menu.setLayoutParams(params);
		menu.setSingleLine();
		return menu;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Single-promotion button with the same link rules as the buttons built in
			// applyPromotion.
			case R.id.lnbPromotion:
				if (mPromotion != null) {
					LnbPromotion lnb = mPromotion.getLnbPromotion();
					if (lnb != null && lnb.getLinkUrl() != null) {
						if (lnb.getLinkType() != null && lnb.getLinkType().equals("in")) {
							Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
							intent.putExtra("mode", 1);
							intent.putExtra("title", getString(R.string.alert_title));
							intent.putExtra("url", lnb.getLinkUrl());
							startActivityForResult(intent, 2834);
						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPromotion.getLnbPromotion().getLinkUrl()));
							startActivity(intent);
						}
					} else {
						showDialog(getString(R.string.alert_title), getString(R.string.main_str21));
					}
				}
				break;
			case R.id.mainImag:
				// Plays the channel with code "11" as a user action, then hides the panel. In
				// landscape or multi-window with a player showing, it also hides the menu.
				ChannelItem ch1Tv = mChannels.getChannelByCode("11");
				playChannel(ch1Tv, true);
				setChannelVisiblity(false);
				if(isLand(mOrientation) || isMultiWindow()){
					if(curFragment instanceof MainPlayerFragment){
						showMenuLayoutVisiblity(false);
					}
				}
				break;
			case R.id.closeChannel:
				setChannelVisiblity(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onOpened() {
	}

	@Override
	public void onClosed() {
	}

	/**
	 * Kept in step with frontMenuLayout so repeated calls with the same value change nothing.
	 */
	boolean menuVisible = true;

	public void setMenuVisiblity(boolean b) {
		if (menuVisible != b) {
			menuVisible = b;
			if (b) {
				frontMenuLayout.setVisibility(View.VISIBLE);
			} else {
				frontMenuLayout.setVisibility(View.GONE);
			}
		}
	}

	boolean channelVisible = false;

	/**
	 * Before the panel opens, updateChannelIfNeed starts a refresh if the list's programs have
	 * ended. Repeated calls with the same value change nothing.
	 */
	private void setChannelVisiblity(boolean b) {
		if (channelVisible != b) {
			channelVisible = b;
			if (b) {
				updateChannelIfNeed();
				channelContainer.setVisibility(View.VISIBLE);
			} else {
				channelContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * isAllChannel chooses a full refresh or a refresh of the current type only. The result comes
	 * back in onUpdateChannelInfomation.
	 */
	public void updateChannelInfomation(boolean isAllChannel) {
		getMainApplication().updateChannelInfomation(isAllChannel);
	}
	
	public void createFavChannel(String channelCode, String channelName, String channelImage) {
		getMainApplication().createFavChannel(channelCode, channelName, channelImage);
	}
	KProgressDialog createFavChannelProgress;

	/**
	 * Any earlier dialog for this operation is dismissed first, so at most one is ever showing.
	 */
	public void onPreCreateFavChannel() {
		if (createFavChannelProgress != null) {
			createFavChannelProgress.dismiss();
		}
		createFavChannelProgress = KProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.uploading),
				false, false, getSupportFragmentManager(),
				"createFavChannelProgress");
	}

	public void onCreateFavChannelEnd(HttpResultDTO<FavoriteChannelList> result) {
		if (createFavChannelProgress != null) {
			createFavChannelProgress.dismiss();
		}
		// A result code of 0 means success. On failure, an open right panel is told to revert its
		// favorite toggle before the failure dialog appears.
		if (result.getResult() == 0) {
			KToast.makeText(this, R.string.create_toast, 0)
					.show();
		} else {
			FrameLayout rightView = (FrameLayout) findViewById(R.id.favoriteframe);
			if (rightView != null && rightView.getVisibility() == View.VISIBLE && programGuideMenuFragment != null) {
				programGuideMenuFragment.failFaveorChannel();
			}
			showFailDialog(R.string.fail_msg, "onCreateFavChannelEnd");
			
		}
	}

	public void deleteFavChannel(String channelCode) {
		getMainApplication().deleteFavChannel(channelCode);
	}
	

	KProgressDialog deleteFavChannelProgress;

	public void onPreDeleteFavChannel() {
		if (deleteFavChannelProgress != null) {
			deleteFavChannelProgress.dismiss();
		}
		deleteFavChannelProgress = KProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.deleting),
				false, false, getSupportFragmentManager(),
				"deleteFavChannel_progress");
	}

	public void deleteFavChannelBatch(String[] channelCodes) {
		getMainApplication().deleteFavChannel(channelCodes);
	}
	
	public void orderSetFavChannels(String[] channelCodes) {
		getMainApplication().orderSetFavChannels(channelCodes);
		
	}

	public void updateAlarmList() {
		getMainApplication().updateAlarmList();
	}

	KProgressDialog deleteAlarmProgress;

	public void deleteAlarmBatch(String[] alarmIds) {
		if (deleteAlarmProgress != null) {
			deleteAlarmProgress.dismiss();
		}
		deleteAlarmProgress = KProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.deleting),
				false, false, getSupportFragmentManager(),
				"deleteAlarmBatch");
		getMainApplication().deleteAlarmBatch(alarmIds);
	}

	@Override
	public void onUpdateAlarmInfo(AlarmList alarms) {
		// Alarm updates go to the static revFrag while settings are shown, or to a MainFragment
		// that is current. Other screens ignore them.
		if (curFragment instanceof SettingFragment) {
			if (revFrag != null) {
				revFrag.onUpdateAlarmInfo(alarms);
			}
		} else if (curFragment instanceof MainFragment) {
			((MainFragment) curFragment).onUpdateAlarmInfo(alarms);
		}
	}

	public void onUpdateLoginInfo() {
		if (curFragment instanceof SettingFragment) {
			((SettingFragment) curFragment).updateLogin();
		}
	}

	KProgressDialog createSubscriProgress;

	@Override
	public void onCreateSubscriptionEnd(HttpResultDTO<ProgramList> result) {
		if (createSubscriProgress != null) {
			createSubscriProgress.dismiss();
		}
		// On failure, the server result is parsed as an integer and 500 gets its own message.
		// Anything unparsable falls through to the generic failure dialog.
		if (result.getResult() == 0) {
			KToast.makeText(this, R.string.create_toast, 0).show();
		} else {
			try {
				if (Integer.parseInt(result.getObject().getResult()) == 500) {
					showFailDialog(getString(R.string.main_str22),
							"onCreateSubscriptionFinishFail");
					return;
				}
			} catch (Exception e) {
			}
			showFailDialog(R.string.fail_msg, "onCreateSubscriptionFinishFail");
		}
	}

	KProgressDialog createFavoriteProgress;

	@Override
	public void onCreateFavoriteEnd(HttpResultDTO<EpisodeList> result) {
		if (createFavoriteProgress != null) {
			createFavoriteProgress.dismiss();
		}
		// Same success and failure rules as the subscription callback, with 500 getting its own
		// message.
		if (result.getResult() == 0) {
			KToast.makeText(this, R.string.create_toast, 0)
					.show();
		} else {
			try {
				if (Integer.parseInt(result.getObject().getResult()) == 500) {
					showFailDialog(getString(R.string.main_str22),
							"onCreateFavChannelFinishFail");
					return;
				}
			} catch (Exception e) {
			}
			showFailDialog(R.string.fail_msg, "onCreateFavChannelFinishFail");
		}
	}

	public void onDeleteFavChannelFinish(HttpResultDTO<FavoriteChannelList> result) {

		if (deleteFavChannelProgress != null) {
			deleteFavChannelProgress.dismiss();
		}
		// Result code 0 shows the delete toast. Anything else shows the generic failure dialog.
		if (result.getResult() == 0) {
			KToast.makeText(this, R.string.delete_toast, 0)
					.show();
		} else {
			showFailDialog(R.string.fail_msg, "onDeleteFavChannelFinishFail");
		}
	}

	public void onDeleteAlarmFinish(HttpResultDTO<AlarmList> result) {
		if (deleteAlarmProgress != null) {
			deleteAlarmProgress.dismiss();
		}
		if (result.getResult() == 0) {
			KToast.makeText(this, R.string.delete_alarm_toast, 0).show();
		} else {
			showFailDialog(R.string.fail_msg, "onDeleteFavChannelFinishFail");
		}
	}

	@Override
	public void onUpdateChannelInfomation(boolean isAllChannel, Channels newChannels) {
		if (mChannelList != null) {
			mChannelList.resetRefresh();
		}
		if (isAllChannel) {
			mChannels = newChannels;
			setChannels(mChannels);
			if (getLoginManager().isLogin()) {
				updateFavoriteChannel();
			}
			if (mPlayer != null && mPlayer.getCurrentData() != null) {
				PlayerData data = mPlayer.getCurrentData();
				if (data instanceof ChannelItem) {
					ChannelItem curChannel = (ChannelItem) data;
					ChannelItem newCh = mChannels.getChannelByCode(curChannel.getId());
					if (newCh != null) {
						// The new channel object keeps the playing stream index. fromUser false
						// only swaps the data and selection, without stopping or restarting
						// playback.
						newCh.setMultiStreamIndex(curChannel.getMultiStreamIndex());
						if (mPlayer.isPlaying()) {
							playChannel(newCh, false);
						}
					}

				}
			}

			if (curFragment instanceof MainFragment) {
				((MainFragment) curFragment).onUpdateChannelInfomation(
						mChannels, channelMap.get("FAVORITE"), mFavChannels);
			}
		} else {
			// A partial update's items are filed under the type showing now, so the type must not
			// change while the request is in flight.
			List<ChannelItem> channelList = (List<ChannelItem>) newChannels.getChannelItems();
			channelMap.put(curChannelType, channelList);

			mChannelListAdapter.setChannels(channelList);
			mChannelListAdapter.notifyDataSetChanged();
			if (curFragment instanceof MainFragment) {
				((MainFragment) curFragment).onUpdateChannelInfomation(
						mChannels, channelMap.get("FAVORITE"), mFavChannels);
			}
		}

	}
	
	public void updateFavoriteChannel(){
		getMainApplication().updateFavoriteChannel();
	}
	private MenuView tmpMainMenu = null;
	private int tmpSubMenuIndex = -1;

	/**
	 * Stores the new favorites, rebuilds the FAVORITE list and flags, resets the refresh
	 * indicator, and forwards everything to a current MainFragment.
	 */
	public void onUpdateFavChannel(FavoriteChannelList favChannels) {
		if(tmpMainMenu!=null && tmpMainMenu.getId()==R.id.live && tmpSubMenuIndex==3){
			lnbMenu.setChecked(tmpMainMenu, tmpSubMenuIndex);
		}
		mFavChannels = favChannels;
		setFavChannels(mChannels, mFavChannels);
		if (mChannelList != null) {
			mChannelList.resetRefresh();
		}
		if (curFragment instanceof MainFragment) {
			((MainFragment) curFragment).onUpdateChannelInfomation(
					mChannels, channelMap.get("FAVORITE"), mFavChannels);
		}
	}

	@Override
	public void onFailUpdateChannel() {
		if (mChannelList != null) {
			mChannelList.resetRefresh();
		}
		if (curFragment instanceof MainFragment) {
			((MainFragment) curFragment).onFailUpdateChannel();
		}
	}

	public void createSubscri(String programCode) {

		if (createSubscriProgress != null) {
			createSubscriProgress.dismiss();
		}
		createSubscriProgress = KProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.uploading),
				false, false, getSupportFragmentManager(),
				"createSubscri_progress");
		getMainApplication().createSubscri(programCode);
	}

	public void createFavorite(String episodeId) {
		if (createFavoriteProgress != null) {
			createFavoriteProgress.dismiss();
		}
		createFavoriteProgress = KProgressDialog.show(this,
				getString(R.string.app_name), getString(R.string.uploading),
				false, false, getSupportFragmentManager(),
				"createFavorite_progress");
		getMainApplication().createFavorite(episodeId);
	}
	
	Playlist afterResumePlaylist;
	int afterResumePlaylistPos = -1;

	/**
	 * When resumed, stops and releases current media, reuses or adds a player fragment, clears its
	 * back-stack flag, loads the playlist at pos and starts it. When not resumed, list and
	 * position are parked for onResume.
	 */
	public void playPlaylist(Playlist list, int pos) {


		// Every play path first tells the ad state a new video is coming and disables the pre-roll
		// skip button.
		Vast2StaticVariables.PreRollAdIndex.changeVideo();
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		if (mPlayer == null && list.getList() != null && list.getList().size() > 0) {
			return;
		}
		if (resumed) {
			mPlayer.stopAndRelease();
			if (!(curFragment instanceof MainPlayerFragment)) {
				addPlayerFragment(false);
			}else{
				MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
				mpf.setAddToBackStack(false);
			}
			
			mPlayer.setPlaylist(list, pos);
			try {
				mPlayer.start();
			} catch (PlayerService.Player3GException e) {
				showNeed3GEnablePopUp();
			}
		}else{
			afterResumePlaylist = list;
			afterResumePlaylistPos = pos;
		}
		
	}

	/**
	 * fromUser true makes a full switch: stop, ensure a player fragment, start. False only updates
	 * data, list selection and top tab, as after a channel refresh. Without a binder, the call
	 * does nothing.
	 */
	public void playChannel(ChannelItem channel, boolean fromUser) {
		Vast2StaticVariables.PreRollAdIndex.changeVideo();
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		if (mPlayer != null) {
			if (resumed) {
				if (fromUser) {
					mPlayer.stopAndRelease();
				}
				if (channel != null) {
					// A player fragment reached through the back stack is reused: it shows its
					// best list and stops using the back stack, instead of a new fragment being
					// added.
					if (curFragment instanceof MainPlayerFragment && getSupportFragmentManager().getBackStackEntryCount() != 0) {
						((MainPlayerFragment) curFragment).showBestZzimList();
						((MainPlayerFragment) curFragment).setAddToBackStack(false);
					} else {
						if (fromUser) {
							addPlayerFragment(false);
						}
					}
					mPlayer.setData(channel);
					mChannelListAdapter.checked(channel);
					// Country channels select the country menu and every other type selects live.
					if (channel.getChannelType().equals("COUNTRY")) {
						lnbMenu.setChangeTab((MenuView) findViewById(R.id.live_country));
					} else {
						lnbMenu.setChangeTab((MenuView) findViewById(R.id.live));
					}
					if (fromUser) {
						try {
							mPlayer.start();
						} catch (PlayerService.Player3GException e) {
							showNeed3GEnablePopUp();
						}
					}
				}
			} else if (fromUser) {
				afterResumeData = channel;
			}
		}
	}

	public void playChannel(String code) {
		if (mChannels != null) {
			playChannel(mChannels.getChannelByCode(code), true);
		}
	}

	public void playChannel(ChannelItem channel) {
		playChannel(channel, true);
	}

	/**
	 * TV gives 0, RADIO 1, COUNTRY 2, THEME 3, any other type -1. The values match the switch
	 * cases in initPlayerView and setLNBMenu.
	 */
	public int getLNBSubIndex(ChannelItem channel) {
		return channel.getChannelType().equals("TV") ? 0
				: channel.getChannelType().equals("RADIO") ? 1
						: channel.getChannelType().equals(
								"COUNTRY") ? 2 : channel
								.getChannelType().equals("THEME") ? 3 : -1;
	}

	private void showPlayOnDemandErrorNoEssense() {
		showFailDialog(getString(R.string.play_od_in_updating),
				"showPlayErrorDialog");
	}

	/**
	 * Episodes of the two listed group codes play without login. All others need it. Playback then
	 * stops the current media, reuses or adds a player fragment, selects the review or live tab,
	 * and starts.
	 */
	public void playOnDemand(Episode ep) {
		Vast2StaticVariables.PreRollAdIndex.changeVideo();
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		// episodes of these two groups play without login
		if ((ep != null && ep.getGroupCode() != null && 
				(ep.getGroupCode().equals("I0000-0561") || ep.getGroupCode().equals("I0000-0961")))
				||
				getLoginManager().isLogin()) {
			if (resumed) {
				if (ep != null && mPlayer != null) {
					mPlayer.stopAndRelease();
					// An episode without essence is not played. The current media has already been
					// stopped by then.
					if (!ep.hasEssense()) {
						showPlayOnDemandErrorNoEssense();
					} else {

						if (!(curFragment instanceof MainPlayerFragment)) {
							addPlayerFragment(true);
						} else {
							MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
							mpf.setAddToBackStack(false);
						}
						
						if (!("I0000-0561".equals(ep.getGroupCode()) || "I0000-0961".equals(ep.getGroupCode()))) {
							lnbMenu.setChangeTab((MenuView) findViewById(R.id.review));
						} else {
							lnbMenu.setChangeTab((MenuView) findViewById(R.id.live));
						}
						mPlayer.setData(ep);
						try {
							mPlayer.start();
						} catch (PlayerService.Player3GException e) {
							showNeed3GEnablePopUp();
						}
					}
				}				
			} else {
				afterResumeData = ep;
			}
		} else {
			// Only an episode requested by id is kept through the login prompt. The request 100
			// result handler later plays it if login succeeds.
			if(isShearData == true)
				shearResumeData=ep;

			showLoginDialog(null);
		}
	}
	PlayerData shearResumeData;
	
	/**
	 * Same flow as playOnDemand without a login check. A zzim with no file URL gets the
	 * cannot-play popup instead.
	 */
	public void playZzim(ZzimItem zzim) {
		Vast2StaticVariables.PreRollAdIndex.changeVideo();
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		if (resumed) {
			if (zzim != null && mPlayer != null) {
				mPlayer.stopAndRelease();
				if (zzim.getFileUrl() == null) {
					showCannotPlayPopUp();
				} else {

					if (!(curFragment instanceof MainPlayerFragment)) {
						addPlayerFragment(true);
					} else {
						MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
						mpf.setAddToBackStack(false);
					}
					mPlayer.setData(zzim);
					try {
						mPlayer.start();
					} catch (PlayerService.Player3GException e) {
						showNeed3GEnablePopUp();
					}
				}
			}			
		} else {
			afterResumeData = zzim;
		}
	}

	/**
	 * Stops current media even when hotClip is null. A new player fragment is added with the back
	 * stack and the program flag. An existing one gets the program flag and stops using the back
	 * stack.
	 */
	public void playHotClip(HotClipItem hotClip, boolean isProgramFragment){
		Vast2StaticVariables.PreRollAdIndex.changeVideo();
		Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
		if (resumed) {
			if (mPlayer != null) {
				mPlayer.stopAndRelease();
			}
			if (hotClip != null && mPlayer != null) {

				if (!(curFragment instanceof MainPlayerFragment)) {
					addPlayerFragment(true, isProgramFragment);
				} else {
					MainPlayerFragment mpf = (MainPlayerFragment) curFragment;
					mpf.setAddToBackStack(false);
					mpf.setProgramFragment(isProgramFragment);
				}
				lnbMenu.setChangeTab((MenuView) findViewById(R.id.hotClip));
				mPlayer.setData(hotClip);
				try {
					mPlayer.start();
				} catch (PlayerService.Player3GException e) {
					showNeed3GEnablePopUp();
				}
			}
		} else {
			afterResumeData = hotClip;
		}	
	}

	/**
	 * Selects a menu by view id without running its content switch, then redraws the group.
	 */
	public void changeTab(int menuId) {
		if(lnbMenu!=null){
			lnbMenu.setChangeTab((MenuView)findViewById(menuId));
			lnbMenu.invalidate();
		}
	}
	
	public void playHotClip(HotClipItem hotClip) {
		playHotClip(hotClip, false);
	}

	private void showCannotPlayPopUp() {
		new KAlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(
				getString(R.string.main_str23)).setPositiveButton(
				android.R.string.ok, null).show(getSupportFragmentManager(),
				"cannot_play");
	}

	/**
	 * In accessibility mode only an OK button appears. Otherwise cancel turns off video ads for
	 * this playback, and OK opens the data setting page.
	 */
	public void showNeed3GEnablePopUp() {
		if (MainApp.app.checkAccessibility()) {
			new KAlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(getString(R.string.main_str29)).setPositiveButton(android.R.string.ok, null).show(getSupportFragmentManager(), "3g_enable_popup");
		} else {
			new KAlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(getString(R.string.main_str24))
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (mPlayer != null) {
								mPlayer.disableVideoAd();
							}
						}
					})
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									show3GSettingPage();
								}
							}).show(getSupportFragmentManager(), "3g_enable_popup");
		}
	}

	/**
	 * Hides the channel panel and opens settings at the setting_data section through the class
	 * argument.
	 */
	private void show3GSettingPage() {
		setChannelVisiblity(false);
		BaseFragment frag = new SettingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("class", "setting_data");
		frag.setArguments(bundle);
		setContentFragment(getSupportFragmentManager(), frag, "setting");
	}

	/**
	 * Same as the data setting page, but opens the favorite channel section and selects the
	 * setting menu.
	 */
	public void showFavSettingPage() {
		setChannelVisiblity(false);
		lnbMenu.setChangeTab((MenuView)findViewById(R.id.setting));
		BaseFragment frag = new SettingFragment();
		Bundle bundle = new Bundle();
		bundle.putString("class", "my_k_fav_channel");
		frag.setArguments(bundle);
		setContentFragment(getSupportFragmentManager(), frag, "setting");
	}
	

	

	/**
	 * Returning false vetoes the selection. Magazine, shop and webview menu items only open a
	 * page, so the current content stays. Any other menu is allowed, and review also hides the
	 * channel panel first.
	 */
	@Override
	public boolean onBeforeCheckedChange(MenuView menu, SubMenuView subMenu) {
		boolean result = true;
		int subMenuIndex = 0;
		if(subMenu!=null){
			subMenuIndex = subMenu.getId();
		}
		
		if (menu.getId() == R.id.megazine) {
			AppEnvironment environment = AppEnvironmentFactory.getDefaultEnvironment();
			IClientInitInfo.OpenUrlInfo info = environment.getMultiMagazineInfo();
			if (info != null && info.getUrl() != null) {
				String params = null;
				// The magazine URL gets device_type=<app type> when its info asks for it.
				if (info.isUseDeviceType()) {
					params = "device_type=" + environment.getAppType2();
				}
				// Target "out" opens an external browser, possibly after a confirm popup. Any
				// other target opens the in-app WebViewActivity for result 2834.
				if ("out".equals(info.getTarget())) {
					askPopup(info, params);
				} else {
					Intent intent = new Intent(MainActivity.this,
							WebViewActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("title", info.getName());
					intent.putExtra("url", params == null ? info.getUrl() : info.getUrl() + "?" + params);
					startActivityForResult(intent, 2834);
				}
			} else {
				showDialog(getString(R.string.alert_title), getString(R.string.main_str21));
			}
			result = false;
		} else if (menu.getId() == R.id.kshop) {
			AppEnvironment environment = AppEnvironmentFactory.getDefaultEnvironment();
			IClientInitInfo.OpenUrlInfo info = environment.getKShopInfo();
			if (info != null && info.getUrl() != null) {
				String params = null;
				if ("out".equals(info.getTarget())) {
					askPopup(info, params);
				} else {
					Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("title", info.getName());
					intent.putExtra("url", info.getUrl());
					startActivityForResult(intent, 2834);
				}
			} else {
				showDialog(getString(R.string.alert_title), getString(R.string.main_str21));
			}
			result = false;
		} else if(menu.getId()==R.id.webview_menu){
			Config.MenuControl menuItem = (Config.MenuControl) menu.getTag();
			if (menuItem != null && menuItem.getUrl() != null && menuItem.getTarget() != null) {
				if ("out".equals(menuItem.getTarget())) {
					// external browser
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(menuItem.getUrl()));
					startActivity(intent);
				} else {
					// in-app web view
					Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("title", menuItem.getName());
					intent.putExtra("url", menuItem.getUrl());
					startActivityForResult(intent, 2834);
				}
			} else {
				showDialog(getString(R.string.alert_title), getString(R.string.main_str21));
			}
			result = false;
		} else {
			if (menu.getId() == R.id.review) {
				setChannelVisiblity(false);
			}
		}
		return result;
	}

	/**
	 * With no popup text, the URL opens at once without the extra params. Otherwise a confirm
	 * dialog opens it with the params appended after "?".
	 */
	private void askPopup(final IClientInitInfo.OpenUrlInfo info, final String params) {
		if (info.getPopup() == null || info.getPopup().length() == 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
			startActivity(intent);
		} else {
			new KAlertDialog.Builder(this).setTitle(info.getName()).setMessage(
					info.getPopup()).setPositiveButton("이동",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(params == null ? info.getUrl()
											: info.getUrl() + "?" + params));
							startActivity(intent);
						}
					}).setNegativeButton(R.string.cancel, null).show(getSupportFragmentManager(), "askPopup");
		}
	}

	/**
	 * Switches content for the selected menu. For the live menu, subMenuIndex holds the chosen
	 * sub-item's view id, or 0 when there is none, and picks the channel type or page. Every
	 * branch ends by closing the right panel.
	 */
	@Override
	public void onCheckedChange(MenuView menu, SubMenuView subMenu) {
		
		int subMenuIndex = 0;
		if(subMenu!=null){
			subMenuIndex = subMenu.getId();
		}
		switch (menu.getId()) {
		case R.id.review_vividvod: {
			setChannelVisiblity(false);
			BaseFragment frag = new ReviewVividVodFragment();
			setContentFragment(getSupportFragmentManager(), frag, "review_vivid_vod");
			break;
		}
		case R.id.review_tv:
		case R.id.review_radio:
		case R.id.review_channel: {
			setChannelVisiblity(false);
			Bundle rparams = new Bundle();
			rparams.putSerializable(MainActivity.EXTRA_PROMOTION, mPromotion);
			rparams.putSerializable(MainActivity.EXTRA_CHANNELS, mChannels);
			// TV, radio and channel review entries share a tag and arguments and differ only in
			// fragment class.
			BaseFragment rfrag = menu.getId() == R.id.review_tv ? new ReviewVodFragment() : menu.getId() == R.id.review_radio ? new ReviewAodFragment() : new ReviewChannelFragment();
			rfrag.setArguments(rparams);
			setContentFragment(getSupportFragmentManager(), rfrag, "review_vod");
			break;
		}
		case R.id.review_zzim:
			setChannelVisiblity(false);
			setContentFragment(getSupportFragmentManager(), new ReviewBestZzimFragment(), "review_best_zzim");
			break;
		case R.id.live:
			switch (subMenuIndex) {
			case R.id.live_tv:
				// Live sub-items open the channel panel, switch the list type and check whether
				// the list needs a refresh.
				setChannelVisiblity(true);
				setChannelType("TV");
				updateChannelIfNeed();
				break;
			case R.id.review_worldcup: {
				String title = "";
				if (subMenu != null) {
					title = subMenu.getText().toString();
				}
				setChannelVisiblity(false);
				Bundle params = new Bundle();
				BaseFragment frag = new ReviewWorldcupFragment();
				// Web drama and the yettie menu share ReviewWorldcupFragment and differ only in
				// the title code, with the sub-item label as title.
				params.putString("title_code", "title_webdrama");
				params.putString("title_name", title);
				frag.setArguments(params);
				setContentFragment(getSupportFragmentManager(), frag, "review_worldcup");
				break;
			}
			case R.id.yettie_menu: {
				String title1 = "";
				if (subMenu != null) {
					title1 = subMenu.getText().toString();
				}
				setChannelVisiblity(false);
				Bundle params1 = new Bundle();
				BaseFragment frag1 = new ReviewWorldcupFragment();
				params1.putString("title_code", "title_yettie");
				params1.putString("title_name", title1);
				frag1.setArguments(params1);
				setContentFragment(getSupportFragmentManager(), frag1, "review_worldcup");
				break;
			}
			case R.id.history:
				playChannel(getString(R.string.history_channel_code));
				setChannelVisiblity(false);
				if((isLand(mOrientation) || isMultiWindow())){
					if(curFragment instanceof MainPlayerFragment){
						setMenuVisiblity(false);
						channelContainer.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.live_theme:
				setChannelVisiblity(true);
				setChannelType("THEME");
				updateChannelIfNeed();
				break;
			case R.id.live_radio:
				setChannelVisiblity(true);
				setChannelType("RADIO");
				updateChannelIfNeed();
				break;
			case R.id.live_fav:
				// Favorites need login, so a logged-out user gets the login dialog and the panel
				// stays as it is.
				if(MainApp.app.getLoginManager().isLogin()){
					setChannelVisiblity(true);
					setChannelType("FAVORITE");
					updateChannelIfNeed();
				} else {
					showLoginDialog(null);
				}
				break;
			default:
				break;
			}
			break;
		case R.id.review: {
			setChannelVisiblity(false);
			// ReviewFragment's static caches are replaced before a new instance is shown, so it
			// reloads rather than reusing old data.
			ReviewFragment.mFreeData = new HashMap<>();
			ReviewFragment.mFreeKbs2Data = new HashMap<>();
			ReviewFragment.channelViewList = new HashMap<>();
			
			Bundle params = new Bundle();
			params.putSerializable(MainActivity.EXTRA_PROMOTION, mPromotion);
			params.putSerializable(MainActivity.EXTRA_CHANNELS, mChannels);
			BaseFragment reviewFrag = new ReviewFragment();
			reviewFrag.setArguments(params);
			setContentFragment(getSupportFragmentManager(), reviewFrag, "review_vod");
			break;
		}
		case R.id.program_guide: {
			setChannelVisiblity(false);
			EPGFragment EPGfrag = new EPGFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(MainActivity.EXTRA_CHANNELS, mChannels);
			bundle.putSerializable(MainActivity.EXTRA_ALARM_LIST, mAlarmList);
			// EPG receives the parsed favorite list as well as channels and alarms.
			bundle.putSerializable("parsed_fav_ch", (Serializable) channelMap.get("FAVORITE"));
			EPGfrag.setArguments(bundle);
			setContentFragment(getSupportFragmentManager(), EPGfrag, "EPGFragment");
			break;
		}
		case R.id.megazine: {
			AppEnvironment environment = AppEnvironmentFactory.getDefaultEnvironment();
			IClientInitInfo.OpenUrlInfo info = environment.getMultiMagazineInfo();
			if (info != null && info.getUrl() != null) {
				String magazineParams = null;
				if (info.isUseDeviceType()) {
					magazineParams = "device_type=" + environment.getAppType2();
				}
				if ("out".equals(info.getTarget())) {
					askPopup(info, magazineParams);
				} else {
					Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
					intent.putExtra("mode", 1);
					intent.putExtra("title", info.getName());
					intent.putExtra("url", info.getUrl() + "?" + magazineParams);
					startActivityForResult(intent, 2834);
				}
			} else {
				showDialog(getString(R.string.alert_title), getString(R.string.notice_not_service));
			}
			break;
		}
		case R.id.setting: {
			setChannelVisiblity(false);
			BaseFragment modFrag = new SettingFragment();
			Bundle sbundle = new Bundle();
			modFrag.setArguments(sbundle);
			setContentFragment(getSupportFragmentManager(), modFrag, "setting");
			break;
		}
		case R.id.live_country:
			setChannelVisiblity(true);
			setChannelType("COUNTRY");
			updateChannelIfNeed();
			break;
		case R.id.hotClip: {
			setChannelVisiblity(false);
			// Static hot clip list caches are cleared so the new tab fragment loads fresh lists.
			HotClipFragment.listList = null;
			HotClipProgramFragment.tempList = null;
			BaseFragment hcFrag = new HotClipTabFragment();
			Bundle hcbundle = new Bundle();
			hcbundle.putSerializable(MainActivity.EXTRA_PLAY_HOTCLIP, mHotClipList);
			hcbundle.putSerializable(MainActivity.EXTRA_ALARM_LIST, mAlarmList);
			hcFrag.setArguments(hcbundle);
			setContentFragment(getSupportFragmentManager(), hcFrag, "hotclip_main");
			break;
		}
		case R.id.marmalade: {
			setChannelVisiblity(false);
			Bundle mparams = new Bundle();
			BaseFragment mfrag = new ThemeClipFragment();
			// Producer and marmalade share ThemeClipFragment and differ only in the special_code
			// argument, 12 or 11.
			mparams.putString("special_code", "12");
			mfrag.setArguments(mparams);
			setContentFragment(getSupportFragmentManager(), mfrag, "ThemeClipFragment");
			break;
		}
		case R.id.producer: {
			setChannelVisiblity(false);
			Bundle pparams = new Bundle();
			BaseFragment pfrag = new ThemeClipFragment();
			pparams.putString("special_code", "11");
			pfrag.setArguments(pparams);
			setContentFragment(getSupportFragmentManager(), pfrag, "ThemeClipFragment");
			break;
		}
		default:
			break;
		}
		closeRightMenu();
	}

	@Override
	public void onRefresh() {
		// Pulling the favorites list reloads it from the server. For other types, the indicator is
		// reset at once unless updateChannelIfNeed started a refresh.
		if (curChannelType.equals("FAVORITE")){
			updateFavoriteChannel();
		} else{
			if(!updateChannelIfNeed()){
				if(mChannelList!=null){
					mChannelList.resetRefresh();
				}
			}			
		}
		
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Rows with no id, or an empty one, are ignored. A valid row plays as a user action and
		// closes the panel, and also the menu in landscape or multi-window with a player.
		ChannelItemV3 item = (ChannelItemV3) mChannelListAdapter.getItem(position);
		if (item != null && item.getId() != null && !item.getId().equals("")) {
			playChannel(item);
			setChannelVisiblity(false);
			if((isLand(mOrientation) || isMultiWindow())){
				if(curFragment instanceof MainPlayerFragment){
					setMenuVisiblity(false);
					channelContainer.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Loads the user's playlist categories off the UI thread. The result opens the choice dialog.
	 */
	public void showPlaylistPopup() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new ShowPlaylistPopupTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new ShowPlaylistPopupTask().execute(new Void[0]);
		}
	}

	/**
	 * Row 0 is the new-category entry: the current data is saved and MyKCategoryAddActivity
	 * starts. Row n adds the current episode to category n-1 through CreatePlaylistTask.
	 */
	private void showPlaylistPopup(final CategoryList object) {
		List<Category> list = (List<Category>) object.getList();
		ListAdapter adapter = new PlaylistAdapter(this,
				R.layout.default_spinner_item, list);
		KAlertDialog.Builder dialog = new KAlertDialog.Builder(this)
				.setTitle(R.string.myk_play_list)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							mLastData = mPlayer.getCurrentData();
							Intent intent = new Intent(MainActivity.this, MyKCategoryAddActivity.class);
							startActivityForResult(intent, REQUEST_CODE_ADD_PLAYLIST);
						} else {
							List<Category> list = (List<Category>) object.getList();
							Category item = list.get(which - 1);
							PlayerData data = mPlayer.getCurrentData();

							String categoryId = item.getId();
							String programCode = data.getCurrentEpisode()
									.getProgramCode();
							String episodeId = data.getCurrentEpisode().getId();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new CreatePlaylistTask().executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										categoryId, programCode, episodeId);
							} else {
								new CreatePlaylistTask().execute(categoryId,
										programCode, episodeId);
							}
						}
					}
				});
		dialog.show(getSupportFragmentManager(), "category_list");

	}

	/**
	 * Shifts the real categories down one row so position 0 can hold the new-category placeholder.
	 */
	class PlaylistAdapter extends ArrayAdapter<Category> {

		public PlaylistAdapter(Context context, int resource,
				List<Category> objects) {
			super(context, resource, objects);

		}

		@Override
		public int getCount() {
			// first row is the "new category" entry
			return super.getCount() + 1;
		}

		@Override
		public Category getItem(int position) {
			if (position == 0) {
				return new NewCategory();
			}
			return super.getItem(position - 1);
		}

		/**
		 * Placeholder whose fields are all null or 0. ArrayAdapter draws items by toString, so
		 * only the label matters.
		 */
		class NewCategory implements Category {

			@Override
			public String getResult() {
				return null;
			}

			@Override
			public String getResult_msg() {
				return null;
			}

			@Override
			public String getCategoryName() {
				return null;
			}

			@Override
			public String getOrderNo() {
				return null;
			}

			@Override
			public String getId() {
				return null;
			}

			@Override
			public int getPlaylistCount() {
				return 0;
			}

			@Override
			public String toString() {
				return getString(R.string.new_category);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a category is created, the saved data is put back into the player and the new
		// category gets the episode through CreateCategoryAndAddPlayistTask.
		case REQUEST_CODE_ADD_PLAYLIST:
			if (resultCode == RESULT_OK) {
				String title = data.getStringExtra("title");
				if (title != null && title.length() > 0 && mLastData != null) {
					mPlayer.setData(mLastData);
					String programCode = mLastData.getCurrentEpisode().getProgramCode();
					String episodeId = mLastData.getCurrentEpisode().getId();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new CreateCategoryAndAddPlayistTask().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, title, programCode, episodeId);
					} else {
						new CreateCategoryAndAddPlayistTask().execute(title, programCode, episodeId);
					}
				}
			}
			break;
		// Web page results carry a code: isLive plays a channel, isVod selects review and plays
		// the episode, and anything else plays a hot clip.
		case 2834:
			if (resultCode == RESULT_OK) {
				String code = data.getStringExtra("code");
				if (data.getBooleanExtra("isLive", false)) {
					playChannel(mChannels.getChannelByCode(code));
				} else if (data.getBooleanExtra("isVod", false)) {
					lnbMenu.setChangeTab((MenuView)findViewById(R.id.review));
					playOnDemandWithId(code);
				} else {
					playOnDemandWithHotclipId(code);
				}
			}
			break;
		case 35473:
			if (resultCode == RESULT_OK) {
				if (curFragment instanceof MainFragment) {
					((MainFragment) curFragment).showWriteDialog();
				}
			}
			break;

		// Runs after the login flow. A shared episode with no login is dropped and initPlayerView
		// picks a default. After a login, the kept episode is loaded, whatever is current starts,
		// and the shared flag is cleared.
		case 100:
			if(isShearData && !isLogin()){
				shearResumeData= null;
				initPlayerView();
			}
			if(shearResumeData !=null && isLogin()){
				mPlayer.setData(shearResumeData);
				shearResumeData = null;
			}
			if(mPlayer!=null && mPlayer.getCurrentData() != null){
				try{
					mPlayer.start();
				}catch(PlayerService.Player3GException e){
					showNeed3GEnablePopUp();	
				}
			}
			 
			isShearData = false;
			break;
		default:
			break;
		}

	}

	public void playSearchData(boolean isLive, String code) {
		if (isLive) {
			playChannel(mChannels.getChannelByCode(code));
		} else {
			playOnDemandWithId(code);
		}
	}

	public void showGuide() {
		lnbMenu.setChecked((MenuView)findViewById(R.id.program_guide), 0);
	}

	protected static final int REQUEST_CODE_ADD_PLAYLIST = 10;

	/**
	 * Every launch path clears finishOnPause, so a screen opened from here is not treated as
	 * leaving the app.
	 */
	@Override
	public void startActivity(Intent intent, Bundle options) {
		finishOnPause = false;
		super.startActivity(intent, options);
	}

	@Override
	public void startActivity(Intent intent) {
		finishOnPause = false;
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode,
			Bundle options) {
		finishOnPause = false;
		super.startActivityForResult(intent, requestCode, options);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		finishOnPause = false;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		finishOnPause = false;
		super.startActivityFromFragment(fragment, intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(android.support.v4.app.Fragment fragment, Intent intent,
			int requestCode) {
		finishOnPause = false;
		super.startActivityFromFragment(fragment, intent, requestCode);
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode, Bundle options) {
		finishOnPause = false;
		super.startActivityFromFragment(fragment, intent, requestCode, options);
	}

	@Override
	public void startActivities(Intent[] intents) {
		finishOnPause = false;
		super.startActivities(intents);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		finishOnPause = false;
		super.startActivities(intents, options);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode) {
		finishOnPause = false;
		return super.startActivityIfNeeded(intent, requestCode);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode,
			Bundle options) {
		finishOnPause = false;
		return super.startActivityIfNeeded(intent, requestCode, options);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode) {
		finishOnPause = false;
		super.startActivityFromChild(child, intent, requestCode);
	}

	@Override
	public void startActivityFromChild(Activity child, Intent intent,
			int requestCode, Bundle options) {
		finishOnPause = false;
		super.startActivityFromChild(child, intent, requestCode, options);
	}

	/**
	 * Stores the channel request and has the next onResume run initPlayerView to act on it.
	 */
	public void setPlayChannelCode(String path){
		playChannelCode = path;
		initPlayerOnResume = true;
	}
	
	public void setPlayEpisode(String path){
		episodeId = path;
		initPlayerOnResume = true;
	}

	/**
	 * Adds an episode to an existing category. params are category id, program code and episode
	 * id. Any exception becomes result code 1, and 500 from the server gets its own message.
	 */
	class CreatePlaylistTask extends
			AsyncTask<String, Void, HttpResultDTO<VoidData>> {
		KProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KProgressDialog.show(MainActivity.this,
					getString(R.string.app_name), getString(R.string.uploading),
					false, false, getSupportFragmentManager(),
					"ShowPlaylistPopupTask_progress");
		}

		@Override
		protected HttpResultDTO<VoidData> doInBackground(String... params) {
			HttpResultDTO<VoidData> dto;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				dto = getDataGetter().createPlaylistWithOutList(
						userInfo.getUserSeq(), userInfo.getSessionId(),
						params[0], params[1], params[2]);

			} catch (Exception e) {
				dto = new HttpResultDTO<VoidData>(1, "");
			}
			return dto;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<VoidData> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result.getResult() == 0) {
				KToast.makeText(MainActivity.this, R.string.create_toast,
						0).show();
			} else {
				try {
					if (Integer.parseInt(result.getObject().getResult()) == 500) {
						showFailDialog(getString(R.string.main_str22),
								"CreatePlaylistTask_fail");
						return;
					}
				} catch (Exception e) {
				}
				showFailDialog(R.string.fail_msg, "CreatePlaylistTask_fail");
			}
		}

	}

	/**
	 * Creates the category named in params[0], then adds the episode to the first category the
	 * server returns. A non-zero create result or any exception becomes result code 1.
	 */
	class CreateCategoryAndAddPlayistTask extends
			AsyncTask<String, Void, HttpResultDTO<VoidData>> {
		@Override
		protected HttpResultDTO<VoidData> doInBackground(String... params) {
			HttpResultDTO<VoidData> dto;
			try {
				LoginManager lm = getLoginManager();
				final String name = params[0];
				final String sessionId = lm.getUserInfo().getSessionId();
				final String userSeq = lm.getUserInfo().getUserSeq();
				HttpResultDTO<CategoryList> list = getDataGetter()
						.createCategory(userSeq, sessionId, name);
				if (list.getResult() != 0) {
					throw new Exception();
				}
				UserInfo userInfo = getLoginManager().getUserInfo();
				dto = getDataGetter().createPlaylistWithOutList(
						userInfo.getUserSeq(), userInfo.getSessionId(),
						list.getObject().getList().get(0).getId(), params[1], params[2]);
			} catch (Exception e) {
				dto = new HttpResultDTO<VoidData>(1, "");
			}
			return dto;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<VoidData> result) {
			super.onPostExecute(result);
			if (result.getResult() == 0) {
				KToast.makeText(MainActivity.this, R.string.create_toast,
						0).show();
			} else {
				showFailDialog(R.string.fail_msg,
						"CreateCategoryAndAddPlayistTask_fail");
			}
		}

	}

	/**
	 * Shows a progress dialog while the category list downloads. Failure shows a message instead
	 * of the choice dialog.
	 */
	class ShowPlaylistPopupTask extends
			AsyncTask<Void, Void, HttpResultDTO<CategoryList>> {
		KProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KProgressDialog.show(MainActivity.this,
					getString(R.string.app_name), "로딩중..", false, false,
					getSupportFragmentManager(), "ShowPlaylistPopupTask_progress");
		}

		@Override
		protected HttpResultDTO<CategoryList> doInBackground(Void... params) {
			HttpResultDTO<CategoryList> categoryList;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				categoryList = getDataGetter()
						.getCategoryList(userInfo.getUserSeq(),
								userInfo.getSessionId(), "");
			} catch (Exception e) {
				categoryList = new HttpResultDTO<CategoryList>(1, "");
			}
			return categoryList;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<CategoryList> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result.getResult() == 0) {
				showPlaylistPopup(result.getObject());
			} else {
				showFailDialog(getString(R.string.main_str25),
						"ShowPlaylistPopupTask_fail");
			}
		}

	}

	PlayerData mLastData;
	
	/**
	 * The menu stays hidden in landscape with a player. Otherwise it shows only when accessibility
	 * is off. With accessibility on, the channel panel closes and the content padding is set to
	 * match.
	 */
	public void setAccessibiltyMode(boolean isEnable) {
		if(isLand(mOrientation) && curFragment instanceof MainPlayerFragment){
			setMenuVisiblity(false);
		} else {
			setMenuVisiblity(!isEnable);
		}
		
		if (isEnable) {
			setChannelVisiblity(false);

			if ((frontMenuLayout != null && contentLayout != null && isEnable) ||
					(isLand(mOrientation) && !(curFragment instanceof SettingFragment))) {
				contentLayout.setPadding(0, 0, 0, 0);
			} else {
				contentLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.slidingmenu_width), 0, 0, 0);
			}
		}
	}

	/**
	 * A null type replays the last_channel setting and switches the list to its type. A non-empty
	 * type plays the first valid channel of that type's list.
	 */
	public void defaultChannelPlay(String channelType) {
		String code = getSetting().getString("last_channel", null);
		if (code!=null && code.length() > 0 && channelType==null) {
			ChannelItem chi = mChannels.getChannelByCode(code);
			setChannelType(chi.getChannelType());
			playChannel(code);
			setLNBMenu(null);			 
		} else if(!TextUtils.isEmpty(channelType)){
			List<ChannelItem> list = channelMap.get(channelType);
			if (list != null && list.size() > 0) {
				ChannelItem item = list.get(0);
				if (item != null && item.getId() != null && !item.getId().equals("")) {
					setChannelType(channelType);
					playChannel(item);	
					setLNBMenu(item);
				}
			}
		}
	}

	/**
	 * Describes the channel above the current one. A channel not in the list gives indexOf -1 and
	 * position -2, so like the top item it wraps to the last item of the same type. Example: [A,
	 * B, C] with A playing describes C.
	 */
	public String getUpChannelDescription() {
		List<ChannelItem> list = channelMap.get(curChannelType);
		PlayerData currentData = mPlayer.getCurrentData();
		int upPos = list.indexOf(currentData) - 1;
		
		String curChannelType = this.curChannelType;
		ChannelItem item=null;
		if(upPos>=0){
			item = list.get(upPos);
		} else {
			List<ChannelItem> changeList = channelMap.get(curChannelType);
			if(changeList!=null && changeList.size()>0){
				item = changeList.get(changeList.size()-1);
			}
		}
		String description = "";
		if (item != null && item.getId() != null && !item.getId().equals("")) {
			Episode episode = item.getCurrentEpisode();	
			if(episode != null){
				description = item.getChannelName() + episode.getProgramTitle();
			} else {
				description = item.getChannelName() + getString(R.string.no_program_info);
			}
		}
		return getString(R.string.main_str26)+description;
	}

	/**
	 * Plays the channel above the current one. At the top, the type moves TV to THEME, COUNTRY to
	 * TV, THEME to COUNTRY and plays that list's last item. RADIO and FAVORITE keep their type and
	 * wrap to their own last item.
	 */
	public void simpleUpChannel() {
		List<ChannelItem> list = channelMap.get(curChannelType);
		PlayerData currentData = mPlayer.getCurrentData();
		int upPos = list.indexOf(currentData) - 1;
		ChannelItem item=null;
		if(upPos>=0){
			item = list.get(upPos);
			if (item != null && item.getId() != null && !item.getId().equals("")) {
				playChannel(item);	
				setLNBMenu(item);
			}		
		} else {
			if("TV".equals(curChannelType) ) {
				setChannelType("THEME");
			} else if("COUNTRY".equals(curChannelType)) {
				setChannelType("TV");
			} else if("THEME".equals(curChannelType)) {
				setChannelType("COUNTRY");
			}
			
			List<ChannelItem> changeList = channelMap.get(curChannelType);
			if(changeList!=null && changeList.size()>0){
				item = changeList.get(changeList.size()-1);
				if (item != null && item.getId() != null && !item.getId().equals("")) {
					playChannel(item);	
					setLNBMenu(item);
				}
			}
		}
	}

	/**
	 * Describes the next channel. Past the end, it reads the first item of the next type in the
	 * cycle TV, COUNTRY, THEME, using only a local copy of the type.
	 */
	public String getDownChannelDescription() {
		List<ChannelItem> list = channelMap.get(curChannelType);
		PlayerData currentData = mPlayer.getCurrentData();
		int downPos = list.indexOf(currentData) + 1;
		ChannelItem item=null;
		String curChannelType = this.curChannelType;
		if(downPos<list.size()){
			item = list.get(downPos);
		} else {
			if("TV".equals(this.curChannelType) ) {
				curChannelType = "COUNTRY";
			} else if("COUNTRY".equals(this.curChannelType)) {
				curChannelType = "THEME";
			} else if("THEME".equals(this.curChannelType)) {
				curChannelType = "TV";
			}
			List<ChannelItem> changeList = channelMap.get(curChannelType);
			if(changeList!=null && changeList.size()>0){
				item = changeList.get(0);
			}
		}		
		String description = "";
		if (item != null && item.getId() != null && !item.getId().equals("")) {
			Episode episode = item.getCurrentEpisode();		
			if(episode!=null){
				description = item.getChannelName() + episode.getProgramTitle();
			} else {				
				description = item.getChannelName() + getString(R.string.no_program_info);
			}
		}		
		return getString(R.string.main_str27)+description;
	}

	/**
	 * Plays the next channel. Past the end, the type really moves through TV, COUNTRY, THEME and
	 * its first item plays, without resyncing the left menu.
	 */
	public void simpleDownChannel() {
		List<ChannelItem> list = channelMap.get(curChannelType);
		PlayerData currentData = mPlayer.getCurrentData();
		int downPos = list.indexOf(currentData) + 1;
		ChannelItem item=null;
		
		if(downPos<list.size()){
			item = list.get(downPos);
			if (item != null && item.getId() != null && !item.getId().equals("")) {		
				playChannel(item);	
				setLNBMenu(item);
			}
		} else {
			if("TV".equals(curChannelType) ) {
				setChannelType("COUNTRY");
			} else if("COUNTRY".equals(curChannelType)) {
				setChannelType("THEME");
			} else if("THEME".equals(curChannelType)) {
				setChannelType("TV");
			}
			List<ChannelItem> changeList = channelMap.get(curChannelType);
			if(changeList!=null && changeList.size()>0){
				item = changeList.get(0);
				if (item != null && item.getId() != null && !item.getId().equals("")) {		
					playChannel(item);
				}
			}

		}		
	}

	/**
	 * Switches the list type when needed, syncs the left menu, then plays the channel as a user
	 * action.
	 */
	public void simplePlaychannelCode(String code) {
		if (mChannels != null) {
			ChannelItem item = mChannels.getChannelByCode(code);
			if(item.getChannelType()!=curChannelType){
				setChannelType(item.getChannelType());
			}
			setLNBMenu(item);
			playChannel(mChannels.getChannelByCode(code), true);
		}
	}
	
	public ChannelItem getChannelItem(String code){
		ChannelItem item= null;
		if(mChannels != null)
		item = mChannels.getChannelByCode(code);
		
		return item;
		
	}

	/**
	 * Selects the left menu entry and list row for the channel. In accessibility mode the menu is
	 * hidden, so nothing is done.
	 */
	private void setLNBMenu(ChannelItem channel)  {
		if (MainApp.app.checkAccessibility()) {
			return;
		}
		if (channel != null && channel instanceof ChannelItem) {
			switch (getLNBSubIndex(channel)) {
				case 0:
					lnbMenu.setChecked((MenuView) findViewById(R.id.live), R.id.live_tv);
					break;
				case 1:
					lnbMenu.setChecked((MenuView) findViewById(R.id.live), R.id.live_radio);
					break;
				case 2:
					lnbMenu.setChecked((MenuView) findViewById(R.id.live_country), 0);
					break;
				case 3:
					lnbMenu.setChecked((MenuView) findViewById(R.id.live), R.id.live_theme);
					break;
				default:
					break;
			}
			mChannelListAdapter.checked(channel.getId());
		}
	}
	
	public void openRightMenu(){
		FrameLayout rightView = (FrameLayout) findViewById(R.id.favoriteframe);
		// The guide panel gets the currently playing item before it becomes visible.
		programGuideMenuFragment.setChannelItem(mPlayer.getCurrentData());
		rightView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void closeRightMenu() {
		((FrameLayout) findViewById(R.id.favoriteframe)).setVisibility(View.GONE);
	}

	@Override
	public void favChannelOnOff(boolean isOnOff) {
		// Logged-in users add or remove the playing channel as a favorite. The current data is
		// treated as a ChannelItem. Others get the login dialog.
		if(MainApp.app.getLoginManager().isLogin()){
			ChannelItem item = (ChannelItem) mPlayer.getCurrentData();
			if(isOnOff){
				createFavChannel(item.getId(), item.getChannelName(), item.getChannelImageUrl(1));
			} else {
				deleteFavChannel(item.getId());
			}
		} else {
			showLoginDialog(null);
		}
	}

	@Override
	public void allProgramGuide() {
		showGuide();
	}
	/**
	 * Sorts menu entries in ascending order value.
	 */
	class MainMenuCompare implements Comparator<Config.MenuControl>{
		@Override
		public int compare(Config.MenuControl lhs, Config.MenuControl rhs) {
			return (lhs.getOrder()).compareTo((rhs.getOrder()));
		}

	}
	/**
	 * Sorts submenu entries in ascending order value.
	 */
	class SubMenuCompare implements Comparator<Config.Submenu>{
		@Override
		public int compare(Config.Submenu lhs, Config.Submenu rhs) {
			return (lhs.getOrder()).compareTo((rhs.getOrder()));
		}
		
	}

	/**
	 * Downloads episode details by id. Any exception becomes result code 1. On failure the request
	 * is dropped and initPlayerView chooses something else to play.
	 */
	class DownloadEpisodeTask extends  AsyncTask<String, Void, HttpResultDTO<Episode>> {
		KProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResultDTO<Episode> doInBackground(String... params) {
			HttpResultDTO<Episode> episodeDetail;
			try {
				episodeDetail = getDataGetter().getEpisodeDetail(null, params[0]);
			} catch (Exception e) {
				episodeDetail = new HttpResultDTO<Episode>(1, "");
			}
			return episodeDetail;
		}
		@Override
		protected void onPostExecute(HttpResultDTO<Episode> result) {
			super.onPostExecute(result);
			if(pd != null) {
				pd.dismiss();
			}
			if (result.getResult() == 0) {
				playOnDemand(result.getObject());
			} else {
				episodeId = null;
				initPlayerView();
			}
		}
	}
	
	/**
	 * Downloads a hot clip by id. Playback needs result code "E0001" and a non-null object.
	 * Otherwise the request is dropped and initPlayerView chooses something else.
	 */
	class DownloadHotclipTask extends AsyncTask<String, Void, HotClipResultDTO<HotClipItemform>> {
		KProgressDialog pd;
		String item;

		@Override
		protected HotClipResultDTO<HotClipItemform> doInBackground(String... params) {
			item=params[0];
			HotClipResultDTO<HotClipItemform> hotClipItem;
			try {
				hotClipItem = getDataGetter().getHotClipItem(item);
			} catch (Exception e) {
				e.printStackTrace();
				hotClipItem = new HotClipResultDTO<HotClipItemform>("E0001", "");
			}
			return hotClipItem;
		}
		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipItemform> result) {
			super.onPostExecute(result);
			if(pd != null) {
				pd.dismiss();
			}
			if (result != null && "E0001".equals(result.getResult_code()) && result.getObject() != null) {
				playHotClip(result.getObject().getData());
			} else {
				hotclipId = null;
				initPlayerView();
			}
		}
	}
}
