/*
 * Activity that only inflates media_controller_test, so all behaviour comes from that layout's
 * views.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.os.Bundle;

import kr.co.branetor.kplayer.tab.R;

public class MediaControllerTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_controller_test);
		
	}

}
