/*
 * Restarts both overlays: closes every window of the two services, shows the launcher button (id
 * 1) and the circle menu (id 2), then finishes at once.
 */
package kr.co.branetor.kplayer.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import wei.mark.standout.StandOutWindow;

public class FloatingLauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StandOutWindow.closeAll(this, FloatingLauncherService.class);
		StandOutWindow.closeAll(this, FloatingCircleMenuService.class);

		StandOutWindow.show(this, FloatingLauncherService.class, 1);
		StandOutWindow.show(this, FloatingCircleMenuService.class, 2);

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// On destroy, the launcher service is sent ACTION_ALARM_START.
		Intent it = new Intent(this, FloatingLauncherService.class);
		it.setAction("ACTION_ALARM_START");
		startService(it);
	}
}
