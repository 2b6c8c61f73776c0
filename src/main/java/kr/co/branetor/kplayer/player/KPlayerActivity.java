/*
 * Full-screen player screen opened by a URI that gives the play url, video type, radio image and
 * ad flag. With a non-empty url, it starts and binds KPlayerService and resets the shared static
 * ad state. When the binder arrives, onServiceConnected either adds the player fragment at once or
 * defers that to onResume, using initPlayerOnResume. The finishing flag lets a binder that arrives
 * after onDestroy be unbound. The fragment is added once and is handed to the binder together with
 * the ad flag.
 */
package kr.co.branetor.kplayer.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.BaseActivity;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.R;

public class KPlayerActivity extends BaseActivity {
	public final String TAG = "KPlayerActivity";
	public static final String QUERY_PARAMS_URL = "url";
	public static final String QUERY_PARAMS_VIDEO_TYPE = "videotype";
	public static final String QUERY_PARAMS_RADIO_IMAGE = "img";
	public static final String QUERY_PARAMS_AD_ON = "AdOn";
	
	public static final String REAL_PLAY_VIDEO_TYPE = "video";
	public static final String REAL_PLAY_RADIO_TYPE = "radio";
	
	private String mPlayUrl;
	private String mPlayVideoType;
	private String mPlayImgUrl;
	private String mPlayAdOn;
	private BaseFragment mKPlayerFragment;
	private boolean initPlayerOnResume = false;
	KPlayerService.KPlayerBinder mPlayer;;
	boolean finishing = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //surfaceview full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_kplayer);
		super.onCreate(savedInstanceState);
		if(getIntent() != null && getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			if(uri != null) {
				mPlayUrl = uri.getQueryParameter(QUERY_PARAMS_URL);
				mPlayVideoType = uri.getQueryParameter(QUERY_PARAMS_VIDEO_TYPE);
				mPlayImgUrl = uri.getQueryParameter(QUERY_PARAMS_RADIO_IMAGE);
				mPlayAdOn = uri.getQueryParameter(QUERY_PARAMS_AD_ON);
				
				BaseLog.d("KPlayer",uri.toString());
				BaseLog.d("KPlayer", "url : " + mPlayUrl + "");
				BaseLog.d("KPlayer", "videoType : " + mPlayVideoType + "");
				BaseLog.d("KPlayer", "img url : " + mPlayImgUrl + "");
				BaseLog.d("KPlayer", "Ad On : " + mPlayAdOn + "");
                String si = uri.getQueryParameter("si");
                String secure = uri.getQueryParameter("secure");
                String csu = uri.getQueryParameter("csu");
                // The three extra parameters are passed on only when all of them are present. For
                // example, url "u" with si=a, secure=b and csu=c becomes "u&si=a&secure=b&csu=c".
                if (!TextUtils.isEmpty(si) && !TextUtils.isEmpty(secure) && !TextUtils.isEmpty(csu)) {
                    StringBuilder sb = new StringBuilder(String.valueOf(mPlayUrl));
                    mPlayUrl = sb.append("&si=").append(si).append("&secure=").append(secure).append("&csu=").append(csu).toString();
                }
			}
			// This same emptiness test in onDestroy decides whether to unbind, so the two checks
			// must stay in step.
			if(!TextUtils.isEmpty(mPlayUrl)) {
				bindService();

				/*================================================
					Ad
				================================================*/
				Vast2StaticVariables.PreRollAdIndex.initPreRollAdIndexPos();
				Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd( false );
				
				Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton( false );
				
				// 비디오 광고 Completion 정보 초기화
				Vast2StaticVariables.IS_VIDEO_ADS_COMPLETION 		= false;
				Vast2StaticVariables.VIDEO_ADS_COMPLETION_TIME 		= 0L;
				
				// 도우미 아이콘 광고 Completion 정보 초기화
				Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION 		= false;
				Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME 	= 0L;
				
				Vast2StaticVariables.IS_OVERLAY_ADS_VISIBLE = true;
				
				Vast2StaticVariables.FROM_EXT_PLAYER = true;
				
			}
		}
	}
	
	@Override
	protected void onResume() {
		// This is set again on every resume, not only in onCreate.
		Vast2StaticVariables.FROM_EXT_PLAYER = true;
		// This runs the fragment setup deferred by onServiceConnected when the binder came while
		// the activity was not resumed.
		if(initPlayerOnResume) {
			initPlayerOnResume = false;
			initPlayerView();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Set before unbinding so that a late onServiceConnected unbinds instead of building the
		// view.
		this.finishing = true;
		// Unbinds whenever a bind was made, whether connected or still pending.
		if (mPlayer != null) {
			// The binder is told to drop the fragment before the reference is cleared.
			mPlayer.setPlayerViewFragment(null);
			mPlayer = null;
		}
		if (!TextUtils.isEmpty(mPlayUrl)) {
			unbindService();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The activity is already being destroyed, so the connection is released at once.
			if (finishing) {
				unbindService();
			} else {
				mPlayer = (KPlayerService.KPlayerBinder) binder;
				// The fragment transaction is committed only while resumed; otherwise the flag
				// defers it to onResume.
				if (getActivityStatus() == ACTIVITY_STATUS_RESUMED) {
					initPlayerView();
				} else {
					initPlayerOnResume = true;
				}
			}
		}
	};
	
	private void bindService() {
		// Starting the service before binding keeps it running after this activity unbinds, as
		// Android does for started services.
		final Intent service = new Intent(this, KPlayerService.class);
		startService(service);
		bindService(service, mConn, Context.BIND_AUTO_CREATE);
	}

	private void unbindService() {
		this.unbindService(mConn);
	}
	
	private void initPlayerView() {
		// The null check keeps a single fragment, even if both the connection and resume paths
		// call this.
		if (mKPlayerFragment == null) {
			addPlayerFragment();
		}
	}

	private void addPlayerFragment() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			KPlayerFragment frag = KPlayerFragment.getInstance(fm);
			frag.setRealPlayUrl(mPlayUrl);
			frag.setRealPlayVideoType(mPlayVideoType);
			frag.setRealPlayImageUrl(mPlayImgUrl);
			// mPlayer is set in onServiceConnected before either path reaches this, so it is
			// non-null here.
			mPlayer.setPlayerViewFragment(frag);
			mPlayer.setPlayerAdOn(mPlayAdOn);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.contentLayout, frag, "KPlayerFragment");
			ft.commit();
			// Recorded only after the commit, so an exception leaves the field null and is only
			// logged.
			mKPlayerFragment = frag;
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

}
