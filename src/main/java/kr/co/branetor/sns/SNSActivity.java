/*
 * Empty activity base that receives view clicks and ignores them.
 */
package kr.co.branetor.sns;

import android.view.View;

import kr.co.branetor.kplayer.tab.BaseActivity;

public class SNSActivity extends BaseActivity implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
