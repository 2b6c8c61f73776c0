/*
 * Acts as the process-wide Application: at startup it builds the shared services (HTTP parser,
 * database, settings, DataGetter, LoginManager, SNS manager, image loader) and exposes them
 * through getters and the static app field. It caches the favourite-channel list and alarm list
 * and runs favourite, alarm, subscription and channel-list server calls on AsyncTasks. Each task
 * does its network call in doInBackground, and onPostExecute then updates the cache and forwards
 * the result to mainActivity and, for alarms, alarmService, when those are set. The constructor
 * also installs a crash handler that can write the exception to a log file before handing it to
 * the previous handler.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.accessibility.AccessibilityManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.dto.FavoriteChannelListV3;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sns.SNSManager;
import kr.co.branetor.util.Utils;

public class MainApp extends Application {
	
	/**
	 * One minute in milliseconds (60 × 1000 = 60,000).
	 */
	private static final long MINS_1 = 60 * 1000;
	
	/**
	 * Wall-clock time in milliseconds of the last successful channel fetch, shared by every
	 * UpdateChannelTask thread. At -1 the elapsed time is larger than the current time, so the
	 * first refresh goes to the network.
	 */
	static volatile long LastChannelUpdateTime = -1;
	
	/**
	 * Channels from the last successful fetch, returned in place of a network call while the
	 * refresh limit has not passed.
	 */
	static volatile Channels LastUpdateChannel = null;
	
    DBManager db;
    Setting setting;
    
    AppEnvironment mEnvironment;
    
    /**
     * Stays null if the BaseHttpParser constructor throws in onCreate, and is passed to DataGetter
     * as it is.
     */
    BaseHttpParser parser;
    
    SNSManager snsManager;
    DataGetter mDataGetter;
    LoginManager mLoginManager;
    
    Channels mChannels;
    
    /**
     * Last favourite-channel list received. It is null until the first update, and the membership
     * checks below treat null differently per method.
     */
    FavoriteChannelList mFavChannels;
    /**
     * Alarm list from the last successful alarm fetch or batch delete; a failed call leaves the
     * previous value.
     */
    AlarmList mAlarmList;
    
    Handler mainHandler;
    
    /**
     * Set at the start of onCreate, so static access is only valid after the Application has been
     * created.
     */
    public static MainApp app;
    
    /**
     * When non-null, receives each alarm update alongside mainActivity.
     */
    public KAlarmService alarmService;
    
    public static float launcherAngle = 0.0f;
    
    public static final boolean UI_TEST_MODE = false;
    
    public final List<BaseActivity> activities = new ArrayList<BaseActivity>();
    
    /**
     * Receiver for every task callback; each call site checks it for null, so results that arrive
     * while it is unset are dropped.
     */
    public MainActivity mainActivity;
    
    /**
     * Installs the crash handler in the constructor, before onCreate, so failures during service
     * setup are covered too.
     */
    public MainApp() {
    	
		// Keeps the handler that was in place so it can be reinstated when a crash is passed on.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		    @Override
		    public void uncaughtException(Thread thread, Throwable ex) {
				// A log file is written only when the default environment has logging turned on;
				// the exception is passed on either way.
				if( AppEnvironmentFactory.getDefaultEnvironment().isLogOn()) {
			    	String logPath = getFilesDir().getAbsolutePath() + "/log/";
					mainActivity = null;
					
					Calendar c = KCalendarGetter.getInstance();
					// Builds a twelve-digit timestamp, year, month, day, hour and minute;
					// Calendar.MONTH counts from zero, hence the +1.
					String time = String.format("%04d%02d%02d%02d%02d"
				 			, c.get( Calendar.YEAR )
				 			, c.get( Calendar.MONTH ) + 1
				 			, c.get( Calendar.DATE )
				 			, c.get( Calendar.HOUR_OF_DAY )
				 			, c.get( Calendar.MINUTE ) );
			    	
			        // The file name combines the app version code and the timestamp, as
			        // log_android_<versionCode>_<time>.log, in a subfolder named after the
			        // package.
			        BaseLog.writeFiles(ex, logPath
			        		, MainApp.this.getPackageName() + "/error/"
			        		, new StringBuilder()
						        .append("log_android_")
						        .append(Utils.getVersionCode(app))
						        .append("_")
						        .append(time)
						        .append(".log")
			        		.toString() );
				}
    	
				// rethrow on a new thread so the previous default handler takes over
		        new Thread() {
		            @Override
		            public void run() {
		                
		            	// Reinstating the previous handler before throwing makes this thread's
		            	// exception go to it instead of back into this handler; the original
		            	// exception is kept as the cause.
		            	Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
		                throw new RuntimeException( ex );
		    	
		            }
		        }.start();
		    }
		});
        
		
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned first so code reached during the rest of setup can use MainApp.app.
		app = this;
		mEnvironment = AppEnvironmentFactory.getDefaultEnvironment();
		// A failed parser constructor is only printed, so startup continues.
		try {
			parser = new BaseHttpParser ( this );
		} catch (Exception e) {
			e.printStackTrace();
		}
		db = DBManager.getInstance(this);
		setting = new Setting(this);
		
		mDataGetter = DataGetter.getInstance( mEnvironment , parser );
		// LoginManager needs the DataGetter and Setting, so it is created after both; it is then
		// handed back to the DataGetter, linking the two.
		mLoginManager = new LoginManager( this , getDataGetter() , getSetting() );
		mDataGetter.setLoginManager(mLoginManager);
		
		// Built last because it depends on both the DataGetter and the LoginManager.
		snsManager = new SNSManager( this , getDataGetter(), getLoginManager() );
		
		// Configures the ImageLoader singleton once per process.
		initImageLoader(getApplicationContext());
	}
	
	public void onTerminate() {
		// Stops the alarm service with the same explicit intent that startAlarmService uses.
		stopAlarmService();
		super.onTerminate();
	}
	
	public void startAlarmService() {
		Intent alarmIntent = new Intent(this , KAlarmService.class);
		startService( alarmIntent );
	}
	
	private void stopAlarmService() {
		Intent alarmIntent = new Intent(this , KAlarmService.class);
		stopService( alarmIntent );
	}
	
	public DataGetter getDataGetter() {
		return mDataGetter;
	}
	
	/**
	 * Below API 14 the answer is the stored "accessibility" preference (default false). From API
	 * 14 it is true when accessibility and touch exploration are both on, otherwise the stored
	 * preference; any exception gives false.
	 */
	public boolean checkAccessibility() {
		boolean result = true;
		
		if(android.os.Build.VERSION.SDK_INT < 14)
		{
			result = setting.getBoolean("accessibility", false);
		} else { // If ICS+
			// We use AccessibilityManager API.
			try {
				// "accessibility" is the value of Context.ACCESSIBILITY_SERVICE.
				AccessibilityManager accessibilityManager = (AccessibilityManager)getSystemService("accessibility");
				boolean isAccessibilityEnabled = accessibilityManager.isEnabled();
				boolean explorByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();
	
				if( isAccessibilityEnabled && explorByTouchEnabled ) {
					result = true;
				} else {
					result = setting.getBoolean("accessibility", false);
				}
				
			} catch( Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
	
		return result;
	}
	
	public BaseHttpParser getParser() {
		return parser;
	}
	
	public DBManager getDB() {
		return db;
	}
	
	public Setting getSetting() {
		return setting;
	}
	
	public LoginManager getLoginManager() {
		return mLoginManager;
	}
	
	public SNSManager getSNSManager() {
		return snsManager;
	}
	
	/**
	 * Requires a logged-in user, otherwise returns with no callback. When the code is in the
	 * cached list, or no list is cached yet, a delete request is sent; when a cached list lacks
	 * the code, mainActivity gets a result with code 1 at once, with no network call.
	 */
	public void deleteFavChannel(String channelCode) {
		if ( !getLoginManager().isLogin() )
			return;
		boolean check = false;
		if( mFavChannels != null ) {
			List<FavoriteChannelInfo> favchannel = (List<FavoriteChannelInfo>) mFavChannels.getList();
			// Iterates over an array copy of the list, and the instanceof test skips any element
			// that is not a FavoriteChannelInfo.
			for(Object item : favchannel.toArray()) {
				if( item instanceof FavoriteChannelInfo ) {
					FavoriteChannelInfo favitem = (FavoriteChannelInfo)item;
					if( favitem.getId().equals(channelCode)) {
						check = true;
						break;
					}
				}
			}
		} else {
			check = true;
		}
		if (check) {
			
			UserInfo userInfo = getLoginManager().getUserInfo();
			// From API 11, plain execute runs AsyncTasks one at a time, so the thread-pool
			// executor lets this request run alongside others; older versions only have execute.
			if( Build.VERSION.SDK_INT >= 11 ) {
				(new DeleteFavoriteChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userInfo.getUserSeq(), userInfo.getSessionId() , channelCode );
			} else {
				(new DeleteFavoriteChannelTask()).execute(userInfo.getUserSeq(), userInfo.getSessionId() , channelCode );
			}
		} else {
			if ( mainActivity != null ) { 
				mainActivity.onDeleteFavChannelFinish( new HttpResultDTO<FavoriteChannelList>(1,""));
			}
		}
	}
	
	/**
	 * Returns true when the code is in the cached list, and also when no list is cached, so
	 * callers proceed when membership cannot be checked.
	 */
	boolean checkFavChannel(String channelCode) {
		boolean check = false;
		if( mFavChannels != null ) {
			List<FavoriteChannelInfo> favchannel = (List<FavoriteChannelInfo>) mFavChannels.getList();
			for(Object item : favchannel.toArray()) {
				if( item instanceof FavoriteChannelInfo ) {
					FavoriteChannelInfo favitem = (FavoriteChannelInfo)item;
					if( favitem.getId().equals(channelCode)) {
						check = true;
						break;
					}
				}
			}
		} else {
			check = true;
		}
		return check;
	}
	
	/**
	 * Returns silently, with no request and no callback, if any code is missing from a cached
	 * list. All codes go to the server in one request, and user info is read later on the
	 * background thread.
	 */
	public void deleteFavChannel(String[] channelCodes) {
		if ( !getLoginManager().isLogin() )
			return;
		for (String string : channelCodes) {
			if(!checkFavChannel(string)) {
				return;
			}
		}
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new DeleteBatchFavoriteChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelCodes );
		} else {
			(new DeleteBatchFavoriteChannelTask()).execute(channelCodes );
		}
	}
	
	/**
	 * Forwards the create result to mainActivity when it is set.
	 */
	public void onCreateFavChannelEnd( HttpResultDTO<FavoriteChannelList> result ) {
		if ( mainActivity != null ) { 
			mainActivity.onCreateFavChannelEnd(result);
		}
	}
	
	/**
	 * Does nothing when not logged in or when the code is already in the cached list, so no
	 * callback fires in those cases.
	 */
	public void createFavChannel(String channelCode, String channelName, String channelImage) {
		if ( !getLoginManager().isLogin() )
			return;
		if( mFavChannels != null ) {
			List<FavoriteChannelInfo> favchannel = (List<FavoriteChannelInfo>) mFavChannels.getList();
			for(Object item : favchannel.toArray()) {
				if( item instanceof FavoriteChannelInfo ) {
					FavoriteChannelInfo favitem = (FavoriteChannelInfo)item;
					if( favitem.getId().equals(channelCode)) {
						return;
					}
				}
			}
		}
			
		UserInfo userInfo = getLoginManager().getUserInfo();
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new CreateFavoriteChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userInfo.getUserSeq(), userInfo.getSessionId(), channelCode , channelName , channelImage );
		} else {
			(new CreateFavoriteChannelTask()).execute(userInfo.getUserSeq(), userInfo.getSessionId(), channelCode , channelName , channelImage );
		}
	}
	
	/**
	 * Gives false when logged out or when no list is cached.
	 */
	public boolean isFavoriteChannel(String channelCode) {
		if ( !getLoginManager().isLogin() )
			return false;
		
		if( mFavChannels != null ) {
			List<FavoriteChannelInfo> favchannel = (List<FavoriteChannelInfo>) mFavChannels.getList();
			for(Object item : favchannel.toArray()) {
				if( item instanceof FavoriteChannelInfo ) {
					FavoriteChannelInfo favitem = (FavoriteChannelInfo)item;
					if( favitem.getId().equals(channelCode)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * No login check here; the task reads user info itself, and any exception becomes a result
	 * with code 1.
	 */
	public void orderSetFavChannels(String[] channelCodes) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new OrderSetFavoriteChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelCodes );
		} else {
			(new OrderSetFavoriteChannelTask()).execute(channelCodes );
		}
	}
	
	public void updateAlarmList() {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new UpdateAlarmListTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
		} else {
			(new UpdateAlarmListTask()).execute();
		}
	}
	
	public void deleteAlarmBatch(String[] alarmIds) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new DeleteAlarmBatchTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, alarmIds );
		} else {
			(new DeleteAlarmBatchTask()).execute(alarmIds );
		}
	}
	
	public void createSubscri(final String programCode) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new CreateSubscriptionTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programCode );
		} else {
			(new CreateSubscriptionTask()).execute(programCode );
		}
	}
	
	public void createFavorite(final String episodeId) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new CreateFavoriteTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, episodeId );
		} else {
			(new CreateFavoriteTask()).execute(episodeId );
		}
	}
	
	/**
	 * Logged out, an empty list is handed straight to onUpdateFavChannel, which replaces the
	 * cached favourites and tells mainActivity without a network call.
	 */
	public void updateFavoriteChannel() {
		if( getLoginManager().isLogin() ) {
			UserInfo userInfo = getLoginManager().getUserInfo();
			if( Build.VERSION.SDK_INT >= 11 ) {
				(new UpdateFavoriteChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userInfo.getUserSeq(), userInfo.getSessionId() );
			} else {
				(new UpdateFavoriteChannelTask()).execute(userInfo.getUserSeq(), userInfo.getSessionId() );
			}
		} else {
			final FavoriteChannelListV3 item = new FavoriteChannelListV3();
			item.favorite_channel_items = new ArrayList<>();
			onUpdateFavChannel(item);
		}
	}
	
	public void updateChannelInfomation(boolean isAllChannel) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			(new UpdateChannelTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isAllChannel );
		} else {
			(new UpdateChannelTask()).execute(isAllChannel );
		}
	}
	
	/**
	 * A null argument marks a failed request: the previous cache is kept, but null is still
	 * forwarded to mainActivity.
	 */
	protected void onUpdateFavChannel( FavoriteChannelList favChannels ) {
		if ( favChannels != null ) {
			mFavChannels = favChannels;
		}
		if ( mainActivity != null ) 
			mainActivity.onUpdateFavChannel(favChannels);
	}
	
	/**
	 * The alarms argument, null after a failed request, is what mainActivity and alarmService
	 * receive.
	 */
	public void onUpdateAlarmInfo( AlarmList alarms ) {
		removeAllAlarms();
		setAlarms( mAlarmList );
		if ( mainActivity != null ) mainActivity.onUpdateAlarmInfo(alarms);
		if ( alarmService != null ) alarmService.onUpdateAlarmInfo(alarms);
	}
	
	private void setAlarms(AlarmList alarmList) {
		
	}

	private void removeAllAlarms() {
		
	}

	/**
	 * Forwards the flag and the new channel list to mainActivity.
	 */
	protected void onUpdateChannelInfomation(boolean isAllChannel, Channels newChannels) {
		if ( mainActivity != null ) mainActivity.onUpdateChannelInfomation(isAllChannel,newChannels);
	}
	
	/**
	 * Tells mainActivity that the channel refresh failed.
	 */
	private void onFailUpdateChannel() {
		if ( mainActivity != null ) mainActivity.onFailUpdateChannel();
	}
	
	/**
	 * Loader threads run at priority 3 (5 - 2), each image is kept in memory at one size only,
	 * disk files are named by MD5 and capped at 52,428,800 bytes, and LIFO order loads the newest
	 * requests first.
	 */
	public static void initImageLoader(Context context) {
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        .diskCacheSize(50 * 1024 * 1024) // 50 Mb
	        .tasksProcessingOrder(QueueProcessingType.LIFO)
	        .writeDebugLogs()
	        .build();
	    // Initialize ImageLoader with configuration.
	    ImageLoader.getInstance().init(config);
	}

	/**
	 * Fetches the channel list, or serves the static cache while the environment's refresh limit
	 * has not passed.
	 */
	class UpdateChannelTask extends AsyncTask<Boolean, Void, HttpResultDTO<Channels> > {
		public UpdateChannelTask() {
			
		}

		@Override
		protected void onPostExecute( HttpResultDTO<Channels> result) {
			super.onPostExecute(result);
			// Result code 0 means success in every task here; other codes go to the failure path.
			if( result.getResult() == 0 ) {
				onUpdateChannelInfomation( true , result.getObject() );
			} else {
				onFailUpdateChannel();
			}
			
		}
		
		@Override
		protected HttpResultDTO<Channels> doInBackground(Boolean... params) {
			HttpResultDTO<Channels> result;
			try {
				AppEnvironment mEnvironment = AppEnvironmentFactory.getDefaultEnvironment();
				
				// reuse the cached channels while the refresh limit has not passed
				if( mEnvironment.getAndroid_channel_refresh_limit_time()  * 1000 >  System.currentTimeMillis() - LastChannelUpdateTime ) {
					result = new HttpResultDTO<Channels>(0, "", LastUpdateChannel );
					return result;
				}
				
				result = getDataGetter().getChannels(null);
				
				// Only a successful fetch updates the cache and its time, so a failure does not
				// restart the refresh window.
				if( result.getResult() == 0 ) {
					LastUpdateChannel = result.getObject();
					LastChannelUpdateTime = System.currentTimeMillis();
				}
				
			} catch( Exception e ) {
				BaseLog.e(e);
				// Any exception becomes code 1 with an empty message, the same failure shape every
				// task here uses.
				result = new HttpResultDTO<Channels> ( 1, "");
			}
			
			return result;
		}
		
	}

	/**
	 * Parameters in order: user sequence, session id, channel code, channel name, channel image.
	 */
	class CreateFavoriteChannelTask extends AsyncTask<String, Void, HttpResultDTO<FavoriteChannelList> > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ( mainActivity != null ) { 
				mainActivity.onPreCreateFavChannel();
			}
		}

		@Override
		protected void onPostExecute( HttpResultDTO<FavoriteChannelList> result) {
			super.onPostExecute(result);
			// The create-end callback runs before the cache update, so mainActivity sees the
			// outcome before the refreshed list.
			onCreateFavChannelEnd(result);
			if( result.getResult() == 0 ) {
				onUpdateFavChannel( result.getObject() );
			} else {
				onUpdateFavChannel(null);
			}
		}
		
		@Override
		protected HttpResultDTO<FavoriteChannelList> doInBackground(String... params) {
			HttpResultDTO<FavoriteChannelList> result;
			try {
				result = getDataGetter().createFavoriteChannelList( params[0] , params[1], params[2] , params[3] , params[4] );
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<FavoriteChannelList> ( 1, "");
			}
			
			return result;
		}
		
	}
	
	/**
	 * Parameters in order: user sequence, session id, channel code.
	 */
	class DeleteFavoriteChannelTask extends AsyncTask<String, Void, HttpResultDTO<FavoriteChannelList> > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ( mainActivity != null ) { 
				mainActivity.onPreDeleteFavChannel();
			}
		}

		@Override
		protected void onPostExecute( HttpResultDTO<FavoriteChannelList> result) {
			super.onPostExecute(result);
			// The delete-finish callback runs before the cache update, as in the batch task.
			if ( mainActivity != null ) { 
				mainActivity.onDeleteFavChannelFinish(result);
			}
			if( result.getResult() == 0 ) {
				onUpdateFavChannel( result.getObject() );
			} else {
				onUpdateFavChannel(null);
			}
		}
		
		@Override
		protected HttpResultDTO<FavoriteChannelList> doInBackground(String... params) {
			HttpResultDTO<FavoriteChannelList> result;
			try {
				result = getDataGetter().deleteFavoriteChannelList( params[0] , params[1] , params[2] );
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<FavoriteChannelList> ( 1, "");
			}
			
			return result;
		}
		
	}
	
	/**
	 * Takes only channel codes; user sequence and session id are read on the background thread
	 * when the task runs.
	 */
	class DeleteBatchFavoriteChannelTask extends AsyncTask<String, Void, HttpResultDTO<FavoriteChannelList> > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if ( mainActivity != null ) { 
				mainActivity.onPreDeleteFavChannel();
			}
		}

		@Override
		protected void onPostExecute( HttpResultDTO<FavoriteChannelList> result) {
			super.onPostExecute(result);
			if ( mainActivity != null ) { 
				mainActivity.onDeleteFavChannelFinish(result);
			}
			if( result.getResult() == 0 ) {
				onUpdateFavChannel( result.getObject() );
			} else {
				onUpdateFavChannel(null);
			}
		}
		
		@Override
		protected HttpResultDTO<FavoriteChannelList> doInBackground(String... params) {
			HttpResultDTO<FavoriteChannelList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				result = getDataGetter().deleteBatchFavoriteChannelList( userInfo.getUserSeq() , userInfo.getSessionId() , params);
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<FavoriteChannelList> ( 1, "");
			}
			
			return result;
		}
		
	}
	
	/**
	 * Sends the channel codes as the new favourite order; the list returned on success replaces
	 * the cache.
	 */
	class OrderSetFavoriteChannelTask extends AsyncTask<String, Void, HttpResultDTO<FavoriteChannelList> > {
		@Override
		protected void onPostExecute( HttpResultDTO<FavoriteChannelList> result) {
			super.onPostExecute(result);
			if( result.getResult() == 0 ) {
				onUpdateFavChannel( result.getObject() );
			} else {
				onUpdateFavChannel(null);
			}
		}
		
		@Override
		protected HttpResultDTO<FavoriteChannelList> doInBackground(String... params) {
			HttpResultDTO<FavoriteChannelList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				result = getDataGetter().orderSetFavoriteChannelList( userInfo.getUserSeq() , userInfo.getSessionId() , params);
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<FavoriteChannelList> ( 1, "");
			}
			
			return result;
		}
		
	}
	
	/**
	 * Parameters in order: user sequence, session id; the returned list replaces the cached
	 * favourites.
	 */
	class UpdateFavoriteChannelTask extends AsyncTask<String, Void, HttpResultDTO<FavoriteChannelList> > {
		@Override
		protected void onPostExecute( HttpResultDTO<FavoriteChannelList> result) {
			super.onPostExecute(result);
			if( result.getResult() == 0 ) {
				onUpdateFavChannel( result.getObject() );
			} else {
				onUpdateFavChannel(null);
			}
		}
		
		@Override
		protected HttpResultDTO<FavoriteChannelList> doInBackground(String... params) {
			HttpResultDTO<FavoriteChannelList> result;
			try {
				result = getDataGetter().getFavoriteChannelList( params[0] , params[1] );
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<FavoriteChannelList> ( 1, "");
			}
			
			return result;
		}
		
	}

	/**
	 * Sends the program code with the current user's session; exceptions become code 1 without
	 * being logged.
	 */
	class CreateSubscriptionTask extends AsyncTask<String, Void, HttpResultDTO<ProgramList> > {
		@Override
		protected void onPostExecute( HttpResultDTO<ProgramList> result) {
			super.onPostExecute(result);
			if ( mainActivity != null ) mainActivity.onCreateSubscriptionEnd(result);
		}
		
		@Override
		protected HttpResultDTO<ProgramList> doInBackground(String... params) {
			HttpResultDTO<ProgramList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				String userSeq = userInfo.getUserSeq();
				String sessionId = userInfo.getSessionId();
				String programCode = params[0];
				result = getDataGetter().createSubscription( userSeq , sessionId, programCode );
			} catch( Exception e ) {
				result = new HttpResultDTO<ProgramList> ( 1, "");
			}
			
			return result;
		}
		
	}

	/**
	 * Sends the episode id with the current user's session; exceptions become code 1 without being
	 * logged.
	 */
	class CreateFavoriteTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList> > {
		@Override
		protected void onPostExecute( HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if ( mainActivity != null ) mainActivity.onCreateFavoriteEnd(result);
		}
		
		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				String userSeq = userInfo.getUserSeq();
				String sessionId = userInfo.getSessionId();
				String episodeId = params[0];
				result = getDataGetter().createFavorite( userSeq , sessionId , episodeId );
			} catch( Exception e ) {
				result = new HttpResultDTO<EpisodeList> ( 1, "");
			}
			
			return result;
		}
		
	}

	class UpdateAlarmListTask extends AsyncTask<String, Void, HttpResultDTO<AlarmList> > {
		@Override
		protected void onPostExecute( HttpResultDTO<AlarmList> result) {
			super.onPostExecute(result);
			if( result.getResult() == 0 ) {
				// The list is stored before listeners run, so they see the new cache; on failure
				// the previous list stays.
				mAlarmList = result.getObject();
				onUpdateAlarmInfo( mAlarmList );
			} else {
				onUpdateAlarmInfo(null);
			}
		}
		
		@Override
		protected HttpResultDTO<AlarmList> doInBackground(String... params) {
			HttpResultDTO<AlarmList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				result = getDataGetter().getAlarmList( userInfo.getUserSeq() , userInfo.getSessionId() );
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<AlarmList> ( 1, "");
			}
			
			return result;
		}
		
	}

	/**
	 * Deletes alarms by id in one request and replaces the cached alarm list with the one the
	 * server returns.
	 */
	class DeleteAlarmBatchTask extends AsyncTask<String, Void, HttpResultDTO<AlarmList> > {
		public DeleteAlarmBatchTask() {
		}

		@Override
		protected void onPostExecute( HttpResultDTO<AlarmList> result) {
			super.onPostExecute(result);
			// mainActivity gets the raw delete result before the general alarm update runs.
			if ( mainActivity != null ) mainActivity.onDeleteAlarmFinish(result);
			if( result.getResult() == 0 ) {
				mAlarmList = result.getObject();
				onUpdateAlarmInfo( mAlarmList );
			} else {
				onUpdateAlarmInfo(null);
			}
			
		}
		
		@Override
		protected HttpResultDTO<AlarmList> doInBackground(String... params) {
			HttpResultDTO<AlarmList> result;
			try {
				UserInfo userInfo = getLoginManager().getUserInfo();
				result = getDataGetter().deleteAlarmBatch( userInfo.getUserSeq() , userInfo.getSessionId() , params );
			} catch( Exception e ) {
				BaseLog.e(e);
				result = new HttpResultDTO<AlarmList> ( 1, "");
			}
			
			return result;
		}
		
	}

	/**
	 * Handler that was the default before the constructor replaced it; the crash path reinstalls
	 * it before passing the exception on.
	 */
	Thread.UncaughtExceptionHandler defaultExceptionHandler;
	
}
