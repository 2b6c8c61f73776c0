/*
 * Shows a small progress dialog with an optional title and a message on a lightly dimmed window.
 * The static show overloads all funnel into one eight-argument version, which creates the dialog,
 * stores title, message, cancelability and cancel listener, and shows it. That version logs any
 * exception rather than throwing it. Title and message are only held in fields until onCreate
 * inflates the layout and setContent copies them into its views, so they must be set before the
 * first show. The manager and tag parameters are passed along but not used for display.
 */
package kr.co.branetor.kplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;

public class KProgressDialog extends Dialog {

    public KProgressDialog(Context context) {
        super(new ContextWrapper(context), android.R.style.Theme_Translucent_NoTitleBar);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Dims the background to 20 percent and uses a bundled drawable as the window background.
        super.onCreate(savedInstanceState);
        
        final Window w = getWindow();
        final WindowManager.LayoutParams params = w.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.2f;
        w.setAttributes(params);
        w.setBackgroundDrawableResource(R.drawable.dialog_background);
        
        setContentView(R.layout.k_progress_dialog);
        
        setContent();
    }

    /**
     * Delegates with indeterminate false.
     */
    public static KProgressDialog show(Context context, CharSequence title,
            CharSequence message, FragmentManager manager, String tag) {
        return show(context, title, message, false, manager, tag);
    }

    /**
     * Delegates with indeterminate and cancelable both false and no cancel listener.
     */
    public static KProgressDialog show(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, FragmentManager manager, final String tag) {
        return show(context, title, message, false, false, null, manager, tag);
    }
    
    /**
     * Delegates with indeterminate false and no cancel listener.
     */
    public static KProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, FragmentManager manager, final String tag) {
        return show(context, title, message, false, cancelable, null, manager, tag);
    }
    
    public static KProgressDialog show(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, final DialogInterface.OnCancelListener cancelListener, 
            FragmentManager manager, final String tag) {

        // The dialog is returned even when setup or show throws, so callers may get one that is
        // not showing.
        KProgressDialog dialog = new KProgressDialog(context);
        try {
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.show(manager, tag);
        } catch (Exception e) {
            BaseLog.e(e);
        }
        return dialog;
    }
    
    public void show(FragmentManager manager, String tag) {
        show();
    }
    
    /**
     * Called from onCreate after the layout is set. A null title hides its view, while a null
     * message leaves the view as inflated.
     */
    public void setContent() {
        final TextView title = (TextView)findViewById(R.id.title);
        if(mTitle != null) title.setText(mTitle);
        else title.setVisibility(View.GONE);
        
        final TextView message = (TextView)findViewById(R.id.message);
        if(mMessage != null) message.setText(mMessage);
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Only stores the title; it reaches the screen when setContent runs, so a change after the
        // first show is not displayed.
        mTitle = title;
    }
    
    public void setMessage(CharSequence message) {
        mMessage = message;
    }
    
    /**
     * This override and dismiss below only delegate to Dialog.
     */
    @Override
    public boolean isShowing() {
        return super.isShowing();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }
    
    private CharSequence mTitle;
    private CharSequence mMessage;
}
