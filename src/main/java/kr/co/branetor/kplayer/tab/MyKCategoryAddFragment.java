/*
 * Fragment form of the playlist-title screen. Instead of returning an activity result, it passes
 * the title on by replacing the main content with a new MyKPlaylistCategoryFragment. Its arguments
 * may carry a title to prefill and a category id. When the id is present, the edit heading is
 * shown and the id is forwarded along with the new title. The back action also swaps in a
 * MyKPlaylistCategoryFragment, but with no arguments. Touching the content area hides the
 * keyboard, focus on the field forces it open, and onDestroy hides it again.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KToast;

/**
 * 
 * 카테고리 추가
 *
 */
public class MyKCategoryAddFragment extends MainFragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener, View.OnFocusChangeListener{
	public static final String TAG = "addCategory";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_EDIT_TITLE = "editTitle";
	public static final String EXTRA_EDIT_CATEGORY_ID= "editPosition";
	/**
	 * Both fields stay null unless the matching arguments were supplied.
	 */
	String lastText;
	String editCategoryId;
	EditText titleText;
	/**
	 * The root view is kept so that onEditorAction can reach the confirm button, because that
	 * method's own parameter named v is the text field.
	 */
	View v;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.my_k_category_add_activity, container, false);
		v.findViewById(R.id.contentLayout).setOnTouchListener(this);
		v.findViewById(R.id.confirmButton).setOnClickListener(this);
		v.findViewById(R.id.backButton).setOnClickListener(this);
		titleText = (EditText) v.findViewById(R.id.titleText);
		titleText.setOnFocusChangeListener(this);
		titleText.setOnEditorActionListener(this);
		if(getArguments()!=null) {
			lastText = getArguments().getString(EXTRA_EDIT_TITLE);
			editCategoryId = getArguments().getString(EXTRA_EDIT_CATEGORY_ID);
		}
		if(editCategoryId!=null) {
			((TextView)v.findViewById(R.id.title)).setText(R.string.my_k_edit_playlist);
		} else {
			((TextView)v.findViewById(R.id.title)).setText(R.string.my_k_playlist_create);
		}	
		if(lastText!=null) {
			titleText.setText(lastText);
		}
		return v;
	}
	
	@Override
	public void onDestroy() {
		try {
			if (titleText != null) {
				// The keyboard is closed when the fragment is destroyed, so it does not stay on
				// screen over the next content. Any failure here is ignored so that
				// super.onDestroy still runs.
				InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
			}
		} catch(Exception e) {
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		try {
			switch(v.getId()) {
			case R.id.backButton:
				onBackPressed();
				break;
			case R.id.confirmButton:
				String text = titleText.getText().toString();
				// The checks match the activity version: blank text is rejected, and text over 30
				// characters counted before trimming is rejected. Each case shows a toast with an
				// inline message.
				if(text==null || text.length() == 0 || text.trim().length()==0) {
					KToast.makeText(v.getContext(), "제목을 입력하여 주세요.", Toast.LENGTH_SHORT).show();
				} else if(text.length() > 30) {
					KToast.makeText(v.getContext(), "30자 이내로 입력해주세요.", Toast.LENGTH_SHORT).show();
				} else {
					if(text==null || text.length() == 0 || text.trim().length()==0) {
						onBackPressed();
					} else {
						BaseFragment f = new MyKPlaylistCategoryFragment();
						Bundle arg = new Bundle();
						arg.putString(EXTRA_TITLE, text);
						// The id is added only when editing, so the create path sends just the
						// title.
						if(editCategoryId!=null) {
							arg.putString(EXTRA_EDIT_CATEGORY_ID, editCategoryId);
						}
						f.setArguments(arg);
						// Any exception raised during this transition is caught below and ignored,
						// which leaves this screen in place.
						getMainActivity().setContentFragment(getFragmentManager(), f, "my_k_playlist_category");
					}
				}
				break;
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	public boolean onBackPressed() {
		boolean result = false;
		try {
			// Back always returns to a fresh category fragment and reports the press as handled.
			// Only if that swap throws does it fall back to the superclass result.
			BaseFragment f = new MyKPlaylistCategoryFragment();
			getMainActivity().setContentFragment(getFragmentManager(), f, "my_k_playlist_category");
			result = true;
		} catch (Exception e) {
			result = super.onBackPressed();
		}
		return result;
	}
		
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.v.findViewById(R.id.confirmButton).performClick();
		}
		return false;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			if (titleText != null) {
				InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleText.getWindowToken(), 0);
			}
		} catch(Exception e) {
		}
		// Returning false lets the touch continue to other handlers after the keyboard is hidden.
		return false;
	}


	@Override
	public void onFocusChange(View view, boolean focused) {
		try {
		// The focused flag is not read, so the forced keyboard request runs on every focus change
		// of the title field.
		switch(view.getId()) {
		case R.id.titleText:
			if (titleText != null) {
				InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(titleText, InputMethodManager.SHOW_FORCED);
			}
			break;
		}
		} catch(Exception e) {
		}
	}
}
