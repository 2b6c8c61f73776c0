/*
 * Runs the app's intro screen and loads the startup data before handing off to MainActivity.
 * onCreate starts an asynchronous common-manager init, and both its success and failure callbacks
 * lead to checkPhoneApp. That check may offer to uninstall another package before startInit runs
 * InitTask, which loads client info, promotions, optional login and favorites, and the channel
 * list off the main thread. On success, next() launches MainActivity unless a dialog is showing,
 * in which case the back dialog's dismissal resumes the launch. afterFinish and nextPageCalled
 * together make sure MainActivity is started at most once.
 */
package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.common.http.KBSCommonManager;
import kr.co.branetor.io.StreamUnit;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.launcher.FloatingLauncherService;
import kr.co.branetor.kplayer.launcher.LauncherParam;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.push.GCMPushPreferences;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.util.Utils;

public class IntroActivity extends Activity implements KBSCommonManager.KbsCommon_OnInitListener {
	/**
	 * Key read from the incoming intent and also used to pass the channel code on to MainActivity.
	 */
	public static final String EXTRA_PLAY_CHANNEL_CODE = "play_channel_code";
	private static final int REQUEST_CODE_WEB_NOTI = 10;
	private static final int REQUEST_CODE_AD = 11;
	private static final int REQUEST_CODE_DELETE_ACTION = 100;

	private KBSCommonManager mKbscommonManager;

	/**
	 * Filled by InitTask on its background thread and read later by nextPage on the main thread.
	 */
	IClientInitInfo mInitInfo;
	Channels mChannels;
	FavoriteChannelList mFavChannels;
	Promotion mPromotion;

	/**
	 * Set by the back dialog's confirm button; nextPage checks it first, so a confirmed exit
	 * finishes instead of launching MainActivity.
	 */
	boolean closeAfterCloseOnBackPopup = false;
	KAlertDialog mOnBackDialog;

	int mOrientation = -1;

	TextView progressText;

	InitTask mInitTask;

	boolean startDeleteAction = false;
	boolean afterFinish = false;
	boolean byUser = false;
	GoogleCloudMessaging mGcm;

	KAlertDialog m3gDialog;
	boolean after3GPopupFinish = false;

	String mChannelCode;
	
