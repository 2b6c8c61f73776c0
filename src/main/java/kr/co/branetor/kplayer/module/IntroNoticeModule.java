/*
 * Shows a queue of notice messages one at a time, each as a dialog that cannot be cancelled by the
 * back key. checkNotice takes the head of the list and shows it. Each button's click handler then
 * closes the activity, reports a URL to the listener, or calls checkNotice again for the next
 * message. Once the list is empty, checkNotice tells the listener that the notice check is
 * finished.
 */
package kr.co.branetor.kplayer.module;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.List;

import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.NoticeButton;
import kr.co.branetor.kplayer.dto.NoticeMessage;
import kr.co.branetor.kplayer.tab.R;

public class IntroNoticeModule {
	/**
	 * The list passed in is consumed in place by remove(0), so it must be a modifiable list; the
	 * caller's copy shrinks as notices are shown.
	 */
	List<? extends NoticeMessage> mMsgs;
	Activity activity;
	OnNoticeActionListener mListener;
	KAlertDialog mNoticeDialog;
	
	public IntroNoticeModule(List<? extends NoticeMessage> mNotice,Activity activity,OnNoticeActionListener l) {
		mMsgs =mNotice;
		this.activity = activity;
		mListener =l;
	}
	
	public boolean isDialogVisible() {
		if(mNoticeDialog != null && mNoticeDialog.isShowing()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Each call shows at most one notice; when none remain, onNoticeCheckFinish fires instead.
	 */
	public synchronized void checkNotice() {
		if(mMsgs.size() >0) {
			NoticeMessage msg = mMsgs.remove(0);
			showNotice(msg);
		}else {
			if(mListener != null) {
				mListener.onNoticeCheckFinish();
			}
		}
		
	}
	
	
	private synchronized void showNotice(NoticeMessage msg){
		KAlertDialog.Builder alert = new KAlertDialog.Builder(activity);
		alert.setTitle(msg.getTitle());
		alert.setMessage(msg.getMessage());
		alert.setCancelable(false);
		mNoticeDialog = alert.create();
		
		int btnSize = msg.getButtons().size();
		// At most three buttons are shown; with five buttons, only the first three get slots and
		// the rest are ignored.
		if(btnSize> 3) {
			btnSize = 3;
		}
		int btnIndex;
		for(int i=0; i<btnSize; i++){
			NoticeButton btn = msg.getButtons().get(i);
			// Button order maps to slots: index 0 is negButton, 1 is neuButton and 2 is posButton.
			btnIndex = R.id.negButton;
			if(i==0) {
				btnIndex = R.id.negButton;
			}else if(i==1) {
				btnIndex = R.id.neuButton;
			}else if(i==2) {
				btnIndex = R.id.posButton;
			}
			mNoticeDialog.setButton(btnIndex, btn.getText(), new NoticeDialogClickListener(msg,btn));
		}
		
		mNoticeDialog.show();
	}
	
	class NoticeDialogClickListener implements DialogInterface.OnClickListener{

		NoticeButton btn;
		NoticeMessage msg;
		NoticeDialogClickListener(NoticeMessage msg,NoticeButton btn){
			this.btn = btn;
			this.msg = msg;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A button with a non-empty URL goes to the listener and does not call checkNotice, so
			// the next notice is not shown from here.
			if(btn.getUrl() != null && btn.getUrl().length() > 0){
				if(mListener != null){
					mListener.onUrlRequest(msg, btn);
				}
				
				if(btn.isForceExit()){
					activity.finish();
				}
				
			}else{
				
				if(btn.isForceExit()){
					activity.finish();
				}else{
					checkNotice();
				}
				
			}
			
			dialog.dismiss();
			
		}
	}
	
	public void setOnNoticeActionListener(OnNoticeActionListener listener){
		mListener = listener;
	}
	
    public interface OnNoticeActionListener{
    	void onNoticeCheckFinish();
		void onUrlRequest(NoticeMessage msg,NoticeButton btn);
	}


}
