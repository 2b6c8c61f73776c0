/*
 * Base list adapter that can show a single placeholder row in place of an empty list. Subclasses
 * report their size through setItemCount and build rows in the four-argument getView; the final
 * getView sends each position either there or to one cached empty view. The placeholder appears
 * only after showEmptyView(true) and while the count is zero or less. The drag-and-drop callbacks
 * do nothing here and are meant to be overridden.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import kr.co.branetor.kplayer.view.DragAndDropAdapter;

public abstract class DefaultBaseAdapter<Item> extends BaseAdapter implements
		DragAndDropAdapter{
	
	public static final int TYPE_EMPTY = 0;
	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, which is why there are exactly two types.
	 */
	public static final int TYPE_DEFAULT = TYPE_EMPTY + 1;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private String mEmptyText;
	/**
	 * Not derived from any data; subclasses must keep it current, or getCount reports a stale
	 * size.
	 */
	private int itemCount;
	private boolean visibleEmptyView;
	
	private View emptyView;

	public DefaultBaseAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Starts hidden, so a zero count shows an empty list rather than the placeholder.
		showEmptyView(false);
	}

	public Context getContext() {
		return mContext;
	}
	
	public LayoutInflater getLayoutInflater() {
		return mInflater;
	}
	
	public int getItemCount() {
		return itemCount;
	}
	
	public void setItemCount(int count) {
		this.itemCount = count;
	}
	
	public void setEmptyText(String text) {
		mEmptyText = text;
	}
	
	public void setEmptyText(int textId) {
		setEmptyText(mContext.getString(textId));
	}
	
	public void showEmptyView(boolean visible) {
		visibleEmptyView = visible;
	}
	
	@Override
	public boolean isEmpty() {
		return visibleEmptyView && (itemCount <= 0);
	}
	
	@Override
	public int getCount() {
		// With the empty view enabled and itemCount 0 the list gets one TYPE_EMPTY row; with
		// itemCount 3 it gets three TYPE_DEFAULT rows.
		return isEmpty() ? 1 : itemCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isEmpty() ? TYPE_EMPTY : TYPE_DEFAULT;
	}

	public View getEmptyView(ViewGroup parent ,int textId) {
		return getEmptyView(parent, mContext.getString(textId));
	}
	
	public View getEmptyView(ViewGroup parent ,String text) {
		// The placeholder is inflated once and reused on every call; a null text keeps whatever
		// text it last showed.
		if(emptyView == null)
			emptyView = mInflater.inflate(R.layout.list_empty_item, parent, false);

		if(text != null)
			((TextView) emptyView.findViewById(R.id.empty_text)).setText(text);
		
		return emptyView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// The empty row never reaches the subclass, so the abstract getView sees only real items,
		// always with TYPE_DEFAULT.
		return getItemViewType(position) == TYPE_EMPTY ? getEmptyView(parent, mEmptyText) : getView(position, convertView, parent, getItemViewType(position));
	}

	public abstract View getView(int position, View convertView,
			ViewGroup parent, int viewType);

	/*****************************************************************/
	// DragAndDropAdapter
	/*****************************************************************/

	@Override
	public void startDrag(int position) {

	}

	@Override
	public void drag(int lastPosition, int nextPosition) {

	}

	@Override
	public void drop(int position) {

	}

	@Override
	public void delete(int position) {
		
	}
}
