/*
 * Shows a picker of share targets and forwards the choice to a listener. A service button maps to
 * the name facebook, twitter or kakao_t and calls selectSNS; the link-copy button calls
 * selectLinkCopy; cancel only closes. Every click dismisses the dialog afterwards.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class SNSSelectDialogFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	private Dialog mDialog;
	private String snsName;
	private OnSNSListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mDialog = super.onCreateDialog(savedInstanceState);

		mDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.dialog_background_no_padding);

		return mDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the app theme without a title, unlike the feed dialog, which uses the default
		// theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sns_select_dialog, container, false);
		// The float-in animation is attached to the root view before it is returned, so it plays
		// when the dialog first lays out.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.float_in);
		rootView.setAnimation(anim);

		init();

		return rootView;
	}

	public void init(){
		rootView.findViewById(R.id.facebookBtn).setOnClickListener(this);
		rootView.findViewById(R.id.twitterBtn).setOnClickListener(this);
		rootView.findViewById(R.id.linkcopybtn).setOnClickListener(this);
		rootView.findViewById(R.id.kakaoBtn).setOnClickListener(this);
		rootView.findViewById(R.id.cancel).setOnClickListener(this);

		// Reset on every init; each of the three service buttons overwrites it before selectSNS is
		// called.
		snsName = "facebook";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.facebookBtn:
				snsName = "facebook";
				break;
			case R.id.twitterBtn:
				snsName = "twitter";
				break;
			case R.id.kakaoBtn:
				snsName = "kakao_t";
				break;
			default:
				break;
		}

		// setOnSNSListener must be called before any click other than cancel, because the listener
		// is used without a null check.
		if(v.getId() == R.id.linkcopybtn){
			listener.selectLinkCopy();
		} else if(v.getId() != R.id.cancel){
			listener.selectSNS(snsName);
		}
		// Runs for all five buttons, including cancel.
		dismiss();
	}

	public void setOnSNSListener(OnSNSListener listener){
		this.listener = listener;
	}

	public interface OnSNSListener{
		public void selectLinkCopy();
		public void selectSNS(String type);
	}
}
