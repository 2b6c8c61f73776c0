/*
 * Contract for one list row that reports its view type and builds or reuses its view.
 */
package kr.co.branetor.kplayer.hotclip;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
	int getViewType();

	View getView(LayoutInflater inflater, View convertView, int position);
}
