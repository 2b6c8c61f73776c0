/*
 * Shows the user's reserved program alarms in a pull-to-refresh list and lets the user delete
 * them, either one at a time by confirming a row's checkbox or as a batch through the activity.
 * The alarm list is restored from saved state or from the arguments under "alarm_list". When none
 * is found, the fragment starts a refresh that asks the application to update alarms, and the new
 * data arrives through onUpdateAlarmInfo. The edit toggle switches between normal mode and a
 * multiple-choice mode that shows each row's checkbox. The adapter reads mAlarmList directly, so
 * each change to it is followed by notifyDataSetChanged.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class MyKReservationFragment extends MainFragment implements View.OnClickListener, CheckableImageButton.OnCheckedChangeListener, DragAndDropListView.OnReloadingListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener{
	
	public static final String TAG = "my_k_reservation";

	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EDIT = 1;
	

	private ReservationListAdapter mAdapter;
	private DragAndDropListView list;
	private ImageView bgLogo;
	/**
	 * Holds either MODE_DEFAULT or MODE_EDIT; the adapter reads it when building rows to decide
	 * whether each row's checkbox is shown.
	 */
	private int editMode = MODE_DEFAULT;
	private ToggleButton editButton;
	/**
	 * Shared with the adapter, which reads its list for counts and items; null until alarms are
	 * restored or delivered.
	 */
	private AlarmList mAlarmList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_k_reservation, container, false);

		try {
			
			editButton = (ToggleButton) v.findViewById(R.id.editButton);
			editButton.setOnCheckedChangeListener(this);

			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);

			list = (DragAndDropListView) v.findViewById(R.id.list);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setMoreView(new DefaultMoreView(getBaseActivity()));
			list.setOnReloadingListener(this);
			list.setOnItemClickListener(this);

			
			// On first creation there is no saved state, so the arguments bundle is read instead;
			// if both are null, the getSerializable call below throws, the exception is caught,
			// and mAlarmList stays null.
			if(savedInstanceState == null) savedInstanceState = getArguments();
			
			mAdapter = new ReservationListAdapter();
			try{
				mAlarmList = (AlarmList) savedInstanceState.getSerializable("alarm_list");
			}catch(Exception e){e.printStackTrace();}
			
			
			// Without a restored list, this fragment is stored in MainActivity.revFrag and a
			// refresh is started, which runs onRefresh; the adapter is attached afterwards and
			// reads the list whenever it is set.
			if(mAlarmList == null){
				MainActivity.revFrag = this;
				mAdapter.setEmpty(false);
				list.performRefresh();
			}
				
			
			list.setAdapter(mAdapter);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}
	
	@Override
	public boolean onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing: performClick flips the toggle
		// off, its checked listener resets the choice mode, and returning true consumes the event.
		if (editMode == MODE_EDIT) {
			editButton.performClick();
			return true;
		} else {
			return super.onBackPressed();
		}
	}	
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.delete:	// 선택 삭제
				// Nothing is deleted while no list has loaded or while only the empty placeholder
				// row is shown.
				if(mAlarmList != null && !mAdapter.isEmpty()){
					deleteSelectedItem();
				}
				
				break;


			case R.id.retryButton:
				getMainActivity().updateAlarmList();
				break;
			}
		} catch (Exception e) {}
	}


	/**
	 * Collects every checked position below the adapter's count and sends the matching alarm ids
	 * to the activity in one batch; for example, with rows 0 and 2 of three checked, the ids of
	 * items 0 and 2 are sent together. No call is made when nothing is checked, and any failure is
	 * swallowed.
	 */
	private void deleteSelectedItem()
	{
		try{
			SparseBooleanArray sba = list.getCheckedItemPositions();
			ArrayList<Integer> poss = new ArrayList<Integer>();
			int i;
			final int size = mAdapter.getCount();
			for(i=0;i<size;i++)
			{
				if(sba.get(i))
				{
					poss.add(i);
				}
			}
			
			if(poss.size() > 0)
			{
				String[] alarmIds = new String[poss.size()];
				for(i=0;i<poss.size();i++)
				{
					int position = poss.get(i);
					alarmIds[i] = mAdapter.getItem(position).getId();
				}
				getMainActivity().deleteAlarmBatch(alarmIds);
			}
		}catch(Exception e){}
	}



	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saved under the same key that onCreateView reads, so a recreated fragment shows the list
		// without refreshing.
		outState.putSerializable("alarm_list", mAlarmList);
		
	}

	@Override
	public void onUpdateAlarmInfo(AlarmList alarms) {
		super.onUpdateAlarmInfo(alarms);
		
		// Ends the pull-to-refresh indicator whether or not the update succeeded.
		list.resetRefresh();
		
		
		mAlarmList = alarms;
		// A null list counts as a failed download and shows a failure dialog; a non-null list with
		// no items only shows the empty placeholder.
		if(mAlarmList != null){
			if(mAlarmList.getList() != null && mAlarmList.getList().size() > 0){
				mAdapter.setEmpty(false);
			}else{
				mAdapter.setEmpty(true);
			}
		}else{
			mAdapter.setEmpty(true);
			try {
				getBaseActivity().showFailDialog(R.string.fail_msg,"alarmDownFail");
			} catch (Exception e) {}
		}
		
		
		mAdapter.notifyDataSetChanged();

	}
	
	@Override
	public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.editButton:	// 수정 버튼
			if (isChecked) { // 수정 시작
				editMode = MODE_EDIT;
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			} else { // 수정 종료
				editMode = MODE_DEFAULT;
				list.setChoiceMode(ListView.CHOICE_MODE_NONE);
			}
			mAdapter.notifyDataSetChanged();
			break;


		}
	}

	@Override
	public void onRefresh() {
		
		try {
			if (mAdapter != null) {
				mAdapter.setEmpty(false);
				mAdapter.notifyDataSetChanged();
			}
			getMainApplication().updateAlarmList();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.editButton:	// 수정 버튼
				if (isChecked) { // 수정 시작
					// Edit mode is refused when there are no alarms: setChecked(false) re-enters
					// this method with isChecked false, whose else branch resets mode, divider and
					// choice mode before the break here is reached.
					if(mAlarmList == null || mAlarmList.getList() == null || mAlarmList.getList().size() == 0){
						buttonView.setChecked(false);
						break;
					}
					
					editMode = MODE_EDIT;
					// Dividers are shown only in edit mode and only when real rows exist, so the
					// single placeholder row is drawn without one.
					if(!mAdapter.isEmpty()){
						list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
					}else{
						list.setDividerHeight(0);
					}
					list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				} else { // 수정 종료
					editMode = MODE_DEFAULT;
					list.setDividerHeight(0);
					list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				}
				mAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * Feeds the list from mAlarmList; when flagged empty it reports one placeholder row, otherwise
	 * one row per alarm. itemCount is cached by getCount and reused by isEmpty and
	 * getItemViewType.
	 */
	class ReservationListAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		boolean isEmpty = false;
		int itemCount = 0;
		
		public ReservationListAdapter()
		{
			try {
				inflater = LayoutInflater.from(getBaseActivity());
			}catch(Exception e){}
		}
		
		public void setEmpty(boolean isEmpty)
		{
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isEmpty()
		{
			// itemCount is the value left by the most recent getCount call, so this reports empty
			// before any count has been taken.
			return (isEmpty || itemCount <= 0);
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			// Runs before the base notification, so the visibility of the logo and edit button
			// follows the count from the previous getCount, not the one about to be taken.
			if(isEmpty())
			{
				bgLogo.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
			}else
			{
				bgLogo.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			itemCount = 0;
			try{itemCount = mAlarmList.getList().size();}catch(Exception e){}
			
			// For example, three alarms with the empty flag cleared give 3 rows; with the flag set
			// the result is 1, the placeholder, even if alarms exist.
			return isEmpty ? 1 : itemCount;
		}
		
		@Override
		public int getItemViewType(int position) {
			// The type depends only on whether any alarms exist, not on the position; type 0
			// selects the empty-message layout.
			return itemCount == 0 ? 0 : 1;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		
		@Override
		public Alarm getItem(int position) {
			Alarm alarm = null;
			try {
				alarm = mAlarmList.getList().get(position);
			}catch(Exception e){}
			
			return alarm;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 0)
			{
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_reservation_item, parent, false);
					
					TextView emptyText = (TextView) convertView.findViewById(R.id.empty_text);
					emptyText.setText(R.string.empty_msg_08);
				}				
			}else
			{
				
				// A new row is inflated on every call, so each row's checkbox starts from the
				// layout's default state and carries only the listener attached below.
				convertView = inflater.inflate(R.layout.my_k_reservation_list_edit_item, parent, false);
				final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.fav_del);
				if(editMode == MODE_EDIT){
					checkBox.setVisibility(View.VISIBLE);
				}else{
					checkBox.setVisibility(View.GONE);
				}
				
				final Alarm item = getItem(position);
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
					{
						// Only checking a box reacts: the dialog asks to confirm deleting this one
						// alarm, and both buttons clear the box again, which re-enters this
						// listener with false and does nothing.
						if(isChecked)
						{
							new KAlertDialog.Builder(getActivity()).setIcon(R.drawable.img_channel_exclamation)
							.setTitle(getString(R.string.my_k_str4))
							.setMessage(item.getAlarmTitle()+getString(R.string.my_k_str5))
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// This is the ok handler: the box is cleared first, then only
									// this row's alarm id is sent as a one-element batch.
									checkBox.setChecked(false);
									String[] channelCodes = new String[] { item.getId()};
									try {
										getMainActivity().deleteAlarmBatch(channelCodes);
									} catch (NotAttachedException e) {
										e.printStackTrace();
									}

								}
							}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
								// The positive button is labelled cancel, so it only clears the
								// box.
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									checkBox.setChecked(false);
								}
							}).show();
							
						}
						
					}});
				
					if(item != null)
					{
						TextView channelText = (TextView)convertView.findViewById(R.id.channelText);
						TextView programTime = (TextView)convertView.findViewById(R.id.programTime);
						TextView programNameText = (TextView)convertView.findViewById(R.id.programNameText);
						TextView startTimeText = (TextView)convertView.findViewById(R.id.startTimeText);
						TextView alarmText = (TextView)convertView.findViewById(R.id.alarmText);
						WebImageView mainImage = (WebImageView)convertView.findViewById(R.id.mainImage);
						
						channelText.setText(item.getChannelName()+" / ");
						programNameText.setText(item.getProgramTitle());
						programTime.setText(KTextUtils.dateFormat(item.getProgrammingDate(), item.getProgrammingStartTime()));
						startTimeText.setText(KTextUtils.timeFormat(item.getProgrammingStartTime()));
						
						// Falls back to 1 when the setting can't be read because the fragment is
						// detached; the value is shown followed by my_k_str6.
						int time = 1;
						try {
							time = getSetting().getInt("reservation_noti_before", 1);
						} catch (NotAttachedException e) {
							e.printStackTrace();
						}
						
						alarmText.setText(time+getString(R.string.my_k_str6));
						mainImage.setURL(item.getImageUrl());
						
						
						View backgroundColor = (View)convertView.findViewById(R.id.fav_bg);
						// Even and odd positions alternate between two background colors.
						if(position%2 == 0)
						{
							backgroundColor.setBackgroundResource(R.color.fav_item_bg_1);
						}else
						{
							backgroundColor.setBackgroundResource(R.color.fav_item_bg_2);
						}
					}
				}
				return convertView;
			}
	}


	

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
