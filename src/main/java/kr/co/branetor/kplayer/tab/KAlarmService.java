/*
 * Background service that runs two kinds of timers on one Handler: a shutdown timer
 * (MESSAGE_ALARM) controlled through AlarmBinder, and reservation reminders (MESSAGE_ALARM_WHATCH)
 * rebuilt from the alarm list by applyAlarms. Fragments register Handlers by tag through the
 * binder. Timer, finish and play-channel events are then sent out to them from handleMessage. Both
 * onCreate and a connectivity receiver start InitTask, which performs auto-login and refreshes the
 * alarm list. The inited flag and the initTask reference keep the receiver from starting it while
 * one runs or after it has completed. While alive, the service publishes itself in
 * MainApp.app.alarmService.
 */
package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.push.PushWakeLock;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.util.Utils;

public class KAlarmService extends Service {

	/**
	 * Scheduled shutdown time in epoch milliseconds; 0 means no timer is set, and getRestTime
	 * clamps the remaining time at 0.
	 */
	long mTime;

	private GoogleCloudMessaging mGcm;
	
	public static final String EXTRA_PUSH_MSG = "push_msg";
	
	public static final String ACTION_SHOW_PUSH_POPUP = "kr.co.branetor.kplayer.tab.SHOW_PUSH_POPUP";
	
