/*
 * List adapter with drag-and-drop hooks: start a drag, move between positions, drop, delete.
 */
package kr.co.branetor.kplayer.view;

import android.widget.Adapter;
import android.widget.ListAdapter;

public interface DragAndDropAdapter extends Adapter, ListAdapter {
	void startDrag(final int position);
	void drag(final int from, final int to);
	void drop(final int index);
	void delete(final int position);
}
