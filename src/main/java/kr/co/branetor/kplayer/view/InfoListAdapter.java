package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter whose rows are Items: each row builds its own view, and its view type is its
 * RowType.
 */
public class InfoListAdapter extends ArrayAdapter<Item> {

	public enum RowType {
		LIST_ITEM
	}

	private LayoutInflater inflater;

	public InfoListAdapter(Context context, int resource, List<Item> items) {
		super(context, resource, items);
		inflater = LayoutInflater.from(context);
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
		return getItem(position).getView(inflater, convertView, position);
	}
}
