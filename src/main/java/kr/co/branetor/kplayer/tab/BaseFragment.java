/*
 * A fragment base whose getters reach the shared services through the host BaseActivity, throwing
 * NotAttachedException when no activity is attached. onViewCreated connects an optional in-layout
 * multiButton to the activity's hidden multi-window action bar button. It shows that button and
 * multiLine only when multi-window is supported and not already active. setMultiButtonVisibility
 * records a visibility that setOrientation applies again when it recalculates.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.db.DBManager;
import kr.co.branetor.kplayer.net.BaseHttpParser;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.LoginDialog;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sns.SNSManager;

public class BaseFragment extends Fragment {
	
	View multiButton;
	View multiLine;
	public static class NotAttachedException extends Exception {
		private static final long serialVersionUID = 3486142457372862185L;

		public NotAttachedException() {
			super("you can call this method when fragment is attached");
		}
	}

	/**
	 * Returns true whenever it returns at all; with no activity it throws instead of returning
	 * false.
	 */
	public boolean runOnUiThread(Runnable action) throws NotAttachedException {
		getBaseActivity().runOnUiThread(action);
		return true;
	}

	public MainApp getMainApplication() throws NotAttachedException {
		return getBaseActivity().getMainApplication();
	}

	public BaseActivity getBaseActivity() throws NotAttachedException {
		if (getActivity() == null) {
			throw new NotAttachedException();
		}
		// The cast assumes the host extends BaseActivity; any other activity causes a
		// ClassCastException here.
		return (BaseActivity) getActivity();
	}

	public BaseHttpParser getParser() throws NotAttachedException {
		return getBaseActivity().getParser();
	}

	public DBManager getDB() throws NotAttachedException {
		return getBaseActivity().getDB();
	}

	public Setting getSetting() throws NotAttachedException {
		return getBaseActivity().getSetting();
	}

	public LoginManager getLoginManager() throws NotAttachedException {
		return getBaseActivity().getLoginManager();
	}

	public DataGetter getDataGetter() throws NotAttachedException {
		return getBaseActivity().getDataGetter();
	}

	public SNSManager getSNSManager() throws NotAttachedException {
		return getBaseActivity().getSNSManager();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Both views are optional; a layout without these ids leaves them null, and every later
		// use checks for null.
		multiButton = view.findViewById(R.id.multiButton);
		if (multiButton != null)
			multiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						View button = getBaseActivity().getMultiWindowButton();
						if (button != null) {
							// Forwards the tap to the multi-window button found in the hidden
							// action bar, so the in-layout button stands in for it.
							button.performClick();
						}
					} catch (Exception e) {
					}
				}
			});
		multiLine = view.findViewById(R.id.multiLine);
		try {
			// The buttons are shown only when the activity is not already in multi-window and
			// isMultiWindowSupported is true; otherwise they are hidden.
			if (!isMultiWindow() && isMultiWindowSupport() ) {
				if (multiButton != null)
					multiButton.setVisibility(View.VISIBLE);
				if (multiLine != null)
					multiLine.setVisibility(View.VISIBLE);
			}else{
				if (multiButton != null)
					multiButton.setVisibility(View.GONE);
				if (multiLine != null)
					multiLine.setVisibility(View.GONE);
			}

		} catch (NotAttachedException e) {
			if (multiButton != null)
				multiButton.setVisibility(View.GONE);
			if (multiLine != null)
				multiLine.setVisibility(View.GONE);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	public void showLoginDialog(LoginDialog.OnLoginFinishListener l) throws NotAttachedException {
		getBaseActivity().showLoginDialog(l);
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (NullPointerException e) {
			BaseLog.e(e);
		}
	}

	/*
	 * Back Key Press 기본 구현
	 * Return false when not implemented.
	 */
	public boolean onBackPressed() {
		return false;
	}
	
	// true when the orientation is landscape
	protected boolean isLand(int orientation) {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Starts at 0, which equals View.VISIBLE, so setOrientation may show the buttons until GONE is
	 * recorded.
	 */
	private int visiblity;
	
	public void setMultiButtonVisibility(int visiblity){
		try {
			this.visiblity = visiblity;
			if (multiButton != null)
				multiButton.setVisibility(visiblity);
			if (multiLine != null)
				multiLine.setVisibility(visiblity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same rule as onViewCreated, plus one more condition: a recorded GONE keeps the
	 * buttons hidden. INVISIBLE does not block them, so they become VISIBLE again when the other
	 * conditions hold.
	 */
	public void setOrientation(int orientation) {
		try {

			if (!isMultiWindow() && isMultiWindowSupport() && this.visiblity!= View.GONE) {
				if (multiButton != null)
					multiButton.setVisibility(View.VISIBLE);
				if (multiLine != null)
					multiLine.setVisibility(View.VISIBLE);
			}else{
			
				if (multiButton != null)
					multiButton.setVisibility(View.GONE);
				if (multiLine != null)
					multiLine.setVisibility(View.GONE);
			}
		} catch (NotAttachedException e) {
			if (multiButton != null)
				multiButton.setVisibility(View.GONE);
			if (multiLine != null)
				multiLine.setVisibility(View.GONE);
		}
	}
	private boolean isMultiWindowSupport() throws NotAttachedException{
		return getBaseActivity().isMultiWindowSupported();
	}
	
	public boolean isMultiWindow() throws NotAttachedException {
		return getBaseActivity().isMultiWindow();
	}
	public void showLauncherSettingDialog() throws NotAttachedException {
		getBaseActivity().showLauncherSettingDialog();
	}
}
