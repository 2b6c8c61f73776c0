/*
 * Shows the playback settings: radio groups for auto play, background play and screen orientation
 * lock, plus a switch that also controls background play. onCreateView restores each control from
 * the stored settings and only then attaches the fragment as listener. Each later change is
 * written straight back to the settings. The background radio group and the switch both write the
 * same "bg_play" key, and turning the switch off also broadcasts a player-close intent before the
 * value is saved.
 */
package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.view.Switch;

/**
 * 
 * 0. 재생 설정 화면
 * 1. 자동 / 수동 재생
 * 2. 백그라운드
 * 3. 화면 회전 (가로 / 세로 / 자동)
 * 
 */
@SuppressLint("NewApi")
public class SettingPlayFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, android.widget.CompoundButton.OnCheckedChangeListener{

	public static final String TAG = "setting_play";
	private RadioGroup mAutoPlay;
	private RadioGroup mBgPlay;
	private RadioGroup mTurnLock;
	private Switch play_radio_background;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Any exception while finding or wiring the views is only logged, and the view is still
		// returned, possibly with some controls not restored or not wired.
		View v = inflater.inflate(R.layout.setting_play, container, false);
		try {
			mAutoPlay 	= (RadioGroup) v.findViewById(R.id.auto_play_group);
			mBgPlay 	= (RadioGroup) v.findViewById(R.id.bg_play_group);
			mTurnLock 	= (RadioGroup) v.findViewById(R.id.turn_lock_group);
			// Defaults apply when nothing has been stored yet: auto play off, background play on,
			// orientation following the sensor.
			boolean autoPlayB 	= getSetting().getBoolean("auto_play", false);
			boolean bgPlayB 	= getSetting().getBoolean("bg_play", true);
			int orientation 	= getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			mAutoPlay.check(autoPlayB? R.id.auto_play_auto : R.id.auto_play_manual);
			mBgPlay.check(bgPlayB? R.id.bg_play_radio : R.id.bg_play_off);
			// Only an exact portrait or landscape value selects a fixed option; any other stored
			// value, including the sensor default, selects the off option.
			if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT )mTurnLock.check(R.id.turn_lock_vertical);
			else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE )mTurnLock.check(R.id.turn_lock_horizontal);
			else mTurnLock.check(R.id.turn_lock_off);
			
			// Listeners are attached after the check() calls, so restoring the saved selections
			// does not fire onCheckedChanged and write the same values back.
			mAutoPlay.setOnCheckedChangeListener(this);
			mBgPlay.setOnCheckedChangeListener(this);
			mTurnLock.setOnCheckedChangeListener(this);
			
			play_radio_background = (Switch) v.findViewById(R.id.play_radio_background);
			play_radio_background.setChecked(bgPlayB);
			play_radio_background.setOnCheckedChangeListener(this);
		} catch (Exception e) {
			BaseLog.e(e);
		}
		
		return v;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			// Dispatches by group id; other ids are ignored, and a NotAttachedException is logged,
			// so that change is not saved.
			switch (group.getId()) {
			case R.id.auto_play_group:
				setAutoPlay(checkedId);
				break;
			case R.id.bg_play_group:
				setBgPlay(checkedId);
				break;
			case R.id.turn_lock_group:
				setTurnLock(checkedId);
				break;
		}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}
	
	private void setTurnLock(int checkedId) throws NotAttachedException {
		int lock;
		
		// Maps the button to an ActivityInfo constant, e.g. turn_lock_horizontal gives
		// SCREEN_ORIENTATION_LANDSCAPE; the off option or any other id gives
		// SCREEN_ORIENTATION_SENSOR.
		if(checkedId == R.id.turn_lock_horizontal) lock = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else if(checkedId == R.id.turn_lock_vertical) lock = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else lock = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		
		// Reselecting the stored option skips both the write and the activity call below.
		int last = getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if(last != lock){
			getSetting().input("orientation", lock);
			getBaseActivity().returnDefaultOrientation();
		}
	}
	private void setBgPlay(int checkedId) throws NotAttachedException {
		// Stores true only for bg_play_radio; any other checked id stores false.
		getSetting().input("bg_play", checkedId == R.id.bg_play_radio );
	}
	private void setAutoPlay(int checkedId) throws NotAttachedException {
		// Stores true only for auto_play_auto; any other checked id stores false.
		getSetting().input("auto_play", checkedId == R.id.auto_play_auto);
	}
	
	
	

	/**
	 * [설정 > 재생 설정] 
	 * + 재생 중 백그라운드 재생
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.play_radio_background:
			try {
				// Turning the switch off first sends the close broadcast and then saves false; if
				// the broadcast throws NotAttachedException, the save is skipped as well.
				if (!isChecked) {
					sendStopPlayerBroadcast();
				}
				getSetting().input("bg_play", isChecked);
			} catch (NotAttachedException e) {
				break;
			}
			break;
	
		default:
			break;
		}
	}

	/**
	 * 플레이어 종료
	 */
	private void sendStopPlayerBroadcast() throws NotAttachedException {
		// The broadcast carries only this action string and no extras, and it is sent through the
		// attached activity.
		Intent intent = new Intent("kr.co.branetor.kplayer.tab.PLAYER_CLOSE");
		getBaseActivity().sendBroadcast(intent);
	}
}
