package kr.co.branetor.kplayer.hotclip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter of the hot clip lists. Each row is an Item (a theme header or a grid of clips) that
 * builds its own view; its view type is the ordinal of its RowType, so a recycled view only comes
 * back to a row of the same type.
 */
public class HotClipListViewAdapterImpl extends ArrayAdapter<Item> {

	public enum RowType {
		LIST_ITEM, HEADER_ITEM
	}

	private LayoutInflater mInflater;

	public HotClipListViewAdapterImpl(Context context, int resource) {
		super(context, resource);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getViewTypeCount() {
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView(mInflater, convertView, position);
	}
}
