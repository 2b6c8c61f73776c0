/*
 * Lets the user type a playlist title and returns it to the caller as an activity result. The
 * caller may pass "lastTitle" to prefill the field and a Serializable "item". Whether item is
 * present decides between the edit heading and the create heading. The item is handed back
 * unchanged together with the title. Both the confirm button and the keyboard's done action go
 * through addCategory, which finishes with RESULT_OK only when the title is accepted.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KToast;

/**
 * 
 * 카테고리 추가
 *
 */
public class MyKCategoryAddActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{
	public static final String EXTRA_TITLE = "title";
	private String lastText;
	private EditText titleText;
	private Serializable item;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_k_category_add_activity);
		findViewById(R.id.confirmButton).setOnClickListener(this);
		// The shared layout has a multiButton that this screen does not use.
		findViewById(R.id.multiButton).setVisibility(View.GONE);
		findViewById(R.id.backButton).setOnClickListener(this);
		titleText = (EditText) findViewById(R.id.titleText);
		titleText.setOnEditorActionListener(this);
		lastText = getIntent().getStringExtra("lastTitle");
		item = getIntent().getSerializableExtra("item");
		if(item!=null) {
			((TextView)findViewById(R.id.title)).setText(R.string.my_k_edit_playlist);
		} else {
			((TextView)findViewById(R.id.title)).setText(R.string.my_k_playlist_create);
		}
		if(lastText!=null) {
			titleText.setText(lastText);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backButton:
			onBackPressed();
			break;
		case R.id.confirmButton:
			addCategory(titleText.getText().toString());
			break;
		}
	}
	
	/**
	 * Null, empty or whitespace-only text gets one toast, and text longer than 30 characters gets
	 * another. In both cases the screen stays open. The length check counts the untrimmed text, so
	 * 28 letters with two spaces on each side make 32 characters and are rejected.
	 */
	public void addCategory(String text) {
		if(text==null || text.length() == 0 || text.trim().length()==0) {
			KToast.makeText(this, getString(R.string.category_empty_text), Toast.LENGTH_SHORT).show();
		} else if(text.length() > 30) {
			KToast.makeText(this, getString(R.string.category_limited_text), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_TITLE, text);
			intent.putExtra("item", item);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			findViewById(R.id.confirmButton).performClick();
		}
		// Returning false means the event is not consumed after the confirm click is simulated.
		return false;
	}
}
