/*
 * Backs an Android list adapter with a JSONArray: subclasses build rows with the shared inflater,
 * while the replace, clear and append methods change the items array and call notifyDataSetChanged
 * so attached lists redraw. Count and item both read that one array, and an item's id is simply
 * its position.
 */
package kr.co.branetor.parser.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import kr.co.branetor.comm.BaseLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONArrayAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected JSONArray items = new JSONArray() ;
	
	public JSONArrayAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the array and notifies only when the new one is not equal to the current one, so
	 * passing the same array again causes no redraw.
	 */
	public void setJSONArray(JSONArray jsonArr) {
		if(!items.equals(jsonArr)) {
			items = jsonArr;
			notifyDataSetChanged() ;
		}
	}
	
	public void removeAllJSONArray() {
		items = null ;
		items = new JSONArray();
		notifyDataSetChanged() ;
	}
	
	/**
	 * Each element goes through additem, which notifies once per element; one more notification
	 * follows the loop, so even an empty array notifies once.
	 */
	public void addJSONArray(JSONArray jsonArr) {
		try {
			for(int i=0; i < jsonArr.length(); i++) {
				additem(jsonArr.get(i)) ;
			}
		} catch (JSONException e) {
			BaseLog.e(e) ;
		}
		
		notifyDataSetChanged() ;
	} ;
	
	public void additem(Object item) {
		items.put(item) ;
		notifyDataSetChanged();
	}

	public JSONArray getJSONArray() {
		return items ;
	}
	
	@Override
	public int getCount() {
		return items.length() ;
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject yields null for an out-of-range position or for an element that is not a
		// JSON object.
		return (JSONObject)items.optJSONObject(position) ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
