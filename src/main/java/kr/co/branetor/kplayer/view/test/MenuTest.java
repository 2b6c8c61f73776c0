/*
 * Activity that only displays the main_menu_2 layout, adding no listeners or state.
 */
package kr.co.branetor.kplayer.view.test;

import android.app.Activity;
import android.os.Bundle;

import kr.co.branetor.kplayer.tab.R;

public class MenuTest extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu_2);
	}
	
	
}
