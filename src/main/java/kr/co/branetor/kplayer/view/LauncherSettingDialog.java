/*
 * Dialog that turns a floating-launcher setting on or off with a switch and applies the choice on
 * OK. onCreateView loads the stored launcher flag into the switch. OK saves the switch state, then
 * starts or stops FloatingLauncherService to match. Every click, OK included, ends in dismiss. A
 * touch listener on the window's decor view also dismisses on any press outside dialog_layout; it
 * reads mDialog, so it relies on onCreateDialog having run before onCreateView.
 */
package kr.co.branetor.kplayer.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import kr.co.branetor.kplayer.launcher.FloatingLauncherService;
import kr.co.branetor.kplayer.tab.BaseActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;

public class LauncherSettingDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "LauncherSettingDialog";
    
    private View v;
    private Dialog mDialog;

    private Switch aSwitch;
    /**
     * Holds the stored launcher flag read at view creation; it is used only for the switch's
     * starting state.
     */
    private boolean isChecked;

    private View.OnTouchListener mOnTouchListener;


    public static LauncherSettingDialog newInstance() {
        LauncherSettingDialog launcherSettingDialog = new LauncherSettingDialog();

        return launcherSettingDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog d = super.onCreateDialog(savedInstanceState);

        mDialog = d;

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams params = w.getAttributes();
        //폰을 립할때 배경화면을 흐리게 할것인지 설정할 수 있다.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        //흐리게의 정도이다.
        params.dimAmount = 0.50f;
        w.setAttributes(params);
        w.setWindowAnimations(R.anim.fade_in);
        w.setBackgroundDrawableResource(R.drawable.dialog_background);

        return d;
    }

    /**
     * Returns null when the host activity is not a BaseActivity.
     */
    private BaseActivity getBaseActivity() {
        if(getActivity() instanceof BaseActivity) {
            return (BaseActivity)getActivity();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      //DialogFragment를 Dialog답게 해주는 핵심코드
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.popup_launcher_setting, container, false);
		// Read each time the view is created, from the app's settings.
		isChecked = MainApp.app.getSetting().getLauncherUse();
		init();

		return v;
    }

    private void init() {
        // dialog_layout, OK and cancel all go to onClick, so a tap on dialog_layout itself also
        // dismisses.
        v.findViewById(R.id.dialog_layout).setOnClickListener(this);
        v.findViewById(R.id.launch_ok_button).setOnClickListener(this);
        v.findViewById(R.id.launch_cancel_button).setOnClickListener(this);
        
        
        aSwitch = ((Switch) v.findViewById(R.id.auto_login_toggle));
        aSwitch.setChecked(isChecked);
        // Dismiss when the touch lands outside the dialog layout
        mOnTouchListener = new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // checkInContainer returns true for a press outside dialog_layout; returning false
                // leaves the event to other handlers.
                if(checkInContainer(event)) {
                    dismiss();
                }
                return false;
            }
        };
        // mDialog comes from onCreateDialog, which has already run by the time the view is
        // created.
        Window w = mDialog.getWindow();
        View decorView = w.getDecorView();
        decorView.setOnTouchListener(mOnTouchListener);
        
    }
    
    private boolean checkInContainer(MotionEvent event) {
        boolean result = false;
        // Only ACTION_DOWN counts, so moves and releases never dismiss.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            float eventX= event.getX();
            float eventY= event.getY();
            Rect drawingRect = new Rect();
            // With no view yet, or none left, the result stays false.
            if(getView() != null) {
                getView().findViewById(R.id.dialog_layout).getGlobalVisibleRect(drawingRect);
                // Outside the rect gives true; for example, a press at (10,10) with the layout
                // spanning (50,200)-(650,900) returns true and dismisses.
                if(!drawingRect.contains((int)eventX, (int)eventY)) {
                    result = true;
                }
            }
            
        }
        return result;
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.launch_ok_button :
            // The flag is saved before the service is started or stopped, so the stored setting
            // matches the request.
            MainApp.app.getSetting().setLauncherUse(aSwitch.isChecked());
            if(aSwitch.isChecked()) {
                // The service is started with the action string "ACTION_ALARM_START".
                getBaseActivity().startService(new Intent(getBaseActivity(), FloatingLauncherService.class).setAction("ACTION_ALARM_START"));
            } else {
                FloatingLauncherService.stopLauncher(getBaseActivity(), FloatingLauncherService.class);
            }
		// The OK case has no break, so it falls through here and dismisses too; cancel and
		// dialog_layout reach this point directly.
		default:
			dismiss();
		break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
