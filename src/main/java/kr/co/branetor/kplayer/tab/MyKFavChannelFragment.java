/*
 * Shows the user's favourite channels in a drag-and-drop list and lets them play, reorder and
 * delete them. Data arrives through onUpdateChannelInfomation, which stores the favourites list
 * and the full channel catalog, and a pull-to-refresh asks the main activity to reload them. The
 * inner adapter reads that shared favourites list directly and reorders it in place while rows are
 * dragged, setting orderChanged. Leaving edit mode sends the new order to the main activity, and
 * row clicks outside edit mode resolve the favourite against the catalog to play it.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ChannelItemV3.Current_schedule_items;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class MyKFavChannelFragment extends MainFragment implements View.OnClickListener, DragAndDropListView.OnReloadingListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

	public static final String TAG = "my_k_fav_channel";
	private View v;
	private DragAndDropListView list;
	private FavChannelAdapter mAdapter;
	private int mOrientation;
	private ImageView bgLogo;
	private ToggleButton editButton;

	/**
	 * Either MODE_DEFAULT or MODE_EDIT; getView reads it to show row checkboxes, and onItemClick
	 * and onBackPressed read it to decide what a click or back press does.
	 */
	private int editMode = MODE_DEFAULT;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EDIT = 1;
	private View editLayout;
	private CompoundButton selectAll;

	/**
	 * Full channel catalog used to turn a favourite's id into a playable ChannelItem and its
	 * current programme.
	 */
	private Channels mAllChannels;
	/**
	 * Favourites in display order; replaced on every update, set to null when no info arrives, and
	 * mutated in place by the adapter's drag and delete.
	 */
	private List<FavoriteChannelInfo> mChannels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.my_k_fav_channel, container, false);
		init();
		return v;
	}

	private void init(){
		try
		{			
			mOrientation = getResources().getConfiguration().orientation;
			
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			editLayout = v.findViewById(R.id.editLayout);
			selectAll = (CompoundButton) v.findViewById(R.id.selectAll);
			selectAll.setOnCheckedChangeListener(this);
			v.findViewById(R.id.delete).setOnClickListener(this);
			editButton = (ToggleButton)v.findViewById(R.id.editButton);
			editButton.setOnCheckedChangeListener(this);

			list = (DragAndDropListView) v.findViewById(R.id.list);

			// The adapter's notifyDataSetChanged touches bgLogo and editButton, so both must
			// already be looked up before the adapter is created and attached.
			mAdapter = new FavChannelAdapter(getBaseActivity());
			list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.list_divider_height));
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
			list.setOnReloadingListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			// Starts the first load as soon as the list is wired; any exception above is only
			// printed, leaving the fragment partly wired.
			list.performRefresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		if(editMode == MODE_EDIT){
			// Toggling the edit button off goes through onCheckedChanged to setEditMode(false), so
			// a pending reorder is sent; returning true consumes the back press.
			editButton.performClick();
			return true;
		}
		
		return super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mOrientation = newConfig.orientation;
		try{
			// Rows are rebound about 100 ms after the configuration change rather than
			// immediately, on a Handler bound to the calling thread's looper.
			new Handler().postDelayed(new Runnable() {				
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			}, 100);
		}catch(Exception e){
			BaseLog.e(e);
		}
	}

	@Override
	public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> favChannels, FavoriteChannelList favInfo) {
		super.onUpdateChannelInfomation(newChannels, favChannels, favInfo);
		
		mAllChannels = newChannels;
		mChannels = null;
		if(favInfo != null){
			// A null favInfo leaves mChannels null, which the adapter counts as zero items.
			mChannels = (List<FavoriteChannelInfo>) favInfo.getList();
		}

		list.resetRefresh();
		if(mChannels != null && mChannels.size() > 0){
			mAdapter.setEmpty(false);
			// Any old selection is cleared, since positions may now point to different channels.
			selectAll(false);
		}else{
			mAdapter.setEmpty(true);
			try
			{
				// With no favourites, edit mode is left; an exception here, such as not being
				// attached, is ignored.
				setEditMode(false);
			}
			catch (Exception ignored)
			{}
		}

		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.delete:
			// Batch delete runs only once favourites are loaded and the adapter has real rows.
			if(mChannels != null && !mAdapter.isEmpty()){
				deleteSelectedItem();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Collects checked positions and sends their ids in one batch. For example, with rows 0 and 2
	 * of three checked, the ids of items 0 and 2 are sent. The local list is not changed here, and
	 * a detached fragment sends nothing.
	 */
	private void deleteSelectedItem() {
		SparseBooleanArray sba = list.getCheckedItemPositions();

		ArrayList<Integer> poss = new ArrayList<Integer>();
		int size = mAdapter.getCount();
		for(int i = 0;i < size;i++){
			if(sba.get(i)){
				poss.add(i);
			}
		}

		if(poss.size() > 0){
			String[] channelCodes = new String[poss.size()];
			for(int i = 0;i < poss.size();i++){
				int position = poss.get(i);
				channelCodes[i] = mAdapter.getItem(position).getId();
			}

			try {
				getMainActivity().deleteFavChannelBatch(channelCodes);
			} catch (BaseFragment.NotAttachedException e) {
			}
		}
	}

	/**
	 * Clears the empty flag so the list redraws, then asks the main activity to reload favourites.
	 */
	public void onRefresh() {
		try {
			if(mAdapter != null){
				mAdapter.setEmpty(false);
				mAdapter.notifyDataSetChanged();
			}
			getMainActivity().updateFavoriteChannel();
		} catch (BaseFragment.NotAttachedException e) {}
	}

	/**
	 * selectAll.setChecked fires onCheckedChanged only when the state really changes, so the call
	 * back into selectAll(true) stops after one round.
	 */
	private void selectAll(boolean b) {
		if(mAdapter != null) {
			for(int i = 0;i < mAdapter.getCount();i++){
				list.setItemChecked(i, b);
			}
		}
		selectAll.setChecked(b);
	}

	/**
	 * In edit mode the ListView has already toggled the row's checked state, so the select-all box
	 * is synced to whether every row is now checked. For example, it is checked when 3 of 3 rows
	 * are checked.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(editMode == MODE_EDIT){
			if(mAdapter.getCount() == list.getCheckedItemCount()){
				selectAll.setChecked(true);
			}else{
				selectAll.setChecked(false);
			}
		}else{
			try{
				// Index errors, null results and a detached fragment are all swallowed, so a
				// failed click does nothing.
				if(mChannels != null && mChannels.get(position) != null && mAllChannels != null){
					FavoriteChannelInfo favCh = mChannels.get(position);
					ChannelItem realItem = mAllChannels.getChannelByCode(favCh.getId());
					// The favourite is no longer in the catalog, so the user is told the channel
					// is no longer offered instead of starting playback.
					if(realItem == null){
						new KAlertDialog.Builder(getBaseActivity())
						.setIcon(R.drawable.img_channel_exclamation)
						.setTitle(R.string.app_name)
						.setMessage(R.string.no_more_service)
						.setNeutralButton(R.string.ok, null)
						.show();
					}else{
						getMainActivity().playChannel(realItem);
					}
				}
			}catch(Exception e){

			}

		}
	}

	public void onMore() {
	}

	/**
	 * The edit toggle only switches modes when there are real rows; otherwise the button is hidden
	 * and default mode is forced.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.editButton:
			try
			{
				if(mAdapter != null && !mAdapter.isEmpty()){
					setEditMode(isChecked);
				}else{
					buttonView.setVisibility(View.GONE);
					setEditMode(false);
				}
			}
			catch (Exception e)
			{}
			break;
		case R.id.selectAll:
			if(isChecked){
				selectAll(isChecked);
			}else{
				// Unchecking clears every row only when all rows were checked, so onItemClick can
				// untick the box after one row is deselected without clearing the others.
				if(mAdapter.getCount() == list.getCheckedItemCount()){
					selectAll(isChecked);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set by the adapter's drag, and cleared when edit mode starts and after the order is sent.
	 */
	boolean orderChanged = false;
	/**
	 * Entering edit mode enables multiple choice on the list. Leaving it clears the selection,
	 * disables choice, and, if rows were dragged, sends every favourite id in its current order.
	 * For example, after dragging C to the top of A,B,C, it sends C,A,B. The data set is then
	 * invalidated so rows are rebuilt with or without checkboxes.
	 */
	private void setEditMode(boolean edit) throws BaseFragment.NotAttachedException {
		if(edit) {
			editMode = MODE_EDIT;
			orderChanged = false;
			editLayout.setVisibility(View.GONE);
			list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
			list.setEditModeFlag(MODE_EDIT);
			editLayout.setVisibility(View.GONE);
		}else{
			selectAll(false);
			editMode = MODE_DEFAULT;
			editLayout.setVisibility(View.GONE);
			list.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
			list.setEditModeFlag(MODE_DEFAULT);
			editLayout.setVisibility(View.GONE);

			StringBuilder sb = new StringBuilder();

			sb.append("Fav. Ch. input : ");
			// Send the new order to the server only if items were dragged
			if(orderChanged && mChannels != null){
				Object[] channels = mChannels.toArray();
				if(channels != null){

					int size = channels.length;
					String[] channelCodes = new String[size];
					for(int i = 0;i < size;i++){
						sb.append(((FavoriteChannelInfo)channels[i]).getChannelName() + ",");
						channelCodes[i] = ((FavoriteChannelInfo)channels[i]).getId();
					}
					
					getMainActivity().orderSetFavChannels(channelCodes);
					orderChanged = false;
				}
			}
			BaseLog.d(sb.toString());

		}
		mAdapter.notifyDataSetInvalidated(); 
	}

	/**
	 * Backed directly by the fragment's mChannels; when the empty flag is set it shows a single
	 * placeholder row.
	 */
	class FavChannelAdapter extends BaseAdapter implements DragAndDropAdapter{

		private Context mContext;
		private LayoutInflater inflater;
		private int dragingItem = -1;

		public FavChannelAdapter(Context context){
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		boolean isEmpty = false;
		/**
		 * Cached by getCount and read by isEmpty and getItemViewType, so it reflects the last
		 * count taken.
		 */
		int itemCount = 0;

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			return isEmpty || itemCount <= 0;
		}

		@Override
		public void notifyDataSetChanged()
		{
			// The background logo and edit button are hidden while there is nothing to show.
			if(isEmpty()) {
				bgLogo.setVisibility(View.GONE);
				editButton.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
				editButton.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		public int getCount() {
			itemCount = 0;
			try{
				// A null list throws here and is treated as zero items.
				itemCount = mChannels.size();
			}catch(Exception e){}
			// One placeholder row is shown when the list is empty
			return (isEmpty ? 1 : itemCount);
		}

		/**
		 * Returns null for a null list or an out-of-range position.
		 */
		public FavoriteChannelInfo getItem(int position) {
			FavoriteChannelInfo info = null;
			try{
				info = mChannels.get(position);
			}catch(Exception e){}
			return info;
		}

		@Override
		public int getItemViewType(int position){
			// The type depends on the whole list, not the position: 0 is the placeholder and 1 is
			// a channel row. The two types keep recycled views from mixing.
			return itemCount == 0 ? 0 : 1;
		}
		
        @Override
        public int getViewTypeCount() {
            return 2;
        }

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 0){
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_reservation_item, parent,false);
					TextView emptyText = (TextView)convertView.findViewById(R.id.empty_text);
					emptyText.setText(R.string.empty_msg_06);
					TextView emptyText1 = (TextView)convertView.findViewById(R.id.empty_text1);
					emptyText1.setText(R.string.empty_msg_12);
				}
			}else{
				// Channel rows are always inflated fresh, so each gets its own checkbox listener
				// bound to its position.
				convertView = inflater.inflate(R.layout.my_k_fav_channel_list_edit_item, parent,false);

				final CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.fav_del);
				if(editMode == MODE_EDIT){
					checkBox.setVisibility(View.VISIBLE);
				}else{
					checkBox.setVisibility(View.GONE);
				}

				// Ticking a row's box asks for confirmation: OK unticks it and deletes that
				// position, and Cancel only unticks it.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							new KAlertDialog.Builder(getActivity())
							.setIcon(R.drawable.img_channel_exclamation)
							.setTitle(getString(R.string.alert_title))
							.setMessage(getString(R.string.my_k_str7))
							.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									checkBox.setChecked(false);
									delete(position);
								}
							}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									checkBox.setChecked(false);
								}
							}).show();
						}
					}
				});

				FavoriteChannelInfo item = getItem(position);
				// A null item leaves the freshly inflated row without channel data.
				if(item != null){

					ChannelItem realCh = null;
					if(mAllChannels != null){
						realCh = mAllChannels.getChannelByCode(item.getId());	
					}

					WebImageView channelLogo = (WebImageView) convertView.findViewById(R.id.logoImage);
					TextView titleText = (TextView) convertView.findViewById(R.id.programTitle);
					TextView dateText = (TextView) convertView.findViewById(R.id.startTimeText);
					
					// Channel missing from the catalog.
					if(realCh == null){
						// 전체 채널에서 찾아지지 않으면..
						// 이미지는 api에서 준 이미지로
						channelLogo.setURL(item.getChannelImage());
						titleText.setText(R.string.no_program_info);
						dateText.setText("");
					}else{
                        // 방송 이미지 세팅
						channelLogo.setURL(realCh.getChannelImageUrl(2));
						
						Episode episode = realCh.getCurrentEpisode();
						// Only a Current_schedule_items episode carries a title and times. The
						// time range is shown as "start ~ end", and if either time is null the
						// date text stays as the layout set it.
						if(episode != null && episode instanceof Current_schedule_items){
							String programTitle = ((Current_schedule_items)episode).getTitle();
							String sTime = ((Current_schedule_items)episode).getServiceStartTime();
							String eTime = ((Current_schedule_items)episode).getServiceEndTime();
							
							titleText.setText(programTitle);
							if(sTime != null && eTime != null)
							{
								String startTime = KTextUtils.timeFormat(sTime);
								String endTime = KTextUtils.timeFormat(eTime);
								dateText.setText(String.format("%s ~ %s", startTime, endTime));
							}
						}else{
							titleText.setText(R.string.no_program_info);
							dateText.setText("");
						}
					}
					
					channelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

					// Hide the row that is currently being dragged
					if(dragingItem >= 0 && position == dragingItem){
						convertView.setVisibility(View.GONE);
					}else{
						convertView.setVisibility(View.VISIBLE);
					}
					View backgroundColor = convertView.findViewById(R.id.fav_bg);
					// Even positions use fav_item_bg_1 and odd positions use fav_item_bg_2.
					if ( position % 2 == 0 ) {
						backgroundColor.setBackgroundResource(R.color.fav_item_bg_1);
					} else {
						backgroundColor.setBackgroundResource(R.color.fav_item_bg_2);
					}
				}
			}

			return convertView;
		}

		@Override
		public void startDrag(int position) {
			if(!isEmpty){
				dragingItem = position;
				notifyDataSetChanged();
			}
		}

		@Override
		public void drag(int lastPosition, int nextPosition) {
			if(!isEmpty){
				orderChanged = true;
				dragingItem = nextPosition;
				FavoriteChannelInfo item = mChannels.remove(lastPosition);
				mChannels.add(nextPosition, item);
				notifyDataSetChanged();
			}
		}

		@Override
		public void drop(int position) {
			// Clearing the marker shows the dropped row again.
			if(!isEmpty){
				dragingItem = -1;
				notifyDataSetChanged();
			}
		}

		@Override
		public void delete(int position) {
			String[] channelCodes = new String[1];
			FavoriteChannelInfo item = mChannels.get(position);
			channelCodes[0] = item.getId();
			try
			{
				getMainActivity().deleteFavChannelBatch(channelCodes);
			}
			catch (BaseFragment.NotAttachedException e)
			{
				e.printStackTrace();
			}

			mChannels.remove(position);
			notifyDataSetChanged();
		}

	}


}