	boolean beforeShowAd = true;
	/**
	 * Guards nextPage so the intent to MainActivity is built and started only once, even if next()
	 * is reached from several callbacks.
	 */
	boolean nextPageCalled = false;
	/**
	 * Set only when InitTask succeeds; the back dialog's dismissal uses it to resume navigation
	 * that was skipped while the dialog was visible.
	 */
	boolean initDone = false;
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstance) {
		OneLineCommentFragment.resetStaticData();
		MainApp.app.getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		super.onCreate(savedInstance);
		NotificationManager _nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		_nManager.cancel(201);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ActionBar abar = getActionBar();
			if (abar != null) {
				abar.hide();
			}
		}
		setContentView(R.layout.login_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		progressText = (TextView) findViewById(R.id.progressText);
		
		String device_type = AppEnvironmentFactory.getDefaultEnvironment().getAppType2();
		String appVersionName = Utils.getVersionName(this);

		// The activity is the listener, so startup continues only when onInitSuccess or
		// onInitFailed fires; nothing else in the load sequence starts here.
		mKbscommonManager = new KBSCommonManager(this);
		mKbscommonManager.kbsCommonAsync(AppEnvironmentFactory.getDefaultEnvironment().getKBSCommonUrl(), device_type,
				appVersionName, "APP_ID", "APP_SECRET", getString(R.string.app_name), this);

		if (MainApp.app.getSetting().getLauncherUse()) {
			startService(new Intent(this, FloatingLauncherService.class).setAction("ACTION_ALARM_START"));
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException when the package is absent. An installed package
	 * leads to the uninstall prompt, and a missing one starts loading at once.
	 */
	private void checkPhoneApp() {

		PackageManager pman = getPackageManager();
		try {
			pman.getPackageInfo("kr.co.branetor.kplayer", 0);
			showDeleteDialog();
		} catch (PackageManager.NameNotFoundException e) {
			startInit();
		}

	}

	private void showDeleteDialog() {
		// A one-element array lets the anonymous click listener set a flag that the dismiss
		// listener later reads. Dismiss runs after any button or cancel, so it alone chooses
		// between uninstalling and continuing.
		final boolean[] delete = new boolean[1];
		KAlertDialog.Builder alert = new KAlertDialog.Builder(this);
		alert.setTitle(R.string.app_name).setMessage(getString(R.string.intro_str1)).setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete[0] = true;
					}
				});

		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (delete[0]) {
					deletePhoneApp();
				} else {
					startInit();
				}
			}
		});

		alert.show();
	}

	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall screen. Its return arrives in
	 * onActivityResult, which calls startInit whether or not the user actually uninstalled.
	 */
	private void deletePhoneApp() {
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
		deleteIntent.setData(Uri.parse("package:kr.co.branetor.kplayer"));
		startDeleteAction = true;
		startActivityForResult(deleteIntent, REQUEST_CODE_DELETE_ACTION);
	}

	@Override
	public void onBackPressed() {
		showOnBackPressedDialog();
	}

	@Override
	public void finish() {
		// Set before super.finish so that next and nextPage stop launching MainActivity once
		// finishing has begun.
		afterFinish = true;
		super.finish();
	}

	private void showOnBackPressedDialog() {
		// The dialog is built once and reused, and the isShowing check keeps repeated back presses
		// from stacking copies.
		if (mOnBackDialog == null) {
			mOnBackDialog = new KAlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.drawable.img_channel_exclamation)
					.setMessage(R.string.app_finish).setPositiveButton(getString(R.string.comfirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							closeAfterCloseOnBackPopup = true;
						}
					}).setNegativeButton(getString(R.string.cancel), null).setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Without confirmation, navigation resumes only if init already
							// finished and no other tracked dialog is still on screen.
							if (closeAfterCloseOnBackPopup) {
								finish();
							} else if (initDone && !isDialogVisible()) {
								next();
							}
						}
					}).create();
		}
		if (!mOnBackDialog.isShowing()) {
			mOnBackDialog.show();
		}
	}

	/**
	 * Deletes depth-first, so each subdirectory is emptied before its own delete call. The
	 * directory passed in is kept, and a non-directory argument does nothing.
	 */
	private void clearDir(File dir) {
		if (dir.isDirectory()) {
			File[] delAllFiles = dir.listFiles();
			for (File delAllDir : delAllFiles) {
				clearDir(delAllDir);
				delAllDir.delete();
			}
		} else {
			return;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending common-manager work and the load task. A cancelled AsyncTask does not
		// deliver onPostExecute, so no dialog or navigation follows destruction.
		if (mKbscommonManager != null) {
			mKbscommonManager.commonCancel();
			mKbscommonManager = null;
		}
		if (mInitTask != null) {
			mInitTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mKbscommonManager != null) {
			mKbscommonManager.commonResume();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		byUser = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the ad screen with any result continues to MainActivity.
		if (REQUEST_CODE_AD == requestCode) {
			next();
		} else if (REQUEST_CODE_DELETE_ACTION == requestCode) {
			startDeleteAction = false;
			startInit();
		}
	}

	/**
	 * Reports whether the Wi-Fi network is connected or connecting, regardless of mobile data.
	 */
	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mobile.isConnectedOrConnecting();
	}

	private void startInit() {
		mGcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		startInitTask();
	}

	/**
	 * The dialog is not cancelable, so only its buttons dismiss it. Confirm clears the stop-popup
	 * setting, the not-review button sets it, and the neutral button sets after3GPopupFinish so
	 * that dismissal finishes the activity. The dialog is kept in m3gDialog so isDialogVisible can
	 * see it.
	 */
	private synchronized void show3GPopup() {

		KAlertDialog.Builder alert = new KAlertDialog.Builder(IntroActivity.this).setTitle(getResources().getString(R.string.notice))
				.setMessage(getResources().getString(R.string.notice_not_connet_wifi)).setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.comfirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainApp.app.getSetting().setStop3GPopup(false);
						dialog.dismiss();
					}
				}).setNeutralButton(R.string.notice_end, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						after3GPopupFinish = true;
					}
				}).setNegativeButton(getResources().getString(R.string.notice_not_review), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainApp.app.getSetting().setStop3GPopup(true);
						dialog.dismiss();
					}
				});
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (after3GPopupFinish) {
					finish();
				}
			}
		});
		m3gDialog = alert.show();
	}

	private void startInitTask() {
		// The null check allows InitTask to run at most once per activity instance.
		if (mInitTask == null) {
			mInitTask = new InitTask();
			mInitTask.execute();
		}
	}

	/**
	 * Navigation is deferred while either the 3G dialog or the back dialog is showing.
	 */
	public synchronized boolean isDialogVisible() {
		return (m3gDialog != null && m3gDialog.isShowing()) || (mOnBackDialog != null && mOnBackDialog.isShowing());
	}

	public KAlertDialog showDialog(String title, String msg) {
		KAlertDialog d = new KAlertDialog.Builder(this).setTitle(title).setMessage(msg).setNeutralButton(R.string.comfirm, null)
				.show();
		return d;
	}

	public KAlertDialog showDialog(String msg) {
		return showDialog(msg, (DialogInterface.OnDismissListener) null);
	}

	public KAlertDialog showDialog(String msg, DialogInterface.OnDismissListener listener) {
		KAlertDialog d = new KAlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg)
				.setNeutralButton(R.string.comfirm, null).setOnDismissListener(listener).show();
		return d;
	}

	private synchronized void checkChannel() {
		if (mChannels != null) {
			next();
		}
	}

	public synchronized void next() {
		if (!afterFinish) {
			if (beforeShowAd) {

				nextPage();
			} else {
				nextPage();
			}
		}
	}

	private void nextPage() {
		// A pending exit request takes priority over launching. Channels and favorites reach
		// MainActivity through MainApp fields, and the promotion goes as an extra.
		if (closeAfterCloseOnBackPopup) {
			finish();
		} else if (!afterFinish && !nextPageCalled) {
			nextPageCalled = true;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Intent intent = new Intent(this, MainActivity.class);
			MainApp.app.mChannels = mChannels;
			MainApp.app.mFavChannels = mFavChannels;

			intent.putExtra("promotion", mPromotion);

			String action = getIntent().getAction();
			mChannelCode = getIntent().getStringExtra(EXTRA_PLAY_CHANNEL_CODE);

			// For VIEW intents, the first path segment is the id and the URI host picks the extra:
			// L gives play_channel_code, R gives play_episode, and any other host gives
			// play_hotclip_item. For example, host R with path /55 puts play_episode=55. An empty
			// path makes get(0) throw, which is caught, so the id stays "".
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = getIntent().getData();
				if (uri != null) {
					String host = uri.getHost();
					List<String> paths = uri.getPathSegments();
					String id = "";
					boolean fromSns = false;
					try {
						id = paths.get(0);
						// fromSns becomes true when any path segment equals sns, and the value is
						// published through MainPlayerFragment.FromSns.
						if (paths.contains("sns")) {
							fromSns = true;
						}
					} catch (Exception e) {
					}
					// A null host adds no play extra, but MainActivity is still started.
					if (host != null) {
						if (host.equals("L")) {
							intent.putExtra(EXTRA_PLAY_CHANNEL_CODE, id);
						} else if (host.equals("R")) {
							intent.putExtra("play_episode", id);
						} else {
							intent.putExtra("play_hotclip_item", id);
						}
					}
					Log.d("test", "dev uri : " + uri.toString());
					MainPlayerFragment.FromSns = fromSns;
				}
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				startActivity(intent);
				finish();
			} else if ("kr.co.branetor.kplayer.tab.STATUS_LAUNCH".equals(action)) {
				intent.putExtra(EXTRA_PLAY_CHANNEL_CODE, mChannelCode);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				startActivity(intent);
				finish();
			} else {
				intent.putExtra(EXTRA_PLAY_CHANNEL_CODE, mChannelCode);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				startActivity(intent);
				finish();
			}

		}
	}

	/**
	 * Started from doInBackground only after client init info has been received. Each stored error
	 * log is uploaded only when that info has logging on, and every file is deleted either way.
	 * The thread then removes the app log files and their directory, empties the cache directory,
	 * and requests the push registration key. Any exception stops the remaining steps.
	 */
	class RegiPushThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				DataGetter dg = MainApp.app.getDataGetter();
				AppEnvironment env = AppEnvironmentFactory.getDefaultEnvironment();

				// Send stored error logs when logging is on, then delete them
				File sdLogCat = new File(getFilesDir().getAbsolutePath() + "/log/" + getPackageName() + "/error/");
				if (sdLogCat.exists()) {
					File[] fileList = sdLogCat.listFiles();
					if (fileList != null && fileList.length > 0) {
						for (File log : fileList) {
							if (env.getClientInitInfo().isLogOn()) {
								FileInputStream is = new FileInputStream(log);
								String data = StreamUnit.convertStreamToString(is);

								dg.sendLog(env.getAppType2(), data);
							}
							log.delete();
						}
					}
				}

				// Delete application log files
				File app = new File(BaseLog.FILEPATH + getPackageName());

				if (app.exists()) {
					File[] fileList = app.listFiles();
					if (fileList != null && fileList.length > 0) {
						for (File list : fileList) {
							list.delete();
						}

					}
				}
				app.delete();

				clearDir(getCacheDir());

				GCMPushPreferences.requestRegisterkey(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Results use code 0 for success and 1 for failure. Progress values are either strings shown
	 * to the user or action-tagged HttpResultDTOs.
	 */
	class InitTask extends AsyncTask<Void, Object, HttpResultDTO<?>> {
		private static final String PROGRESS_INIT_INFO_RECEIVED = "init_info";
		private static final String PROGRESS_CHANNEL_LIST = "channel";
		private static final String PROGRESS_COMMON_NOTICE = "common_notice";
		private static final String PROGRESS_VERSION_NOTICE = "version_notice";
		private static final String PROGRESS_LOGIN = "login";
		private static final String PROGRESS_SCHEDULE = "schedule";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressText.setText(getString(R.string.cast_loading));
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Only String values change the text, so the DTOs published with action tags are
			// ignored here.
			if (values == null || values.length == 0 || (!(values[0] instanceof String))) {
				return;
			}
			progressText.setText((String) values[0]);
		}

		@Override
		protected HttpResultDTO<?> doInBackground(Void... params) {
			try {
				DataGetter dg = MainApp.app.getDataGetter();
				AppEnvironmentFactory.getDefaultEnvironment();
				HttpResultDTO<?> result;

				publishProgress(getString(R.string.intro_str3));
				String versionCode = Utils.getVersionCode(IntroActivity.this);
				HttpResultDTO<IClientInitInfo> initInfoResult = dg.getClientInitInfo(versionCode);
				// Init info, promotions and channels are required, and a nonzero result from any
				// of them ends the task with code 1. Auto-login and favorites are optional and
				// never abort the load.
				if (initInfoResult.getResult() != 0) {
					return new HttpResultDTO<Void>(1, "");
				}
				mInitInfo = initInfoResult.getObject();
				initInfoResult.setAction(PROGRESS_INIT_INFO_RECEIVED);
				publishProgress(initInfoResult);

				if (MainApp.app.getSetting().getLauncherUse()) {
					LauncherParam.upDateLauncherItem();
				}

				new RegiPushThread().start();

				HttpResultDTO<Promotion> promoResult = MainApp.app.getDataGetter().getPromotionList();
				if (promoResult.getResult() != 0) {
					return new HttpResultDTO<Void>(1, "");
				}
				mPromotion = promoResult.getObject();
				// Auto-login errors are caught locally so a login failure does not fail the whole
				// load.
				try {
					if (MainApp.app.getLoginManager().isAutoLogin()) {
						LoginManager loginManager = MainApp.app.getLoginManager();
						HttpResultDTO<UserInfo> loginInfoResult = loginManager.ssoAutoLoginNoAsync();

						if (loginInfoResult.getResult() == 0) {
							MainApp.app.updateAlarmList();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (MainApp.app.getLoginManager().isLogin()) {
					publishProgress(getString(R.string.intro_str4));
					UserInfo userInfo = MainApp.app.getLoginManager().getUserInfo();
					HttpResultDTO<FavoriteChannelList> resultFavoriteChannels = MainApp.app.getDataGetter().getFavoriteChannelList(
							userInfo.getUserSeq(), userInfo.getSessionId());
					if (resultFavoriteChannels.getResult() == 0) {
						mFavChannels = resultFavoriteChannels.getObject();
					}
				}

				publishProgress(getString(R.string.intro_str5));
				result = dg.getChannels(null);
				if (result.getResult() != 0) {
					return new HttpResultDTO<Void>(1, "");
				}
				
				// The channel list is also cached in MainApp together with its fetch time.
				MainApp.LastUpdateChannel = (Channels) result.getObject();
				MainApp.LastChannelUpdateTime = System.currentTimeMillis();
				mChannels = (Channels) result.getObject();
				// A null or empty channel list counts as a failure, just like a network error.
				if (mChannels == null || mChannels.getChannelItems() == null || mChannels.getChannelItems().size() == 0) {
					return new HttpResultDTO<Void>(1, "");
				}
				result.setAction(PROGRESS_CHANNEL_LIST);
				publishProgress(result);
				return new HttpResultDTO<Void>(0, null);
			} catch (Exception e) {
				BaseLog.e(e);
				// Any exception becomes result 1 with its message, which leads to the error dialog
				// in onPostExecute.
				return new HttpResultDTO<Exception>(1, e.getMessage(), e);
			}
		}

		@Override
		protected void onPostExecute(HttpResultDTO<?> result) {
			super.onPostExecute(result);
			// Avoids touching UI after the task was cancelled in onDestroy.
			if (isCancelled()) {
				return;
			}
			switch (result.getResult()) {
			case 0:
				initDone = true;
				// When a dialog is visible the launch waits here; the back dialog's dismissal
				// calls next() later using initDone.
				if (!isDialogVisible()) {
					next();
				}
				break;
			case 1:
				// On failure the error dialog is shown, and dismissing it closes the intro screen.
				showDialog(getString(R.string.SocketExceptionError), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void onBadRequest() {

	}

	@Override
	public void onInitFailed(String msg) {
		BaseLog.e("KBSCommon onInitFailed", msg);
		mKbscommonManager = null;
		checkPhoneApp();
	}

	@Override
	public void onInitSuccess() {
		BaseLog.e("KBSCommon onInitSuccess", "");
		Setting setting = MainApp.app.getSetting();
		if (setting != null) {
			
			setting.input("admin_email", mKbscommonManager.getAdmin_email());
			setting.input("intro_popup_url", mKbscommonManager.getIntro_popup_url());
			setting.input("app_update_url", mKbscommonManager.getApp_update_url());
			setting.input("last_version_code", mKbscommonManager.getLast_version_code());
			setting.input("last_version_date", mKbscommonManager.getLast_version_date());

			setting.input("app_update_url", mKbscommonManager.getApp_update_url());

		}
		// Nulling the reference makes onResume and onDestroy skip the finished manager.
		mKbscommonManager = null;
		checkPhoneApp();
	}
}
