/*
 * Shows promotion banners and a three-column grid of on-demand radio episodes for one selected
 * channel. onCreateView reads the promotion and channel data from saved state or the fragment
 * arguments, and init wires the views and adapters. setChannels then builds a strip of channel
 * images, and a click on one selects that channel, clears the loaded episodes and refreshes the
 * list. Refresh and "more" requests go through getAllEpisodeList to a background task, which fills
 * the shared mAllData only while its channel still equals selectedChannel. EpisodeAdapter reads
 * mAllData directly to lay episodes out in rows of three, and the orientation picks between a
 * paged banner and a vertical banner list.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.PromotionItem;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.PullToRefreshView;
import kr.co.branetor.kplayer.view.ViewPagerIndicator;
import kr.co.branetor.kplayer.view.WebImageView;

public class ReviewAodFragment extends MainFragment implements View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener, DragAndDropListView.OnReloadingListener, PromotionPagerAdapter.OnPromotionItemClickListener {
	public final static String TAG = "review_aod";
	/**
	 * Stays -1 until setOrientation is called, and setOrientationView passes it to isLand
	 * unchanged.
	 */
	private int mOrientation = -1;
	private View v;
	private Promotion mPromotion;
	private View shadow;
	private View adLayout;
	private ViewPager promotionPager;
	private PromotionPagerAdapter promotionPagerAdapter;
	private ViewPagerIndicator promotionIndicator;
	private ListView promotionList;
	private PromotionListAdapter promotionListAdapter;
	private ImageView bgLogo;
	private View promotionLayout;
	private DragAndDropListView episodeListView;
	private EpisodeAdapter adapter;
	private LinearLayout channelsSelect;
	private View logo;
	private Channels mChannels;
	private ArrayList<ChannelItem> radioChannels;
	/**
	 * Maps each radio channel id to its image view, used to clear the highlight on the other
	 * channels and to find the first channel to select automatically.
	 */
	private Map<String, View> channelViewList = new HashMap<String, View>();
	/**
	 * Episodes loaded so far for selectedChannel: null means nothing is loaded, the first page
	 * replaces it and later pages append to its list.
	 */
	private EpisodeList mAllData;
	private GetAllEpisodeTask allTask;
	private String selectedChannel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.review_aod, container, false);
		// With no saved state, the arguments bundle supplies the same "promotion" and "channels"
		// keys that onSaveInstanceState writes.
		if(savedInstanceState==null){
			savedInstanceState=this.getArguments();
		}
		mPromotion = (Promotion) savedInstanceState.getSerializable("promotion");
		mChannels = (Channels) savedInstanceState.getSerializable("channels");
		init();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setOrientationView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("promotion", mPromotion);
		outState.putSerializable("channels", mChannels);
	}

	private void init() {
		// Any exception, including NotAttachedException from the adapter constructors or
		// setChannels, is swallowed, so init simply stops at the step that failed.
		try{
			shadow = v.findViewById(R.id.shadow);
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.searchButton).setOnClickListener(this);
			promotionLayout = v.findViewById(R.id.promotion_layout);
			adLayout = v.findViewById(R.id.adLayout);
			promotionPager = (ViewPager) v.findViewById(R.id.promotionPager);
			promotionPagerAdapter = new PromotionPagerAdapter(this, promotionPager, this);
			promotionPager.setAdapter(promotionPagerAdapter);
			promotionPager.setOnPageChangeListener(this);
			promotionPager.setOnTouchListener(this);
			promotionIndicator = (ViewPagerIndicator) v.findViewById(R.id.pagerIndicator);
			promotionList = (ListView) v.findViewById(R.id.promotionList);
			promotionListAdapter = new PromotionListAdapter();
			promotionList.setAdapter(promotionListAdapter);
			promotionList.setOnItemClickListener(this);
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			episodeListView = (DragAndDropListView) v.findViewById(R.id.episodeListView);
			adapter = new EpisodeAdapter();
			episodeListView.setAdapter(adapter);
			episodeListView.setOnReloadingListener(this);
			episodeListView.setOnItemClickListener(this);
			episodeListView.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			episodeListView.setMoreView(new DefaultMoreView(getBaseActivity()));
			// "More" loading stays off until a load result reports further pages.
			episodeListView.setMoreEnable(false);
			channelsSelect = (LinearLayout) v.findViewById(R.id.channelsSelect);
			logo = v.findViewById(R.id.logo);
			// INVISIBLE rather than GONE keeps the button's space in the header when total search
			// is off.
			if(!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()){
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}
			setOrientationView();
			if(mPromotion!=null && mPromotion.getRadioPromotions()!=null){
				List<PromotionItem> promotionList = (List<PromotionItem>) mPromotion.getRadioPromotions();
				// The logo is hidden and the pager, indicator and landscape list are filled only
				// when at least one radio promotion exists.
				if(promotionList.size()>0){
					logo.setVisibility(View.GONE);
					promotionPagerAdapter.setPromotionItems(promotionList);
					promotionIndicator.setPageCount(promotionPagerAdapter.getCount(), promotionPager.getCurrentItem());
					promotionListAdapter.setPromotionItems(promotionList);
				}
			}
			if(mChannels!=null){
				setChannels(mChannels);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Keeps only items whose channel type is "RADIO" and gives each an image view tagged with its
	 * ChannelItem. Views are appended to channelsSelect, which is not cleared here, while
	 * channelViewList is rebuilt.
	 */
	private void setChannels(Channels channels) throws NotAttachedException{
		Object[] array = channels.getReviewChannelItems().toArray();
		radioChannels = new ArrayList<ChannelItem>();
		channelViewList.clear();
		for(Object obj : array){
			ChannelItem item = (ChannelItem) obj;
			if(item!=null&&item.getChannelType()!=null&&item.getChannelType().equals("RADIO")){
				radioChannels.add(item);
				WebImageView wiv = new WebImageView(getBaseActivity());
				wiv.setLoadingImage(R.drawable.loading_img_type_04);
				wiv.setTag(item);
				wiv.setURL(item.getChannelImageUrl());
				wiv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Object tmp = v.getTag();
						if(tmp instanceof ChannelItem){
							// Clearing mAllData and notifying first empties the grid at once, so
							// the old channel's episodes are not shown while the new channel
							// loads.
							selectedChannel = ((ChannelItem) tmp).getId();
							mAllData = null;
							adapter.notifyDataSetChanged();
							episodeListView.setMoreEnable(false);
							episodeListView.resetRefresh();
							episodeListView.performRefresh();
							// Highlights the clicked image, and the loop below removes the
							// background from every other channel view whose id differs.
							v.setBackgroundResource(R.drawable.bg_img_radio2);
							Object[] objs = channelViewList.values().toArray();
							for(Object obj : objs){
								if(obj instanceof View){
									Object tag = ((View) obj).getTag();
									if(tag instanceof ChannelItem){
										if(selectedChannel==null||!selectedChannel.equals(((ChannelItem) tag).getId())){
											((View)obj).setBackgroundDrawable(null);
										}
									}
								}
							}
						}
						
					}
				});
				// The child count is zero only before the first image, so a separator goes between
				// images and never before the first.
				if(channelsSelect.getChildCount()>0){
					ImageView line = new ImageView(getBaseActivity());
					line.setImageResource(R.drawable.line_height);
					line.setPadding((int) getResources().getDimension(R.dimen.review_aod_channel_padding), 
							line.getPaddingTop(), (int)getResources().getDimension(R.dimen.review_aod_channel_padding), 
							line.getPaddingBottom());
					ViewGroup.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					channelsSelect.addView(line, lineParams);
				}
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.review_aod_channel_width), getResources().getDimensionPixelSize(R.dimen.review_aod_channel_height));
				channelViewList.put(item.getId(), wiv);
				channelsSelect.addView(wiv, params);
				// If the channel that was selected before this rebuild is present again, clicking
				// its new view reloads it and restores the highlight.
				if(selectedChannel!=null&&selectedChannel.equals(item.getId())){
					wiv.performClick();
				}
			}
		}
		// With nothing selected, the first radio channel is clicked: for channel types [TV, RADIO
		// b, RADIO c], radioChannels is [b, c] and b is selected.
		if(selectedChannel==null && radioChannels!=null && !radioChannels.isEmpty()){
			View v = channelViewList.get(radioChannels.get(0).getId());
			if(v!=null){
				v.performClick();
			}
		}
		
	}

	/**
	 * A running task is cancelled first, so only one request is in flight. The new task records
	 * selectedChannel at start so its result can be matched later. A null episodeId asks for the
	 * first page, otherwise it is the id of the last loaded episode.
	 */
	private void getAllEpisodeList(String episodeId) {
		if (allTask != null) {
			allTask.cancel(true);
			allTask = null;
		}
		if (allTask == null) {
			allTask = new GetAllEpisodeTask();
			allTask.channel = selectedChannel;
			allTask.execute(episodeId);
		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		this.mOrientation = orientation;
		// Views are touched only once the fragment's view exists, and any exception is swallowed.
		if (getView() != null) {
			try{
				setOrientationView();
			}catch(Exception e){}
		}
	}

	public void setOrientationView() {
		// Landscape shows the vertical promotion list with its shadow and hides the pager layout,
		// and any other orientation does the reverse.
		if(isLand(mOrientation)){
			promotionList.setVisibility(View.VISIBLE);
			promotionLayout.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
		}else{
			shadow.setVisibility(View.GONE);
			promotionList.setVisibility(View.GONE);
			promotionLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies whether another page can be requested, then redraws the grid.
	 */
	public void resetAdapter(boolean more) {
		episodeListView.setMoreEnable(more);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		episodeListView.setMoreEnable(false);
		adapter.notifyDataSetChanged();
		episodeListView.performRefresh();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * channel is set before execute, and lastIDAll is the paging cursor, null for the first page.
	 */
	class GetAllEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {
		String channel;
		String lastIDAll = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dropping the empty flag removes the placeholder row while loading.
			if (adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}

		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> result = null;
			try {
				DataGetter dg = getDataGetter();
				try {
					// A missing argument leaves lastIDAll null, which is treated as a first-page
					// request.
					lastIDAll = params[0];
				} catch (Exception e) {
				}
				result = dg.getRadioTotalEpisodeByChannelCode(channel, lastIDAll);
			} catch (Exception e) {
				BaseLog.e(e);
				// Any failure becomes result code 1, which onPostExecute reports with a toast.
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			// A task cancelled by getAllEpisodeList does nothing, so a superseded request cannot
			// overwrite newer data.
			if (!isCancelled()) {
				// results for a channel that is no longer selected are ignored
				if(channel!=null&&channel.equals(selectedChannel)){
					if (result.getResult() == 0) {
						// A first-page result replaces the data instead of appending to it.
						if (lastIDAll == null) {
							mAllData = null;
						}
						List<Episode> list = (List<Episode>) result.getObject().getList();
						// Example: with 6 episodes loaded, a page of 3 grows the list to 9 and
						// takes its "more" flag from the new page, while an empty page ends paging
						// by setting "more" to false.
						if (list != null && list.size() > 0) {
							if (mAllData == null) {
								mAllData = result.getObject();
							} else {
								List<Episode> origin = (List<Episode>) mAllData.getList();
								origin.addAll(list);
								mAllData.setMore(result.getObject().hasMore());
							}
						} else {
							if (mAllData != null) {
								mAllData.setMore(false);
							}
						}
					} else {
						try {
							Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
						} catch (NotAttachedException e) {
							BaseLog.e(e);
						}
					}
					// The refresh and "more" indicators are reset whether or not the request
					// succeeded.
					episodeListView.resetRefresh();
					episodeListView.resetMore();
					// With no episodes, the placeholder row is shown and "more" is disabled.
					if (mAllData == null || mAllData.getList() == null || mAllData.getList().size() <= 0) {
						adapter.setEmpty(true);
						resetAdapter(false);
					} else {
						resetAdapter(mAllData.hasMore());
					}
				}
				// The redraw also runs when the result belonged to another channel and was
				// ignored.
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		promotionIndicator.onPageSelected(position);
	}

	@Override
	public void onClick(View v) {
		// Menu opens the main activity's menu and search starts with no keyword, and any exception
		// is swallowed.
		try {
			switch (v.getId()) {
				case R.id.menuButton:
					getMainActivity().setMenuVisiblity(true);
					break;
				case R.id.searchButton:
					startSearch(null);
					break;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Only the landscape promotion list is handled here, because episode cells set their
			// own click listeners.
			switch (parent.getId()) {
			case R.id.promotionList:
				PromotionItem promotion = promotionListAdapter.getItem(position);
				searchPromotion(promotion);
				break;
			}
		} catch (Exception e) {
		}
	}
	
	public void searchPromotion(PromotionItem promotion){
		String keyword = promotion.getKeyword();
		startSearch(keyword);
	}
	
	/**
	 * Opens the search page in WebViewActivity in mode 0, with the keyword extra added only when
	 * one is given. It is started through the base activity with request code 2834, so that
	 * activity receives the result.
	 */
	public void startSearch(String keyword){
		try {
			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter urlGetter = ae.getUrlGetter();
			Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
			intent.putExtra("mode", 0);
			if(keyword!=null){
				intent.putExtra("keyword", keyword);
			}
			intent.putExtra("title",getString(R.string.review_str3));
			intent.putExtra("url", urlGetter.getSearchUrl());
			getBaseActivity().startActivityForResult(intent, 2834);
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}
	
	@Override
	public void onRefresh() {
		getAllEpisodeList(null);
	}

	@Override
	public void onMore() {
		// The id of the last loaded episode is the cursor for the next page, and nothing is
		// requested when no episodes are loaded.
		if(mAllData!=null){
			List<Episode> list = (List<Episode>) mAllData.getList();
			if(list!=null&&list.size()>0){
				getAllEpisodeList(list.get(list.size()-1).getId());
			}
		}
	}

	/**
	 * Backs the landscape promotion list with its own copy of the items. The constructor declares
	 * NotAttachedException because the inflater field calls getBaseActivity.
	 */
	class PromotionListAdapter extends BaseAdapter{

		LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
		
		List<PromotionItem> items = new ArrayList<PromotionItem>();

		public PromotionListAdapter() throws NotAttachedException {
		}
		
		public void setPromotionItems(List<PromotionItem> list){
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public PromotionItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				convertView = inflater.inflate(R.layout.review_promotion_list_item, parent, false);
			}
			
			WebImageView view = (WebImageView) convertView.findViewById(R.id.promotionImage);
			// Clears the background on recycled rows before the new image is set.
			view.setBackgroundColor(0);
			view.setURL(getItem(position).getImageUrl());
			
			return convertView;
		}
	}
	
	/**
	 * Presents the episodes as ListView rows, each holding COLUMN_COUNT cells.
	 */
	class EpisodeAdapter extends BaseAdapter implements DragAndDropAdapter{
		private int COLUMN_COUNT = 3;
		LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
		
		/**
		 * When set, the adapter reports a single placeholder row instead of episode rows.
		 */
		boolean isEmpty = false;
		int episodeCount = 0;

		public EpisodeAdapter() throws NotAttachedException {
		}

		public void setEmpty(boolean isEmpty){
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isEmpty() {
			// episodeCount is updated only inside getCount, so this reflects the most recent
			// count.
			return isEmpty || episodeCount<=0;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// The background logo is shown only while there are episodes.
			if(isEmpty()){
				bgLogo.setVisibility(View.GONE);
			}else{
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			episodeCount = 0;
			if (mAllData != null) {
				int length = mAllData.getList().size();
				// Ceiling division: 7 episodes give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and 6
				// episodes give 2 rows.
				episodeCount = length%COLUMN_COUNT>0?length/COLUMN_COUNT+1:length/COLUMN_COUNT;
			}
			
			// The empty flag forces exactly one row, the placeholder.
			return isEmpty?1:episodeCount;
		}

		@Override
		public Episode[] getItem(int position) {
			// Returns null when there are no rows or no data.
			if(episodeCount==0||mAllData==null){
				return null;
			}
			List<Episode> list = (List<Episode>) mAllData.getList();
			Episode[] episodes = new Episode[COLUMN_COUNT];
			int realLeangth = list.size();
			for(int i=0; i<COLUMN_COUNT; i++){
				// Example: row 2, column 1 maps to index 3 * 2 + 1 = 7, and indexes past the list
				// end stay null, so the last row is padded.
				int realPosition = COLUMN_COUNT*position+i;
				if(realPosition<realLeangth)
					episodes[i] = mAllData.getList().get(realPosition);
			}
			return episodes;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 0 is the placeholder layout and type 1 is an episode row, and the two types
			// keep recycled views from being mixed.
			return episodeCount==0?0:1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position)==0) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			}else{
				if (convertView == null) {
					try {
						convertView = new LinearLayout(getBaseActivity());
					} catch (NotAttachedException e) {
					}
				}
				((ViewGroup)convertView).removeAllViews();
				// Cells get width 0 and weight 1, so the three columns share the row width
				// equally, with a vertical line after each column but the last.
				Episode[] row = getItem(position);
				for(int i = 0; i<row.length; i++){
					final Episode item = row[i];
					if(item!=null){
						View cell = inflater.inflate(R.layout.review_episode_item, (ViewGroup) convertView, false);
						WebImageView mainImage = (WebImageView) cell.findViewById(R.id.mainImage);
						mainImage.setURL(item.getImageUrl());
						TextView title = (TextView) cell.findViewById(R.id.title);
						title.setText(item.getEpisodeTitle());
						TextView chAndDate = (TextView) cell.findViewById(R.id.channelAndDate);
						chAndDate.setText(item.getChannelName()+" / "+KTextUtils.reviewDateFormat(item.getProgrammingDate(),  item.getServiceStartTime()));
						((LinearLayout)convertView).addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						cell.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
									getMainActivity().playOnDemand(item);
								} catch (NotAttachedException e) {
									BaseLog.e(e);
								}
							}
						});
						if(i!=row.length-1){
							inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup) convertView);
						}
					}else{
						// A blank view with the same weight holds the column's place, so a short
						// last row stays aligned with full rows.
						try {
							((LinearLayout)convertView).addView(new View(getBaseActivity()), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
							if(i!=row.length-1){
								inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup) convertView);
							}
						} catch (NotAttachedException e) {
						}
					}
				}
			}
			
			return convertView;
		}

		/**
		 * The DragAndDropAdapter callbacks are empty, so the grid is never reordered or edited.
		 */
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (v.getParent().isLayoutRequested()) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(ViewPager pager, int position) {
		PromotionItem promotion = promotionListAdapter.getItem(position);
		startPromotion(promotion);
	}
	
	public void startPromotion(PromotionItem promotion){
		if(AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()&&(promotion.getKeyword()!=null && promotion.getKeyword().length()>0)){//검색창
			searchPromotion(promotion);
		}else{//open URL
			if(promotion.getOpenUrl()!=null&&promotion.getOpenUrl().length()>0){
				String url = promotion.getOpenUrl();
				if (promotion.getOpenTarget().equals("in")) {
					try {
						Uri uri = Uri.parse(url);
						if (uri.getScheme().equals("playerk")) {
							String host = uri.getHost();
							String code = uri.getPathSegments().get(0);
							if (host.equals("L")) {
								playChannel(code);
							} else if (getLoginManager().isLogin()) {
								playOnDemandWithId(code);
							}
						}
					} catch (Exception e) {
						BaseLog.e(e);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
			}
		}
	}
}
