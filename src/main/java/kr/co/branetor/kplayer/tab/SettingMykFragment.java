/*
 * Lists the "my K" menu entries in their stored order in a drag-and-drop list, and each row's
 * checked state shows whether that menu is enabled. menus maps list positions to menu indexes,
 * menuText maps indexes to labels, and uses is indexed by menu index. A click toggles one flag
 * through the settings, and a drag reorders menus. Each change is then read back from the settings
 * so the list matches what was stored.
 */
package kr.co.branetor.kplayer.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;

public class SettingMykFragment extends MainFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = "setting_myk";
	
	View v;
	/**
	 * Position to menu index; for example, [2,0,1] puts menu 2 in the first row.
	 */
	ArrayList<Integer> menus;
	String[] menuText;
	DragAndDropListView mListView;
	/**
	 * Indexed by menu index, not list position; the row at position i shows uses[menus.get(i)].
	 */
	boolean uses[];

	public SettingMykFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.setting_myk, container, false);
		
		initView();
		init();
		
		return v;
	}

	private void initView() {
		mListView = (DragAndDropListView) v.findViewById(R.id.myk_menu_list);
	}

	private void init() {
		try {
			mListView.paddingForButton = true;
			mListView.setEditModeFlag(1);
			
			menus = new ArrayList<Integer>();
			int[] tmp = getSetting().getMyKMenusOrders();
			
			for(int i : tmp) {
				menus.add(i);
			}
			
			menuText = getResources().getStringArray(R.array.myKMenus);
			
			mListView.setAdapter(new MyKAdapter());
			mListView.setOnItemClickListener(this);

			uses = getSetting().getMyKMenuUse();

			for (int i = 0; i < uses.length; i++) {
				mListView.setItemChecked(i, uses[menus.get(i)]);
			}
		} catch(NotAttachedException e) {
			BaseLog.e(e);
		}
	}
	
	@Override
	public void onResume() {
    	super.onResume();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The new flag is written to the settings first and then re-read, and every row's
			// check is reapplied from the stored values.
			boolean oldValue = uses[menus.get(position)];
			getSetting().setMyKMenuUse(menus.get(position), !oldValue);
			
			uses[menus.get(position)] = !oldValue;
			
			uses = getSetting().getMyKMenuUse();
			
			for (int i = 0; i < uses.length; i++) {
				mListView.setItemChecked(i, uses[menus.get(i)]);
			}
		} catch(Exception e) {
			BaseLog.e(e);
		}
	}
	
	class MyKAdapter extends BaseAdapter implements DragAndDropAdapter {
		/**
		 * -1 means no drag is in progress; otherwise it is the position whose row is hidden.
		 */
		int dragingItem = -1;
		
		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public String getItem(int position) {
			return menuText[menus.get(position)];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if(convertView == null) {
					convertView = LayoutInflater.from(getBaseActivity()).inflate(R.layout.setting_myk_item, parent, false);
				}
				
				TextView tv = (TextView)convertView.findViewById(R.id.myk_menu_title);
				tv.setText(getItem(position));
				
				// Recycled views are reset to VISIBLE so only the dragged row stays hidden.
				if (dragingItem >= 0 && position == dragingItem) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
			} catch (NotAttachedException e) {
				BaseLog.e(e);
			}
			return convertView;
		}

		@Override
		public void startDrag(int position) {
			dragingItem = position;
			notifyDataSetChanged();
		}

		@Override
		public void drag(int lastPosition, int nextPosition) {
			try {
				// Checked states are swapped before menus changes so each mark follows its menu.
				// With menus [0,1,2], last 1 and next 2, position 1 takes uses[2], position 2
				// takes uses[1], and menus becomes [0,2,1].
				mListView.setItemChecked(lastPosition, uses[menus.get(nextPosition)]);
				mListView.setItemChecked(nextPosition, uses[menus.get(lastPosition)]);
				
				dragingItem = nextPosition;
				
				Integer item = menus.remove(lastPosition);
				menus.add(nextPosition, item);
				Integer[] array = new Integer[5];
				menus.toArray(array);
				
				// The order is saved and then read back, so menus holds exactly what the settings
				// stored.
				getSetting().setMyKMenusOrders(array);
				int[] tmp = getSetting().getMyKMenusOrders();
				menus.clear();
				for(int i : tmp) {
					menus.add(i);
				}
				
				notifyDataSetChanged();
			} catch(Exception e) {
				BaseLog.e(e);
			}
		}

		@Override
		public void drop(int position) {
			// Clearing the drag index makes every row visible again.
			dragingItem = -1;
			notifyDataSetChanged();
		}

		@Override
		public void delete(int position) {
		}
	}
}
