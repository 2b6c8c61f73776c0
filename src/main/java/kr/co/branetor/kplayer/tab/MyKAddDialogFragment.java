/*
 * Shows a frameless, animated dialog with four buttons. Three buttons report an add choice
 * (favorite, subscription or playlist) to an optional OnAddListener and then close the dialog. The
 * cancel button only closes it.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import kr.co.branetor.kplayer.R;

public class MyKAddDialogFragment extends DialogFragment implements View.OnClickListener{
	private Dialog mDialog;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		mDialog = d;
		// This runs when the dialog is built, after onCreate has already applied the no-frame
		// style, so only the window background needs to be replaced here.
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_no_padding);
		return d;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set before the dialog is created, which is why this call is in
		// onCreate rather than in onCreateDialog.
		setStyle(STYLE_NO_FRAME, R.style.AppTheme);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_k_add_dialog, container, false);
		v.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.float_in));
		v.findViewById(R.id.myKAddFavorite).setOnClickListener(this);
		v.findViewById(R.id.myKAddSubscri).setOnClickListener(this);
		v.findViewById(R.id.myKAddPlayList).setOnClickListener(this);
		v.findViewById(R.id.myKAddCancel).setOnClickListener(this);
		return v;
	}
	
	@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myKAddFavorite:
				addFavorite();
				break;
			case R.id.myKAddSubscri:
				addSubscri();
				break;
			case R.id.myKAddPlayList:
				addPlaylist();
				break;
			case R.id.myKAddCancel:
				dismiss();
				break;
			default:
				break;
			}
		}
		
	/**
	 * This stays null until setOnAddListener is called. It is not saved in any bundle, so a
	 * recreated fragment has no listener until the host sets it again.
	 */
	OnAddListener listener;
	public void setOnAddListener(OnAddListener addListener) {
		this.listener = addListener;
	}
	
	/**
	 * Each add helper notifies the listener first and then dismisses, so the callback runs while
	 * the dialog is still showing. If no listener is set, the button only closes the dialog.
	 */
	private void addPlaylist() {
		if(listener!=null) listener.onAddPlaylist();
		dismiss();
	}

	private void addSubscri() {
		if(listener!=null) listener.onAddSubscri();
		dismiss();
	}

	private void addFavorite() {
		if(listener!=null) listener.onAddFavorite();
		dismiss();
	}
	
	public interface OnAddListener{
		public void onAddPlaylist();
		public void onAddSubscri();
		public void onAddFavorite();
	}

}
