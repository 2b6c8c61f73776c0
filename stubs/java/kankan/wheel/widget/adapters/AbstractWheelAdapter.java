/*
 * Stand-in for the adapter base class of the "kankan wheel" picker library (outside code that no
 * registry serves), written for this app: only the members its callers use. A WheelView asks it
 * for the number of items and for the view of one item.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractWheelAdapter {

	/**
	 * Number of items on the wheel; indices run from 0 to getItemsCount() - 1.
	 */
	public abstract int getItemsCount();

	/**
	 * View of the item at index. convertView is the view this slot showed before (null the first
	 * time) and may be filled again and returned.
	 */
	public abstract View getItem(int index, View convertView, ViewGroup parent);
}
