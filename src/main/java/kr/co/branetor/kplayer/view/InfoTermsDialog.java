/*
 * Shows a dimmed, frameless dialog from a fixed layout whose confirm and close buttons both just
 * dismiss it. onCreate sets the frameless style, onCreateDialog dims and animates the window, and
 * onCreateView inflates the layout and wires the two buttons to onClick. No data goes in or comes
 * out; the dialog only shows its layout until it is closed.
 */
package kr.co.branetor.kplayer.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.branetor.kplayer.tab.R;

/**
 * 약관 보기 윈도우
 *
 */
public class InfoTermsDialog extends DialogFragment implements View.OnClickListener {

    public String TAG = getClass().getName();
    
    private View v;
    private Dialog mDialog;

    private Button btnConfirm;
    private CheckBox chkBox;
    private boolean isChecked;
    private Button btnAdr;
    private TextView textAdr;

    private Button btnJob;
    private TextView textJab;

    public static String jobVal;
    public static String addrVal;
    public static String ageVal;

    private View.OnClickListener clickListener;

    public InfoTermsDialog() {
        super();
    }

    public static InfoTermsDialog newInstance() {
        InfoTermsDialog infoTermsDialog = new InfoTermsDialog();

        return infoTermsDialog;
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
        // The animation and background go on the window of the dialog super just built, before it
        // is shown.
        w.setBackgroundDrawableResource(R.drawable.dialog_background);

        return d;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

      //DialogFragment를 Dialog답게 해주는 핵심코드
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.popup_personal_info_02, container, false);
		// init finds the buttons through v, so v is assigned first.
		init();

		return v;
    }

    private void init() {
    	// Both buttons are routed to this fragment's onClick.
    	v.findViewById(R.id.btnConfirm).setOnClickListener(this);
        v.findViewById(R.id.btnX).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnX :
        // btnX and btnConfirm share one case, and every other id falls to default, so any click
        // dismisses.
        case R.id.btnConfirm :
            dismiss();
		break;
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
