/*
 * Base list adapter holding items in an ArrayList. Every mutator notifies observers so the list
 * redraws. Subclasses supply item views and the pull-to-refresh header and footer hooks.
 */
package kr.co.branetor.kplayer.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class PullToRefreshAdapter<E> extends BaseAdapter {
	public static final String EMPTY_TAG = "empty";

	public static final String NOT_EMPTY_TAG = "not empty";

	private Context mContext;

	private ArrayList<E> items;

	public PullToRefreshAdapter(Context context) {
		super();
		mContext = context;
		items = new ArrayList<E>();
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public abstract View getView(int pos, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public E getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID equals the position, so IDs shift when items are inserted or removed.
		return position;
	}

	public Context getContext() {
		return mContext;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void setItems(E[] list) {
		items.clear();
		Collections.addAll(items, list);
		notifyDataSetChanged();
	}

	/**
	 * Delegates to addLastItems so observers are notified once.
	 */
	public void setItems(List<E> list) {
		items.clear();
		addLastItems(list);
	}

	public void addItems(E[] list) {
		Collections.addAll(items, list);
		notifyDataSetChanged();
	}

	public void addLastItem(E item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Throws IndexOutOfBoundsException when the list is empty, because getItem(-1) is called.
	 */
	public E getLastItem() {
		return getItem(getCount()-1);
	}
	
	/**
	 * Snapshots the current items, replaces them with list, then appends the snapshot. Example:
	 * [c, d] plus [a, b] gives [a, b, c, d]. Observers are notified twice.
	 */
	public void addFirstItems(List<E> list) {
		List<E> tmpList = (List<E>) items.clone();
		setItems(list);
		items.addAll(tmpList);
		notifyDataSetChanged();
	}

	public void addLastItems(List<E> list) {
		items.addAll(list);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public abstract void headerRefresh(ViewGroup parent, View pullView);
	
	public abstract void headerRelease(ViewGroup parent, View pullView);
	
	public abstract View getFooterView(ViewGroup parent);
	
	public abstract void initHeader(ViewGroup parent, View pullView);
	
	public abstract View getHeaderView(ViewGroup parent);

}
