/*
 * Shows a dimmed, frameless dialog that lists strings and reports the tapped string to a listener.
 * The caller sets the title, the list, and the listener with its id before the dialog is shown.
 * onCreateView then inflates the layout and builds one row per string, and each row reads its text
 * from the shared data list by position. Tapping a row passes the id and the string to the
 * listener, then dismisses. The list is saved into the instance state bundle and restored in
 * onCreate, but the title and listener are not saved.
 */
package kr.co.branetor.kplayer.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.tab.R;

public class InfoSelectDialog extends DialogFragment implements View.OnClickListener {

    public String TAG = getClass().getName();

    private View v;
    private Dialog mDialog;

    private ListView listView;
    private String title;
    private List<String> data;

	/**
	 * Optional receiver of the chosen string; when it is null, a tap only dismisses the dialog.
	 */
	InfoSelectListener infoSelectListener;

	/**
	 * Handed back unchanged with each selection, so one listener can tell which dialog answered.
	 */
	int infoSelectListener_id;



    public InfoSelectDialog() {
        super();
    }

    public static InfoSelectDialog newInstance() {
        InfoSelectDialog infoTermsDialog = new InfoSelectDialog();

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
        // The animation and background are applied to the window of the dialog that super just
        // created, so they take effect before it is shown.
        w.setWindowAnimations(R.anim.fade_in);
        w.setBackgroundDrawableResource(R.drawable.dialog_background);

        return d;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //DialogFragment를 Dialog답게 해주는 핵심코드
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);

        // Restores the list after recreation; the null check keeps a list already passed to
        // setData before onCreate from being replaced.
        if (savedInstanceState != null && data == null) {
            data = savedInstanceState.getStringArrayList("data");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (data != null) {
            // Copied into an ArrayList because putStringArrayList takes an ArrayList, while data
            // may be any List.
            outState.putStringArrayList("data", new ArrayList<String>(data));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.popup_personal_info_03, container, false);
        // init looks up every child through v, so v must be assigned first.
        init();

        return v;
    }

    private void init() {
        v.findViewById(R.id.btnX).setOnClickListener(this);

        listView = (ListView)v.findViewById(R.id.listView);

        ((TextView)v.findViewById(R.id.title)).setText(title);
        setupList();
    }

    private void setupList() {
        // The items hold no text: ListItem.getView looks up data by position, so the item count
        // has to equal data.size().
        List<Item> items = new ArrayList<Item>();

        for (int i = 0; i < data.size(); i++) {
            items.add(new ListItem());
        }

        listView.setAdapter(new InfoListAdapter(getActivity(), R.id.listView, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,	long id) {
                Object o = data.get(pos);
		        System.out.println("onItemClick, pos = " + pos + "," + data.get(pos));
           
				if (infoSelectListener != null) {
					// Passes the id given with the listener and the chosen string; the dialog
					// closes afterwards either way.
					infoSelectListener.setInfoSelected(infoSelectListener_id, data.get(pos));					
				}

                dismiss();
            }

        });
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setData(final List<String> data) {
        this.data = data;
    }


	public void setInfoSelectListener(InfoSelectListener l, int id) {
		infoSelectListener = l;
		infoSelectListener_id = id;
	}

	@Override
    public void onClick(View v) {
        // Every click dismisses, whether it comes from btnX or any other view.
        switch (v.getId()) {
        case R.id.btnX :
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

    /**
     * Row type used for every row: it returns the LIST_ITEM type index and fills the description
     * from data at the row's position.
     */
    class ListItem implements Item {

        @Override
        public int getViewType() {
            return InfoListAdapter.RowType.LIST_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView, final int position) {

            // Both branches set the text, so a recycled row shows the string for its new position;
            // only a fresh inflate hides the icon, because a row inflated here earlier already has
            // it hidden.
            if (convertView == null) {
            	Log.d("convertView is null", "position=" + position);
                convertView = inflater.inflate(R.layout.drop_down_list_item, null);
                convertView.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
                final TextView text = (TextView)convertView.findViewById(R.id.description);
                text.setText(data.get(position));
            }
            else  {
            	Log.d("convertView is not null", "position=" + position);
                final TextView text = (TextView)convertView.findViewById(R.id.description);
                text.setText(data.get(position));
            }

            return convertView;
        }

    }
}
