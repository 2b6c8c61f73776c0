/*
 * A full-frame login dialog fragment. It takes the hosting activity's LoginManager, fills in the
 * saved id and the auto-login switch, and starts an asynchronous login when the login button is
 * pressed or the password field sends done or enter. LoginManager then calls back onBeforeLogin,
 * onLoginSuccess or onLoginFailed on this fragment. While a request is pending the dialog cannot
 * be cancelled and outside taps are ignored, and a failure restores both. Success closes the
 * dialog and the progress dialog and notifies the optional OnLoginFinishListener.
 */
package kr.co.branetor.kplayer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.tab.BaseActivity;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.util.Utils;

/**
 * 
 * <pre>
 * 파일명 : LoginDialog.java
 * 설명   : 로그인 레이어 다이얼로그 클래스
 * </pre>
 */
@Deprecated
public class LoginDialog extends DialogFragment implements View.OnClickListener,
		LoginManager.OnLoginListener, TextView.OnEditorActionListener {
	public static final String TAG = "login_dialog";

	/**
	 * Set in onCreateDialog and used through its window by init and the login callbacks, so it
	 * relies on DialogFragment creating the dialog before onCreateView runs.
	 */
	private Dialog mDialog;
	private EditText idEdit, pwEdit;
	private Switch autoLoginToggle;
	private KProgressDialog progress;
	private OnLoginFinishListener mOnLoginFinishListener;

	/**
	 * Kept in a field so onLoginFailed can reattach the same listener that startLogin detached.
	 */
	private View.OnTouchListener mOnTouchListener;
	private LoginManager mLoginManager;
	private View rootView;

	/**
	 * LoginDialog 입니다(deprecated)
	 * @return 새로 생성된 LoginDialog의 객체 참조 반환
	 */
	public static LoginDialog newInstance(LoginManager loginManager) {
		LoginDialog f = new LoginDialog();
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		mDialog = dialog;
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 배경색 칠하기
		lp.dimAmount = 0.5f; // 배경색 어둡기 설정
		
		// Writes the changed dim flag and amount back so the window applies them.
		window.setAttributes(lp);

		window.setWindowAnimations(R.anim.fade_in);
		window.setBackgroundDrawableResource(R.drawable.dialog_background);

		return dialog;
	}

	/**
	 * Returns null when the host is not a BaseActivity; init and the login methods call into it
	 * directly, so the host must be one.
	 */
	private BaseActivity getBaseActivity() {
		return (getActivity() instanceof BaseActivity) ? (BaseActivity) getActivity() : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme and drops only the frame.
		this.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.popup_login, container, false);
		init();
		return rootView;
	}

	private void init() {
		// This manager supplies the saved id and the auto-login flag below and later performs the
		// request.
		mLoginManager = getBaseActivity().getLoginManager();
		// Clicks on the panel also reach onClick, which acts only on login_btn.
		rootView.findViewById(R.id.dialog_layout).setOnClickListener(this);
		rootView.findViewById(R.id.login_btn).setOnClickListener(this); // 로그인 버튼

		idEdit = (EditText) rootView.findViewById(R.id.id_edit);
		idEdit.setPrivateImeOptions("defaultInputmode=english;");
		idEdit.setText(mLoginManager.getUserId());
		
		pwEdit = (EditText) rootView.findViewById(R.id.pw_edit);
		pwEdit.setOnEditorActionListener(this);
		
		autoLoginToggle = (Switch) rootView.findViewById(R.id.auto_login_toggle);
		autoLoginToggle.setChecked(mLoginManager.isAutoLogin());

		// Taps outside the panel close the dialog; returning false lets the touch continue to its
		// normal handling.
		mOnTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (checkInContainer(event)) {
					dismiss();
				}
				return false;
			}
		};

		Window window = mDialog.getWindow();
		window.getDecorView().setOnTouchListener(mOnTouchListener);

		idEdit.requestFocus();
		// Shows the keyboard together with the focus placed on the id field.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}


	/**
	 * 로그인을 시도합니다.
	 */
	private void startLogin() {

		String userID = idEdit.getText().toString();
		String userPW = pwEdit.getText().toString();

		// An empty id is reported before the password is checked; each empty case shows its hint
		// through the activity's fail dialog and sends no request.
		if (userID != null && !userID.equals("")) {

			if (userPW != null && !userPW.equals("")) {

				// Closes a progress dialog left from an earlier attempt so only one is shown.
				if (progress != null) {
					progress.dismiss();
				}

				progress = KProgressDialog.show(getBaseActivity(),
						getResources().getString(R.string.login_title),
						getString(R.string.logining), getFragmentManager(),
						LoginDialog.TAG);
				// Blocks back and outside cancel until onLoginFailed turns it back on or success
				// dismisses the dialog.
				setCancelable(false);

				String appVersion = Utils.getVersionName(getBaseActivity());
				String appId = getBaseActivity().getPackageName();

				// LoginManager saves the auto-login flag, calls onBeforeLogin, and starts a task
				// only if none is already running.
				mLoginManager.loginAsync(autoLoginToggle.isChecked(),
						userID, userPW, appVersion, appId, this);

				Window window = mDialog.getWindow();
				// Removes the outside-tap listener so the dialog cannot be closed while the
				// request runs.
				window.getDecorView().setOnTouchListener(null);
			} else {
				getBaseActivity().showFailDialog(getString(R.string.login_pw_hint), TAG);
			}

		} else {
			getBaseActivity().showFailDialog(getString(R.string.login_id_hint), TAG);
		}

	}

	/**
	 * True only for an ACTION_DOWN outside the dialog_layout rectangle: with the panel at
	 * (100,300)-(980,900), a down at (50,400) gives true and a down at (500,500) gives false.
	 */
	private boolean checkInContainer(MotionEvent event) {
		boolean res = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			final float x = event.getX();
			final float y = event.getY();
			Rect r = new Rect();

			// With no view yet or any more, the result stays false.
			if(getView() != null) {
				getView().findViewById(R.id.dialog_layout).getGlobalVisibleRect(r);			
				if (!r.contains((int) x, (int) y)) {
					res = true;
				}
			}
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			startLogin();
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onBeforeLogin() {
		// Hides the keyboard from both fields' windows before the request goes out.
		InputMethodManager inputManager = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(idEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		inputManager.hideSoftInputFromWindow(pwEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onLoginSuccess(UserInfo userInfo) {
		dismiss();
		if (progress != null)
			progress.dismiss();
		Toast.makeText(getBaseActivity(), getString(R.string.login_success),Toast.LENGTH_SHORT).show();
		if(mOnLoginFinishListener != null) {
			mOnLoginFinishListener.onSuccess();
		}
	}

	@Override
	public void onLoginFailed(int resultCode, String resultMsg) {

		if (progress != null) {
			progress.dismiss();
		}

		// Reverses startLogin's lock so the user can retry or close the dialog.
		setCancelable(true);

		Window window = mDialog.getWindow();
		window.getDecorView().setOnTouchListener(mOnTouchListener);

		// LoginManager parses the server's result string into this code, so "202" arrives as 202
		// and shows login_fail_0; any other code, including -1 when parsing fails, shows
		// login_fail_1.
		switch (resultCode) {
		case 202:
			getBaseActivity().showFailDialog(getString(R.string.login_fail_0),"loginFail");
			break;

		default:
			getBaseActivity().showFailDialog(getString(R.string.login_fail_1), "loginFail");
			break;
		}
		
		if(mOnLoginFinishListener != null) {
			mOnLoginFinishListener.onFail();
		}
	}

	public interface OnLoginFinishListener {
		public void onSuccess();
		public void onFail();
	}
	
	public void setOnLoginFinishListener(OnLoginFinishListener listener) {
		mOnLoginFinishListener = listener;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either the IME done action or an enter key starts the login; returning false keeps the
		// default editor handling.
		if(actionId == EditorInfo.IME_ACTION_DONE ||  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			startLogin();
		}
		return false;
	}
}
