/*
 * Hosts an OverlayScrollControl from its layout and registers itself as that control's progress
 * listener. Each progress value the control reports is written to the error log; nothing else
 * reacts.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.os.Bundle;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.OverlayScrollControl;
import kr.co.branetor.kplayer.view.controller.IProgressBar;

public class VerticalTouchScrollControlViewTest extends Activity implements IProgressBar.OnProgressChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vertical_touch_scroll_control_view_test);
		
		OverlayScrollControl view = (OverlayScrollControl)findViewById(R.id.verticalTouchScrollControlView1);
		// Registered only after setContentView, so findViewById can return the control.
		view.setOnProgressChangeListener(this);
		
	}

	@Override
	public void onProgressChanged(IProgressBar progressBar, int progress) {
		BaseLog.e("progress = "+progress);
		
	}

}
