/*
 * Row contract: a view-type index plus a view built for one position.
 */
package kr.co.branetor.kplayer.view;

import android.view.LayoutInflater;
import android.view.View;

interface Item {
    public int getViewType();

    public View getView(LayoutInflater inflater, View convertView, int position);
}