	/**
	 * A push-popup intent with a non-null message is passed to mHandler. A connectivity change
	 * starts InitTask only when Wi-Fi or mobile data is connected, inited is false and no task is
	 * running, so a failed or unfinished initialisation is retried on a later network change.
	 */
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(ACTION_SHOW_PUSH_POPUP.equals(action)) {
				String msg = intent.getStringExtra(EXTRA_PUSH_MSG);
				if (msg != null) {
					mHandler.obtainMessage(MESSAGE_SHOW_PUSH_DIALOG, msg).sendToTarget();
				}
			}
			
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && (IsWifiAvailable(context) || Is3GAvailable(context)) && !inited && initTask == null)
			{
				initTask = new InitTask();
				initTask.execute();
			}
		}
	};
	
	/**
	 * Returns true only when the Wi-Fi network is both available and connected. A missing manager
	 * gives false, and any exception, including dereferencing a null NetworkInfo, is caught and
	 * also gives false.
	 */
	public static boolean IsWifiAvailable(Context context) {
		boolean bConnect = false;
		
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(m_NetConnectMgr != null)
		{
			try {				
				NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				
				if (info.isAvailable() && info.isConnected()) {
					bConnect = true;
				}
			} catch (Exception e) {
				bConnect = false;
			}	
		}
		
		return bConnect;
	}

	/**
	 * Same check as IsWifiAvailable, applied to the mobile data network.
	 */
	public static boolean Is3GAvailable(final Context context)
	{
		boolean bConnect = false;
		
		ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(m_NetConnectMgr != null)
		{
			try {				
				NetworkInfo info = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				
				if (info.isAvailable() && info.isConnected()) {
					bConnect = true;
				}
			} catch (Exception e) {
				bConnect = false;
			}	
		}
		
		return bConnect;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Publishes this instance so other components can reach it; onDestroy sets it back to
		// null.
		MainApp.app.alarmService = this;
		// 앱의 종료 시간 초기화
		Setting setting = MainApp.app.getSetting();
		// Starting the service clears any shutdown timer: mTime becomes 0 and the stored
		// shutdown_time is set to now, the same state reset() produces.
		mTime = 0;
		setting.input("shutdown_time", System.currentTimeMillis());
		
		mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		
		BaseLog.d("KAlarmService :: onCreate");
		
		// Uses an alarm list the app already loaded, so reminders are scheduled without waiting
		// for a new update.
		if(MainApp.app.mAlarmList != null)
			onUpdateAlarmInfo(MainApp.app.mAlarmList);
		
		regiReceiver();
		
		// Started unconditionally here; later starts come only from the receiver, which checks
		// inited and initTask first.
		initTask = new InitTask();
		initTask.execute();
	}
	
	private void regiReceiver()
	{
		registerReceiver(br, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		MainApp.app.alarmService = null;
		BaseLog.d("KAlarmService :: onDestroy");
		if(alarmHandlers != null)
			alarmHandlers.clear();
	}
	
	private void showPushDialog(String pushMsg) {
	}

	/**
	 * Runs when a reminder fires; restMinute holds the lead time in milliseconds from arg1, so a
	 * setting of 5 arrives as 300000 and the text shows 300000 / 60000 = 5. If the player is
	 * already on the alarm's channel, nothing is shown. With no registered handler, a status-bar
	 * notification is posted instead of starting the dialog activity. Each path past the null
	 * check ends with applyAlarms rebuilding the schedule.
	 */
	private void showAlarmDialog(int restMinute, Alarm alarm) {
		
		
		
		if(alarm == null)
			return;
		
		//현재 방송중인 채널에 대해서는 다이얼로그를 표시하지 않는다.
		if(MainPlayerFragment.fragment != null)
		{
			PlayerData data = MainPlayerFragment.fragment.mCurrentData;
			
			if(data != null && data instanceof ChannelItem)
			{
				ChannelItem item = (ChannelItem) data;
				// A match between the playing channel id and the alarm's channel code skips the
				// reminder but still reschedules.
				if(item.getId().equals(alarm.getChannelCode()))
				{
					applyAlarms();
					return;
				}
			}			
		}

		 if(alarmHandlers != null)
		 {
			 Set<String> set = alarmHandlers.keySet();
			 
			 int len = set.size();
			 
			 // An empty handler registry sends the reminder to the status bar instead of the
			 // dialog.
			 if(len == 0)
			 {
				 NotificationManager ntm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				 
				 // Cancelling first means a new reminder replaces any earlier one posted under
				 // NOTI_ID.
				 ntm.cancel(NOTI_ID);
				 
				 String reservTime = alarm.getProgrammingDate().substring(0, 8)+alarm.getProgrammingStartTime().substring(0, 4);
				 
				 Calendar c = KCalendarGetter.parseText("yyyyMMddHHmm", reservTime);
				 
				 Calendar now = KCalendarGetter.getInstance();
				 
				 long delay_real = c.getTimeInMillis() - now.getTimeInMillis();
				 
				 NotificationCompat.Builder bld = new NotificationCompat.Builder(this);
	        	 
	        	 bld.setSmallIcon(R.drawable.ic_launcher);
	             bld.setDefaults(Notification.DEFAULT_ALL);
	             bld.setContentTitle(getString(R.string.app_name));
	             bld.setContentText(getString(R.string.reserv_alarm_text, (restMinute / (1000 * 60)), alarm.getProgramTitle()));
	             
	             // Tapping launches the activity for this action with the channel code to play.
	             // FLAG_UPDATE_CURRENT gives an existing PendingIntent with request code
	             // ALARM_REQUEST the new extras.
	             Intent intent = new Intent("kr.co.branetor.kplayer.tab.STATUS_LAUNCH");
	             intent.putExtra("play_channel_code", alarm.getChannelCode());

	             PendingIntent pIntent = PendingIntent.getActivity(this, ALARM_REQUEST, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	             
	             bld.setContentIntent(pIntent);
	             bld.setAutoCancel(true);
	             
	             Notification noti = bld.build();
	             
	             ntm.notify(NOTI_ID, noti);
	             
	             applyAlarms();
				 return;
			 }
		 }

		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
		Intent intent = new Intent(this, ReservAlarmDialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("alarm", alarm);
		intent.putExtra("rest_time", restMinute);

		startActivity(intent);
		
		applyAlarms();
	}

	AlarmList mAlarms;
	private static final int ALARM_REQUEST = 20;
	
	/**
	 * A null list keeps the previously stored alarms but still rebuilds their schedule.
	 */
	public void onUpdateAlarmInfo(AlarmList alarms) {
		if(alarms == null)
		{
			applyAlarms();
		}
		else
		{
			mAlarms = alarms;
			applyAlarms();
		}
	}

	/**
	 * Removes every pending reminder message, then queues one for each alarm whose reminder time
	 * is still ahead; a null or empty list leaves nothing queued. The reservation time is the
	 * first 8 characters of the programming date plus the first 4 of the start time, parsed as
	 * yyyyMMddHHmm. Example: start 20:30, now 20:00 and lead 1 gives delay 1800000 ms and
	 * delay_real 1740000 ms, so the reminder fires at 20:29. A parse or substring failure skips
	 * only that alarm.
	 */
	private void applyAlarms() {
		mHandler.removeMessages(MESSAGE_ALARM_WHATCH);

		if(mAlarms == null || mAlarms.getList() == null || mAlarms.getList().size() <= 0)
			return;

		String regExp = "yyyyMMddHHmm";
		Calendar now = KCalendarGetter.getInstance();

		for(Alarm alarm : mAlarms.getList()) {
            try {
				String reservTime = alarm.getProgrammingDate().substring(0, 8)+alarm.getProgrammingStartTime().substring(0, 4);

				Calendar c = KCalendarGetter.parseText(regExp, reservTime);

				if(now.before(c))
				{
					// Lead time in minutes, defaulting to 1; it is converted to milliseconds for
					// arg1.
					int restMinute = MainApp.app.getSetting().getInt("reservation_noti_before", 1);

					long delay = c.getTimeInMillis() - now.getTimeInMillis();
					long delay_real = delay - (1000 * 60 * restMinute);

					if(delay_real >= 0)
					{
						Message msg = mHandler.obtainMessage(MESSAGE_ALARM_WHATCH, restMinute * 60 * 1000, 0, alarm);

						mHandler.sendMessageDelayed(msg, delay_real);
					}
				}
			} catch (Exception e) {
				//시간 비교 실패. 무시.
			}
        }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// A new binder is returned on each bind, and every binder acts on the same service state.
		return new AlarmBinder();
	}
	
	/**
	 * Client API: shutdown timer control, handler registration by tag, and a play-channel request
	 * posted to mHandler so it runs on the handler's thread.
	 */
	public class AlarmBinder extends Binder
	{
		public long getRestTime()
		{
			long rest = mTime - System.currentTimeMillis();
			if(rest < 0)
				rest = 0;
			return rest;
		}
		
		public void setAlarm(long time)
		{
			setAlarmInner(time);
		}
		
		/**
		 * Registering an existing tag replaces its handler, so each tag holds at most one handler.
		 */
		public void regiAlarm(String fragTag, Handler handler)
		{
			alarmHandlers.put(fragTag, handler);
		}
		
		public void unregiAlarm(String fragTag)
		{
			alarmHandlers.remove(fragTag);
		}
		
		public void stopAll()
		{
			stopAllInner();
		}
		
		/**
		 * Cancels the shutdown timer and stores the current time as shutdown_time.
		 */
		public void reset()
		{
			mTime = 0;
			Setting setting = MainApp.app.getSetting();
			setting.input("shutdown_time", System.currentTimeMillis());
			mHandler.removeMessages(MESSAGE_ALARM);
		}
		
		public void playChannel(String chCode)
		{
			mHandler.obtainMessage(MESSAGE_PLAY_CHANNEL, chCode).sendToTarget();
		}
	}
	
	/**
	 * Times not in the future are ignored. Otherwise the time is persisted and kept in mTime, and
	 * any pending MESSAGE_ALARM is replaced so only one shutdown timer is queued. For example,
	 * time = now + 600000 fires in 10 minutes.
	 */
	private void setAlarmInner(long time)
	{
		long currentTime = System.currentTimeMillis();
		if(currentTime < time)
		{
			Setting setting = MainApp.app.getSetting();
			setting.input("shutdown_time", time);
			
			mTime = time;
			mHandler.removeMessages(MESSAGE_ALARM);
			mHandler.sendMessageDelayed(Message.obtain(mHandler, MESSAGE_ALARM), time - currentTime);
		}
	}
	
	/**
	 * Tag-to-Handler registrations made through the binder and read by mHandler when sending
	 * events out.
	 */
	HashMap<String, Handler> alarmHandlers = new HashMap<String, Handler>();
	
	/**
	 * Message codes for mHandler; MESSAGE_ALARM and MESSAGE_FINISH are also the codes forwarded to
	 * registered handlers.
	 */
	public static final int MESSAGE_ALARM = 0;
	public static final int MESSAGE_ALARM_WHATCH = 10;
	public static final int MESSAGE_PLAY_CHANNEL = 20;
	public static final int MESSAGE_FINISH = 1;
	public static final int MESSAGE_SHOW_PUSH_DIALOG = 30;
	
	private static final int NOTI_ID = 20;
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, so every
	 * case below runs there one message at a time.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
				// Shutdown expiry and finish requests share one forwarding path, which treats
				// MESSAGE_ALARM specially.
				case MESSAGE_ALARM:
				case MESSAGE_FINISH:
					sendMessageToRegisteredHandlers(msg.what);
					break;
					
				case MESSAGE_ALARM_WHATCH:
				{
					//예약알람
					//arg1 : 예약시간 전 시간 (ms)
					Alarm alarm = (Alarm) msg.obj;
					showAlarmDialog(msg.arg1, alarm);
					
					break;
				}
				
				// Tags containing "MainActivity" get the channel, looked up by code, played
				// through the main activity. Every other registered handler is sent
				// MESSAGE_FINISH.
				case MESSAGE_PLAY_CHANNEL:
				{
					if(alarmHandlers != null)
					{
						Set<String> set = alarmHandlers.keySet();
						 
						int len = set.size();
						String[] tags = new String[len];
						set.toArray(tags);

						for(String tag : tags)
						{
							 if(tag.contains("MainActivity"))
							 {
								 if(MainApp.app.mainActivity != null && MainApp.app.mChannels != null)
								 {
									 ChannelItem channel = MainApp.app.mChannels.getChannelByCode((String) msg.obj);
									 
									 MainApp.app.mainActivity.playChannel(channel);
								 }
							 }
							 else
							 {
								 Handler handler = alarmHandlers.get(tag);
								 if(handler != null)
									 handler.obtainMessage(MESSAGE_FINISH).sendToTarget();
							 }
						}
					}
					
					break;
				}
				
				case MESSAGE_SHOW_PUSH_DIALOG: {
					showPushDialog((String) msg.obj);
					break;
				}
			}
		}
	};
	
	/**
	 * When the shutdown timer fires with the screen off, or with another app in front, everything
	 * is stopped. Only with the screen on and this app in front is MESSAGE_ALARM forwarded to each
	 * handler. Any other code is forwarded unchanged. Tags are copied to an array before each
	 * loop.
	 */
	private void sendMessageToRegisteredHandlers(int msg)
	{		
		if(msg == MESSAGE_ALARM)
		{
			boolean isOn = PushWakeLock.IsScreenOn(this);

			if(!isOn)	{
				//화면이 꺼져있어 전체 종료.
				stopAllInner();
			}
			else
			{
				boolean isTopApp = PushWakeLock.isAppOn(this, getPackageName());
				
				if(isTopApp)
				{
					 if(alarmHandlers != null)
					 {
						 Set<String> set = alarmHandlers.keySet();
						 
						 int len = set.size();
						 String[] tags = new String[len];
						 set.toArray(tags);
						 
						 for(String tag : tags)
						 {
							 Handler handler = alarmHandlers.get((String)tag);					 
							 if(handler != null)
								 handler.obtainMessage(msg).sendToTarget();
						 }
						 
					 }
				}
				else
				{
					//탑앱이 KPlayer가 아닐경우 종료
					stopAllInner();
				}
			}
		}
		else
		{
			if(alarmHandlers != null)
			{
				Set<String> set = alarmHandlers.keySet();
				 
				int len = set.size();
				String[] tags = new String[len];
				set.toArray(tags);
				
				for(String tag : tags)
				{
					Handler handler = alarmHandlers.get((String)tag);					 
					if(handler != null)
						handler.obtainMessage(msg).sendToTarget();
				}
				 
			}
		}
	}
	
	/**
	 * Broadcasts the player-close action, then removes any queued MESSAGE_FINISH before posting
	 * one, so exactly one is pending. mHandler then forwards it to every registered handler.
	 */
	public void stopAllInner()
	{
		sendStopPlayerBroadcast();
		mHandler.removeMessages(MESSAGE_FINISH);
		mHandler.obtainMessage(MESSAGE_FINISH).sendToTarget();
	}
	
	/** 플레이어 Activity를 닫아달라는 메시지를 전송한다.
	 */
	private void sendStopPlayerBroadcast() {
		Intent intent = new Intent("kr.co.branetor.kplayer.tab.PLAYER_CLOSE");
    	sendBroadcast(intent);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	/**
	 * Set when InitTask's check completes normally. initTask is non-null only from start until
	 * onPostExecute or onCancelled.
	 */
	boolean inited;
	InitTask initTask;
	
	class InitTask extends AsyncTask<Void, String, HttpResultDTO<?>>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected HttpResultDTO<?> doInBackground(Void... params) {
			try
			{
				LoginManager loginManager = MainApp.app.getLoginManager();		            	
		        
		        if(!loginManager.isLogin() && loginManager.isAutoLogin() && MainApp.app.mAlarmList == null)
		        {
		        	DataGetter dg = MainApp.app.getDataGetter();
		        	
		        	AppEnvironment env = AppEnvironmentFactory.getDefaultEnvironment();
	            	if(env.getClientInitInfo() == null)
	            	{
	            		String version = Utils.getVersionCode(KAlarmService.this);
	            		if(dg.getClientInitInfo(version).getResult() != 0)
	            		{
	            			return new HttpResultDTO<Void>(1, "");
	            		}
	            	}
	            	
	            	if(loginManager.isAutoLogin() && !loginManager.isLogin())
	            	{
	            		HttpResultDTO<UserInfo> loginResult = loginManager.ssoAutoLoginNoAsync();
	            		//계정자동 로그인
	            		if(loginResult.getResult() == 0) {
	            			
	            			MainApp.app.updateAlarmList();
	            		}
	            	}
	            	
	        		inited = true;
	            	
	            	return new HttpResultDTO<Void>(0, null);
		        }
		        else
		        {
		        	inited = true;
		        }
		        
		        return new HttpResultDTO<Void>(0, null);
			}
			catch(Exception e)
			{
				BaseLog.e(e);
				
				return new HttpResultDTO<Exception>(1, e.getMessage(), e);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			initTask = null;
		}

		@Override
		protected void onCancelled(HttpResultDTO<?> result) {
			super.onCancelled(result);
			initTask = null;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<?> result) {
			super.onPostExecute(result);
			// Clearing the reference lets the connectivity receiver start another task.
			initTask = null;
			
			if (isCancelled())
				return;
			
			switch(result.getResult())
			{
				default:
					break;
			}
		}
	}
}
