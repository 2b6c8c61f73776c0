/*
 * Shows a list of string choices in a frameless dialog, highlights the entry equal to the current
 * selection, and reports the user's pick through OnSubtitlesListener before dismissing.
 * setCaptionItems must be called before the view is created, since init builds the adapter from
 * the stored list and selection. Cancelling reports a null choice with position -1.
 */
package kr.co.branetor.kplayer.tab;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class QualitySelectDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Dialog mDialog;

	private OnSubtitlesListener listener;

	private SubtitleAdapter adapter;


	private List<String> captionListItem;

	private String currentChannelItem;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog d = super.onCreateDialog(savedInstanceState);
		mDialog = d;
		// Replaces the window background on the Dialog that the superclass created.
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background_no_padding);
		return d;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The frameless style is set in onCreate, before the dialog is built.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_dialgo_subtitles, container, false);
		view.setAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.float_in));
		init(view);
		return view;
	}

	public void init(View view) {
		view.findViewById(R.id.cancel).setOnClickListener(this);

		// Uses whatever setCaptionItems stored; the adapter takes the list as given.
		adapter = new SubtitleAdapter(getActivity(), captionListItem ,
				currentChannelItem);

		ListView list = (ListView) view.findViewById(R.id.list);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}


	public void setCaptionItems(List<String> listItem ,
			String channelItem) {
		captionListItem = listItem;
		currentChannelItem = channelItem;
	}
	
	@Override
	public void onClick(View v) {
		if (listener!=null) {
			// The listener receives null and -1 to mark a cancel, which no list position can be.
			listener.selectSubtitles(null,-1);
		}
		this.dismiss();
	}

	public void setOnSubtitlesListener(OnSubtitlesListener l) {
		this.listener = l;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		if (listener != null) {
			// Passes the chosen string and its position, then closes the dialog whether or not a
			// listener is set.
			listener.selectSubtitles(adapter.getItem(position), position);
		}
		this.dismiss();
	}

	public interface OnSubtitlesListener {
		void selectSubtitles(String channel, int position);
	}

	class SubtitleAdapter extends ArrayAdapter<String> {

		/**
		 * Compared with equals against each item; a null selection highlights nothing.
		 */
		String selectedItem;

		public SubtitleAdapter(Context c, List<String> items, String item) {
			super(c, R.layout.subtitle_spinner_item, android.R.id.text1, items);
			selectedItem = item;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the base row and only adjusts the text colour and check icon, setting both in
			// each branch so a recycled row loses its old highlight.
			View v = super.getView(position, convertView, parent);
			String item = getItem(position);

			ImageView checkIcon = ((ImageView) v.findViewById(R.id.subtitles_check));
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			if (item != null && item.equals(selectedItem)) {
				tv.setTextColor(0xFF2196F3);
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				tv.setTextColor(0xFF535353);
				checkIcon.setVisibility(View.GONE);
			}

			return v;
		}
	}
}
