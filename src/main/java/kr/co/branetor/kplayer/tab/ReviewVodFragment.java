/*
 * Shows weekly episode lists from three sources, picked by a source tab group and a weekday tab
 * group, above a promotion area that is a swipeable pager in portrait and a list in landscape. A
 * change in either tab group resets the list and starts a refresh. onRefresh runs the task for the
 * current source with no cursor, and onMore runs it with the id of the last loaded episode. Each
 * task files its page into that source's map, keyed by weekday radio id, by replacing or
 * appending. EpisodeAdapter then lays out the entry for the current source and weekday in rows of
 * three. Promotion items come from the arguments or the saved state, and a tap on one may search,
 * play through a playerk URI or open an outside view.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.PromotionItem;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.PullToRefreshView;
import kr.co.branetor.kplayer.view.ViewPagerIndicator;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * One instance serves as the listener for every control on the screen, and each callback picks its
 * branch from the id of the view or group that fired it.
 */
public class ReviewVodFragment extends MainFragment implements
View.OnTouchListener,
View.OnClickListener,
RadioGroup.OnCheckedChangeListener,
ViewPager.OnPageChangeListener,
AdapterView.OnItemClickListener,
PullToRefreshView.OnRefreshListener,
DragAndDropListView.OnReloadingListener,
PromotionPagerAdapter.OnPromotionItemClickListener{

	/**
	 * Public identifier for this fragment; it is not used anywhere in the code below.
	 */
	public static final String TAG = "review_vod";

	private View rootView;
	private RadioGroup weekTab;
	private RadioGroup tab;
	private DragAndDropListView episodeListView;
	private EpisodeAdapter adapter;
	private View shadow;

	private View promotionLayout;
	private View adLayout;
	private ImageView bgLogo;

	private ViewPager promotionPager;
	private ViewPagerIndicator promotionIndicator;
	private PromotionPagerAdapter promotionPagerAdapter;

	private ListView promotionList;
	private PromotionListAdapter promotionListAdapter;
	private Promotion mPromotion;

	/**
	 * Each source has at most one load running, because each getXxxEpisodeList method cancels the
	 * old task before it starts a new one.
	 */
	private GetFreeEpisodeTask freeTask;
	private GetFreeKbs2EpisodeTask freeKbs2Task;
	private GetNonFreeEpisodeTask nonFreeTask;

	/**
	 * Stays -1 until setOrientation is called, and setOrientationView passes it to isLand on every
	 * call.
	 */
	private int mOrientation = -1;

	/**
	 * Each of the three maps is keyed by a weekday radio id such as R.id.mon, and each value
	 * collects every page loaded so far for that day. A missing or null entry means the day has no
	 * data yet.
	 */
	private Map<Integer, EpisodeList> mFreeData = new HashMap<Integer, EpisodeList>();
	private Map<Integer, EpisodeList> mFreeKbs2Data = new HashMap<Integer, EpisodeList>();
	private Map<Integer, EpisodeList> mNonFreeData = new HashMap<Integer, EpisodeList>();

	/**
	 * These are the starting selections; onCreateView replaces mCheckedWeek with yesterday's
	 * weekday before init runs.
	 */
	private int mCheckedID = R.id.freeKbs1;
	private int mCheckedWeek = R.id.mon;

	private Handler mHandler = new Handler();
	private View logo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.review_vod, container, false);
		// On first creation the promotion comes from the fragment arguments; after recreation it
		// comes from the bundle that onSaveInstanceState fills under the same key.
		mPromotion = (Promotion)(savedInstanceState == null ? getArguments() : savedInstanceState).getSerializable("promotion");
		// Must be set before init, because init checks this radio, and that check sets off the
		// first load.
		mCheckedWeek = getDayOfToday();
		init();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reapplies the layout for the orientation once the view exists; if the fragment is not
		// attached, the call is skipped without a message.
		try {
			setOrientationView();
		} catch(NotAttachedException e) {
		}
	}

	/**
	 * Returns the weekday radio id for yesterday, not today, because the calendar is moved back
	 * one day first. For example, on a Monday c becomes Sunday and the result is R.id.sun. The
	 * default branch is only a guard, since DAY_OF_WEEK always yields one of the seven cases.
	 */
	private int getDayOfToday() {
		Calendar c = KCalendarGetter.getInstance();
		c.add(Calendar.DATE, -1);
		final int Day;
		switch(c.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY : Day = R.id.sun; break;
		case Calendar.MONDAY : Day = R.id.mon; break;
		case Calendar.TUESDAY : Day = R.id.tues; break;
		case Calendar.WEDNESDAY : Day = R.id.wed; break;
		case Calendar.THURSDAY : Day = R.id.thur; break;
		case Calendar.FRIDAY : Day = R.id.fri; break;
		case Calendar.SATURDAY : Day = R.id.sat; break;
		default : Day = R.id.mon; break;
		}
		return Day;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("promotion", mPromotion);
	}


	/**
	 * Everything sits in one try block, so a failure part way through is logged and every view
	 * after that point stays unassigned.
	 */
	private void init() {
		try {
			IClientInitInfo.OpenUrlInfo kshop = AppEnvironmentFactory.getDefaultEnvironment().getKShopInfo();
			if(kshop!=null && kshop.getName()!=null){
				RadioButton nonFree = (RadioButton)rootView.findViewById(R.id.nonFree);
				nonFree.setText(kshop.getName());
			}

			// The nonFree source tab stays visible only when isReviewConpia is true; when it is
			// hidden, that source can still load only if mCheckedID is set to it some other way.
			if(!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isReviewConpia()) {
				((RadioButton)rootView.findViewById(R.id.nonFree)).setVisibility(View.GONE);
			}

			shadow = rootView.findViewById(R.id.shadow);

			rootView.findViewById(R.id.menuButton).setOnClickListener(this);
			rootView.findViewById(R.id.searchButton).setOnClickListener(this);

			promotionLayout = rootView.findViewById(R.id.promotion_layout);
			adLayout = rootView.findViewById(R.id.adLayout);

			promotionPager = (ViewPager)rootView.findViewById(R.id.promotionPager);
			promotionPagerAdapter = new PromotionPagerAdapter(this, promotionPager, this);
			promotionPager.setAdapter(promotionPagerAdapter);
			promotionPager.setOnPageChangeListener(this);
			// onTouch takes touches on the pager so that a parent does not steal its horizontal
			// swipes.
			promotionPager.setOnTouchListener(this);
			promotionIndicator = (ViewPagerIndicator)rootView.findViewById(R.id.pagerIndicator);

			promotionList = (ListView)rootView.findViewById(R.id.promotionList);
			promotionListAdapter = new PromotionListAdapter();
			promotionList.setAdapter(promotionListAdapter);
			promotionList.setOnItemClickListener(this);

			episodeListView = (DragAndDropListView)rootView.findViewById(R.id.episodeListView);
			adapter = new EpisodeAdapter();
			episodeListView.setAdapter(adapter);
			episodeListView.setOnReloadingListener(this);
			episodeListView.setOnItemClickListener(this);
			episodeListView.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			episodeListView.setMoreView(new DefaultMoreView(getBaseActivity()));
			// Loading more stays off until a finished task reports through resetAdapter that its
			// source has more pages.
			episodeListView.setMoreEnable(false);

			tab = (RadioGroup)rootView.findViewById(R.id.tab);
			tab.setOnCheckedChangeListener(this);

			weekTab = (RadioGroup)rootView.findViewById(R.id.weekTab);
			weekTab.setOnCheckedChangeListener(this);
			logo = rootView.findViewById(R.id.logo);
			bgLogo = (ImageView)rootView.findViewById(R.id.list_bg_logo);

			if(!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
				rootView.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}

			// Must come after the assignments above, because setOrientationView uses
			// promotionList, promotionLayout and shadow.
			setOrientationView();
			// If this changes the checked radio, onCheckedChanged runs, and its performRefresh
			// leads to onRefresh and the first load for the current source and day.
			weekTab.check(mCheckedWeek);

			// The logo is hidden only when at least one promotion exists; both adapters get the
			// same list, so a position means the same item in the pager and in the list.
			if(mPromotion != null && mPromotion.getTvPromotions() != null) {
				List<PromotionItem> promotionList = (List<PromotionItem>) mPromotion.getTvPromotions();
				if(promotionList.size() > 0) {
					logo.setVisibility(View.GONE);
					promotionPagerAdapter.setPromotionItems(promotionList);
					promotionIndicator.setPageCount(promotionPagerAdapter.getCount(), promotionPager.getCurrentItem());
					promotionListAdapter.setPromotionItems(promotionList);
				}
			}

		} catch(Exception e) {
			BaseLog.e(e);
		}
	}



	/**
	 * Cancelling the running task makes its onPostExecute skip all work through the isCancelled
	 * check. The new task holds the weekday that is selected at this moment, and a null episodeId
	 * asks for the first page.
	 */
	private void getFreeEpisodeList(String episodeId) {
		if(freeTask != null) {
			freeTask.cancel(true);
			freeTask = null;
		}

		if(freeTask == null) {
			freeTask = new GetFreeEpisodeTask(mCheckedWeek);
			freeTask.execute(episodeId);
		}
	}

	/**
	 * Same flow as getFreeEpisodeList, but for the freeKbs2 source and its task field.
	 */
	private void getFreeKbs2EpisodeList(String episodeId) {
		if(freeKbs2Task != null) {
			freeKbs2Task.cancel(true);
			freeKbs2Task = null;
		}

		if(freeKbs2Task == null) {
			freeKbs2Task = new GetFreeKbs2EpisodeTask(mCheckedWeek);
			freeKbs2Task.execute(episodeId);
		}
	}

	/**
	 * Same flow as getFreeEpisodeList, but for the nonFree source and its task field.
	 */
	private void getNonFreeEpisodeList(String episodeId) {
		if(nonFreeTask != null) {
			nonFreeTask.cancel(true);
			nonFreeTask = null;
		}

		if(nonFreeTask == null) {
			nonFreeTask = new GetNonFreeEpisodeTask(mCheckedWeek);
			nonFreeTask.execute(episodeId);
		}
	}

	/**
	 * The orientation is saved even before the view exists, and onViewCreated applies it later.
	 * Any failure while updating a view that already exists is ignored.
	 */
	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		mOrientation = orientation;
		if(getView() != null) {
			try {
				setOrientationView();
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Landscape shows the promotion list and the shadow and hides the pager layout; portrait does
	 * the reverse, so only one of the two promotion views shows at a time.
	 */
	public void setOrientationView() throws NotAttachedException{
		if(isLand(mOrientation)) {
			promotionList.setVisibility(View.VISIBLE);
			promotionLayout.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
		} else {
			promotionList.setVisibility(View.GONE);
			shadow.setVisibility(View.GONE);
			promotionLayout.setVisibility(View.VISIBLE);
		}
	}

	public void startPromotion(PromotionItem promotion) {
		if(AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch() && promotion.getKeyword() != null && promotion.getKeyword().length() > 0) {
			searchPromotion(promotion);
		} else {

			if(promotion.getOpenUrl() != null && promotion.getOpenUrl().length() > 0) {
				String url = promotion.getOpenUrl();

				if(promotion.getOpenTarget().equals("in")) {
					try {
						Uri uri = Uri.parse(url);
						if(uri.getScheme().equals("playerk")) {
							String host = uri.getHost();
							// The code is the first path segment, so a playerk URI with no path
							// throws here, and the catch below logs it.
							String code = uri.getPathSegments().get(0);
							if(host.equals("L")) {
								playChannel(code);
							} else {
								if(getLoginManager().isLogin()) {
									//다시보기 재생
									playOnDemandWithId(code);
								}
							}
						}
					} catch(Exception e) {
						BaseLog.e(e);
					}
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * The more flag comes from the data just loaded, and the notify call makes the list recompute
	 * its rows and the visibility of bgLogo.
	 */
	public void resetAdapter(boolean more) {
		episodeListView.setMoreEnable(more);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Both radio groups share this handler, which saves the new selection. The refresh and more
	 * states are reset first so that performRefresh starts a clean first-page load for the new
	 * source and day.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(group.getId()) {
		case R.id.tab :
			mCheckedID = checkedId;
			break;

		case R.id.weekTab :
			mCheckedWeek = checkedId;
			break;
		}
		episodeListView.setMoreEnable(false);
		episodeListView.resetRefresh();
		episodeListView.performRefresh();

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator on the same page as the pager.
		promotionIndicator.onPageSelected(position);
	}

	@Override
	public void onClick(View view) {
		try {
			switch(view.getId()) {
			case R.id.menuButton :
				getMainActivity().setMenuVisiblity(true);
				break;
			case R.id.searchButton :
				startSearch(null);
				break;
			}
		} catch(Exception e) {
			BaseLog.e(e);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			switch(parent.getId()) {
			case R.id.promotionList :
				PromotionItem promotion = promotionListAdapter.getItem(position);
				startPromotion(promotion);
				break;
			}
		} catch(Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Pager taps look up the item in promotionListAdapter, which holds the same list as the pager
	 * adapter, so the positions match.
	 */
	@Override
	public void onItemClick(ViewPager pager, int position) {
		PromotionItem promotion = promotionListAdapter.getItem(position);
		startPromotion(promotion);
	}


	public void searchPromotion(PromotionItem promotion) {
		String keyword = promotion.getKeyword();
		startSearch(keyword);
	}

	/**
	 * Opens WebViewActivity on the search URL with mode 0 and a fixed title, adding a keyword only
	 * when one is given. It is started from the activity, so the result goes to the activity's
	 * onActivityResult and not to this fragment.
	 */
	public void startSearch(String keyword) {
		try {
			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter urlGetter = ae.getUrlGetter();
			Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
			intent.putExtra("mode", 0);
			if(keyword != null) {
				intent.putExtra("keyword", keyword);
			}

			intent.putExtra("title", getString(R.string.review_str3));
			intent.putExtra("url", urlGetter.getSearchUrl());

			getBaseActivity().startActivityForResult(intent, 2834);
		} catch(NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Passes a null cursor, which makes the task that runs throw away any cached entry for the
	 * weekday once results come back.
	 */
	@Override
	public void onRefresh() {
		switch(mCheckedID) {
		case R.id.freeKbs1 :
			getFreeEpisodeList(null);
			break;

		case R.id.freeKbs2 :
			getFreeKbs2EpisodeList(null);
			break;

		case R.id.nonFree :
			getNonFreeEpisodeList(null);
			break;
		}
	}

	/**
	 * The cursor for the next page is the id of the last episode cached for the current source and
	 * day. If nothing is cached yet, no request is made.
	 */
	@Override
	public void onMore() {
		switch(mCheckedID) {
		case R.id.freeKbs1 :
			if(mFreeData.get(mCheckedWeek) != null) {
				List<Episode> list = (List<Episode>) mFreeData.get(mCheckedWeek).getList();
				if(list != null && list.size() > 0) {
					getFreeEpisodeList(list.get(list.size()-1).getId());
				}
			}
			break;

		case R.id.freeKbs2 :
			if(mFreeKbs2Data.get(mCheckedWeek) != null) {
				List<Episode> list = (List<Episode>) mFreeKbs2Data.get(mCheckedWeek).getList();
				if(list != null && list.size() > 0) {
					getFreeKbs2EpisodeList(list.get(list.size()-1).getId());
				}
			}
			break;

		case R.id.nonFree :
			if(mNonFreeData.get(mCheckedWeek) != null) {
				List<Episode> list = (List<Episode>) mNonFreeData.get(mCheckedWeek).getList();
				if(list != null && list.size() > 0) {
					getNonFreeEpisodeList(list.get(list.size()-1).getId());
				}
			}
			break;
		}
	}

	/**
	 * On a press, the parent is told not to intercept, so the pager receives horizontal drags. On
	 * release, that happens again only while the parent has a layout request pending. Returning
	 * false lets the pager handle the event as usual.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN :
			view.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP :
			if(view.getParent().isLayoutRequested()) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return false;
	}


	/**
	 * Shows the episodes for the current source and weekday as rows of COLUMN_COUNT cells, and
	 * shows a single empty row when there is nothing to list.
	 */
	class EpisodeAdapter extends BaseAdapter implements DragAndDropAdapter {

		int COLUMN_COUNT = 3;
		/**
		 * Set by the load tasks: false while a load runs, true when a load ends with nothing to
		 * show.
		 */
		boolean isEmpty = false;
		/**
		 * getCount caches the row count here, and isEmpty and getItemViewType read it, so the
		 * value is only correct after getCount has run.
		 */
		int episodeCount = 0;

		LayoutInflater inflater;
		public EpisodeAdapter() throws NotAttachedException{
			inflater = LayoutInflater.from(getBaseActivity());
		}

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
		}

		public boolean isEmpty() {
			return isEmpty || episodeCount <= 0;
		}

		/**
		 * bgLogo is hidden while the list is empty and shown once there are rows.
		 */
		@Override
		public void notifyDataSetChanged() {
			if(isEmpty()) {
				bgLogo.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		/**
		 * Works out the number of rows by rounding up: 7 episodes gives 7/3 = 2 with remainder 1,
		 * so 3 rows, and 6 episodes gives 2 rows. The last branch covers nonFree and any other tab
		 * id.
		 */
		@Override
		public int getCount() {
			episodeCount = 0;
			if(mCheckedID == R.id.freeKbs1) {
				if(mFreeData.get(mCheckedWeek) != null) {
					int length = mFreeData.get(mCheckedWeek).getList().size();
					episodeCount = length%COLUMN_COUNT > 0 ? length/COLUMN_COUNT+1 : length/COLUMN_COUNT;
				}
			} else if(mCheckedID == R.id.freeKbs2) {
				if(mFreeKbs2Data.get(mCheckedWeek) != null) {
					int length = mFreeKbs2Data.get(mCheckedWeek).getList().size();
					episodeCount = length%COLUMN_COUNT > 0 ? length/COLUMN_COUNT+1 : length/COLUMN_COUNT;
				}
			} else {
				if(mNonFreeData.get(mCheckedWeek) != null) {
					int length = mNonFreeData.get(mCheckedWeek).getList().size();
					episodeCount = length%COLUMN_COUNT > 0 ? length/COLUMN_COUNT+1 : length/COLUMN_COUNT;
				}
			}
			// When the empty flag is set, this reports one row while episodeCount stays 0, so
			// getItemViewType gives type 0 and the empty layout is drawn.
			return isEmpty ? 1 : episodeCount;
		}

		@Override
		public Episode[] getItem(int position) {
			if(mCheckedID == R.id.freeKbs1) {
				if(mFreeData.get(mCheckedWeek) != null) {

					List<Episode> list = (List<Episode>) mFreeData.get(mCheckedWeek).getList();

					Episode[] episodes = new Episode[COLUMN_COUNT];
					int realLeangth = list.size();
					for(int i = 0 ; i < COLUMN_COUNT ; ++i) {
						int realPosition = COLUMN_COUNT*position+i;
						if(realPosition < realLeangth) {
							episodes[i] = mFreeData.get(mCheckedWeek).getList().get(realPosition);
						}
					}
					return episodes;
				}
			} else if (mCheckedID == R.id.freeKbs2) {
				if(mFreeKbs2Data.get(mCheckedWeek) != null) {

					List<Episode> list = (List<Episode>) mFreeKbs2Data.get(mCheckedWeek).getList();

					Episode[] episodes = new Episode[COLUMN_COUNT];
					int realLeangth = list.size();
					for(int i = 0 ; i < COLUMN_COUNT ; ++i) {
						int realPosition = COLUMN_COUNT*position+i;
						if(realPosition < realLeangth) {
							episodes[i] = mFreeKbs2Data.get(mCheckedWeek).getList().get(realPosition);
						}
					}
					return episodes;
				}
			} else {
				if(mNonFreeData.get(mCheckedWeek) != null) {
					List<Episode> list = (List<Episode>) mNonFreeData.get(mCheckedWeek).getList();

					Episode[] episodes = new Episode[COLUMN_COUNT];
					int realLeangth = list.size();
					for(int i = 0 ; i < COLUMN_COUNT ; ++i) {
						int realPosition = COLUMN_COUNT*position+i;
						if(realPosition < realLeangth) {
							episodes[i] = mNonFreeData.get(mCheckedWeek).getList().get(realPosition);
						}
					}
					return episodes;
				}
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The type depends on the total count and not on the position, so every row has the
			// same type: 0 is the empty placeholder and 1 is a row of episodes.
			return episodeCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two types, so a recycled empty-row view is never passed to the episode branch, or
			// the reverse.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view of type 0 already holds the empty layout, so it is reused as it is.
			if(getItemViewType(position) == 0) {
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			} else {
				if(convertView == null) {
					try {
						convertView = new LinearLayout(getBaseActivity());
					} catch(NotAttachedException e) {
					}
				}
				((ViewGroup)convertView).removeAllViews();
				// The recycled row is emptied first and then filled again. Each of the three slots
				// gets a weight-1 cell, so a partial last row keeps the same column widths.
				final Episode[] row = getItem(position);
				for(int i = 0; i < row.length ; ++i) {
					final Episode item = row[i];
					if(item != null) {
						View cell = inflater.inflate(R.layout.review_episode_item,(ViewGroup)convertView, false);
						WebImageView mainImage = (WebImageView)cell.findViewById(R.id.mainImage);
						mainImage.setURL(item.getImageUrl());

						TextView title = (TextView)cell.findViewById(R.id.title);
						title.setText(item.getEpisodeTitle());

						TextView chAndDate = (TextView)cell.findViewById(R.id.channelAndDate);
						// Shows the channel name, then " / ", then the programming date formatted
						// by KTextUtils.reviewDateFormat.
						chAndDate.setText(new StringBuilder(String.valueOf(item.getChannelName())).append(" / ").append(KTextUtils.reviewDateFormat(item.getProgrammingDate(), "0000")).toString());

						((LinearLayout)convertView).addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
						// The listener keeps the episode for this cell, so a tap plays that
						// episode even after the row is reused.
						cell.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									getMainActivity().playOnDemand(item);
								} catch(NotAttachedException e) {
									BaseLog.e(e);
								}
							}
						});
						// Adds a divider after every cell except the last, so a row of three gets
						// two dividers.
						if(i != row.length-1) {
							inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup)convertView);
						}
					} else {
						// An empty slot gets a blank view of the same weight and its divider, so
						// the cells that remain line up under full rows.
						try {
							((LinearLayout)convertView).addView(new View(getBaseActivity()),
									new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
							if(i != row.length-1) {
								inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup)convertView);
							}
						} catch(NotAttachedException e) {
						}
					}

				}
			}
			return convertView;
		}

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

	/**
	 * Feeds the landscape promotion list from its own copy of the items, and images load through
	 * WebImageView.
	 */
	class PromotionListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<PromotionItem> items = new ArrayList<PromotionItem>();

		public PromotionListAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		/**
		 * Replaces the whole contents; the entries are copied, so later changes to the caller's
		 * list are not reflected.
		 */
		public void setPromotionItems(List<PromotionItem> list) {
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
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.review_promotion_list_item, parent, false);
			}
			WebImageView view = (WebImageView)convertView.findViewById(R.id.promotionImage);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setURL(getItem(position).getImageUrl());
			return convertView;
		}

	}

	/**
	 * Loads one page of free episodes for one weekday. params[0] is the cursor: the last episode
	 * id, or null for the first page.
	 */
	class GetFreeEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		/**
		 * Fixed when the task is created, so a late result is stored under the day that was asked
		 * for, even if the user picks another day meanwhile.
		 */
		final int mWeek;

		public GetFreeEpisodeTask(int week) {
			mWeek = week;
		}

		/**
		 * Written in doInBackground and read in onPostExecute; a null value marks the request as a
		 * first-page load.
		 */
		String freeLastId = null;

		/**
		 * Clears the empty flag before loading, so the empty placeholder is not shown while the
		 * request runs.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> freeTvEpisode;
			try {
				DataGetter dg = getDataGetter();
				// With no parameters, the cursor stays null and the request is for the first page.
				try {freeLastId = params[0];} catch(Exception e) {}
				// Turns the radio id into a number from 1 for Monday to 7 for Sunday; for example,
				// R.id.wed becomes 3. An unknown id keeps the default of 1.
				int week = 1;
				switch(mWeek) {
				case R.id.mon :
					week = 1;
					break;
				case R.id.tues:
					week = 2;
					break;
				case R.id.wed:
					week = 3;
					break;
				case R.id.thur:
					week = 4;
					break;
				case R.id.fri:
					week = 5;
					break;
				case R.id.sat:
					week = 6;
					break;
				case R.id.sun:
					week = 7;
					break;
				}
				freeTvEpisode = dg.getFreeTvEpisode("11", freeLastId, week);
			} catch(Exception e) {
				BaseLog.e(e);
				// Any exception becomes result code 1, so onPostExecute follows the failure branch
				// and shows a toast.
				freeTvEpisode = new HttpResultDTO<EpisodeList>(1, "");
			}
			return freeTvEpisode;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if(!isCancelled()) {

				// Result code 0 means success, and only then is getObject read.
				if(result.getResult() == 0) {
					List<Episode> list = (List<Episode>) result.getObject().getList();
					if(list != null && list.size() > 0) {
						// A first-page result replaces the cached entry. A cursor result is
						// appended, so 20 cached plus 10 new gives 30, and the more flag takes the
						// new page's value.
						if(freeLastId == null) {
							mFreeData.put(mWeek, null);
						}

						if(mFreeData.get(mWeek) == null) {
							mFreeData.put(mWeek, result.getObject());
						} else {
							List origin = mFreeData.get(mWeek).getList();
							origin.addAll(list);
							mFreeData.get(mWeek).setMore(result.getObject().hasMore());
						}
					} else {
						// An empty page keeps the cached episodes but turns off loading more.
						if(mFreeData.get(mWeek) != null) {
							mFreeData.get(mWeek).setMore(false);
						}
					}
				} else {
					// On failure the cached data stays as it was, and the user only sees a toast.
					try {
						Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
					} catch(NotAttachedException e) {
						BaseLog.e(e);
					}
				}

				// The list is touched only while this source's tab is selected. The refresh and
				// more spinners stop only if the result's weekday is still the selected one.
				if(mCheckedID == R.id.freeKbs1) {
					if(mWeek == mCheckedWeek) {
						episodeListView.resetRefresh();
						episodeListView.resetMore();
					}

					if(mFreeData.get(mWeek) != null && mFreeData.get(mWeek).getList() != null && mFreeData.get(mWeek).getList().size() > 0) {
						// The more flag comes from the entry for this task's weekday.
						resetAdapter(mFreeData.get(mWeek).hasMore());
					} else {
						// Setting the empty flag makes getCount return one placeholder row and
						// hides bgLogo.
						adapter.setEmpty(true);
						resetAdapter(false);
					}
				}

				// Cleared only after a result that was not cancelled; when the task was cancelled,
				// the get method has already cleared the field.
				freeTask = null;
			}
		}
	}

	/**
	 * Same flow as GetFreeEpisodeTask, but it sends "12" as the first request argument, fills
	 * mFreeKbs2Data and updates the list only under the freeKbs2 tab.
	 */
	class GetFreeKbs2EpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		final int mWeek;

		public GetFreeKbs2EpisodeTask(int week) {
			mWeek = week;
		}

		String freeLastId = null;

		/**
		 * Clears the empty flag before loading, as the free task does.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			if(adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> freeTvEpisode;
			try {
				DataGetter dg = getDataGetter();
				try {freeLastId = params[0];} catch(Exception e) {}
				int week = 1;
				switch(mWeek) {
				case R.id.mon :
					week = 1;
					break;
				case R.id.tues:
					week = 2;
					break;
				case R.id.wed:
					week = 3;
					break;
				case R.id.thur:
					week = 4;
					break;
				case R.id.fri:
					week = 5;
					break;
				case R.id.sat:
					week = 6;
					break;
				case R.id.sun:
					week = 7;
					break;
				}
				// Sends "12" where the free task sends "11", with the same cursor and weekday
				// number.
				freeTvEpisode = dg.getFreeTvEpisode("12", freeLastId, week);
			} catch(Exception e) {
				BaseLog.e(e);
				freeTvEpisode = new HttpResultDTO<EpisodeList>(1, "");
			}
			return freeTvEpisode;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if(!isCancelled()) {

				if(result.getResult() == 0) {
					List<Episode> list = (List<Episode>) result.getObject().getList();
					if(list != null && list.size() > 0) {
						// A null cursor means a first page, which replaces the cached entry for
						// this weekday; a cursor page is appended instead.
						if(freeLastId == null) {
							mFreeKbs2Data.put(mWeek, null);
						}

						if(mFreeKbs2Data.get(mWeek) == null) {
							mFreeKbs2Data.put(mWeek, result.getObject());
						} else {
							List origin = mFreeKbs2Data.get(mWeek).getList();
							origin.addAll(list);
							mFreeKbs2Data.get(mWeek).setMore(result.getObject().hasMore());
						}
					} else {
						if(mFreeKbs2Data.get(mWeek) != null) {
							mFreeKbs2Data.get(mWeek).setMore(false);
						}
					}
				} else {
					try {
						Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
					} catch(NotAttachedException e) {
						BaseLog.e(e);
					}
				}

				// Updates the list only while the freeKbs2 tab is selected.
				if(mCheckedID == R.id.freeKbs2) {
					if(mWeek == mCheckedWeek) {
						episodeListView.resetRefresh();
						episodeListView.resetMore();
					}

					if(mFreeKbs2Data.get(mWeek) != null && mFreeKbs2Data.get(mWeek).getList() != null && mFreeKbs2Data.get(mWeek).getList().size() > 0) {
						resetAdapter(mFreeKbs2Data.get(mWeek).hasMore());
					} else {
						adapter.setEmpty(true);
						resetAdapter(false);
					}
				}

				freeKbs2Task = null;
			}
		}
	}

	/**
	 * Same flow as GetFreeEpisodeTask, but it calls getNonFreeTvEpisode with only the cursor and
	 * weekday, and fills mNonFreeData.
	 */
	class GetNonFreeEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		final int mWeek;

		public GetNonFreeEpisodeTask(int week) {
			mWeek = week;
		}

		String nFreeLastId = null;

		protected void onPreExecute() {
			super.onPreExecute();
			if(adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> nonFreeTvEpisode;
			try {
				DataGetter dg = getDataGetter();
				try {nFreeLastId = params[0];} catch(Exception e) {}
				int week = 1;
				switch(mWeek) {
				case R.id.mon :
					week = 1;
					break;
				case R.id.tues:
					week = 2;
					break;
				case R.id.wed:
					week = 3;
					break;
				case R.id.thur:
					week = 4;
					break;
				case R.id.fri:
					week = 5;
					break;
				case R.id.sat:
					week = 6;
					break;
				case R.id.sun:
					week = 7;
					break;
				}
				// This request takes no source argument, unlike the two free tasks.
				nonFreeTvEpisode = dg.getNonFreeTvEpisode(nFreeLastId, week);
			} catch(Exception e) {
				BaseLog.e(e);
				nonFreeTvEpisode = new HttpResultDTO<EpisodeList>(1, "");
			}
			return nonFreeTvEpisode;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if(!isCancelled()) {
				if(result.getResult() == 0) {
					List<Episode> list = (List<Episode>) result.getObject().getList();
					if(list != null && list.size() > 0) {
						// First-page results replace the cached entry, and cursor pages are
						// appended to it.
						if(nFreeLastId == null) {
							mNonFreeData.put(mWeek, null);
						}

						if(mNonFreeData.get(mWeek) == null) {
							mNonFreeData.put(mWeek, result.getObject());
						} else {
							List origin = mNonFreeData.get(mWeek).getList();
							origin.addAll(list);
							mNonFreeData.get(mWeek).setMore(result.getObject().hasMore());
						}

					} else {
						if(mNonFreeData.get(mWeek) != null) {
							mNonFreeData.get(mWeek).setMore(false);
						}
					}
				} else {
					try {
						Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
					} catch(NotAttachedException e) {
						BaseLog.e(e);
					}
				}

				// Updates the list only while the nonFree tab is selected.
				if(mCheckedID == R.id.nonFree) {
					if(mWeek == mCheckedWeek) {
						episodeListView.resetRefresh();
						episodeListView.resetMore();
					}

					if(mNonFreeData.get(mWeek) != null && mNonFreeData.get(mWeek).getList() != null && mNonFreeData.get(mWeek).getList().size() > 0) {
						resetAdapter(mNonFreeData.get(mWeek).hasMore());
					} else {
						adapter.setEmpty(true);
						resetAdapter(false);
					}
				}

			}
		}
	}

	/**
	 * Fetches the promotion list again. On success with at least one item, it hides the logo and
	 * fills the pager, the indicator and the list. On failure or an empty list it shows the logo,
	 * and a cancelled task changes nothing.
	 */
	class GetPromotionTask extends AsyncTask<Void, Void, HttpResultDTO<Promotion>> {

		@Override
		protected HttpResultDTO<Promotion> doInBackground(Void... params) {
			HttpResultDTO<Promotion> promotionList;
			try {
				promotionList = getDataGetter().getPromotionList();
			} catch(Exception e) {
				BaseLog.e(e);
				// Any exception becomes result code 1, which leads to the branch that shows the
				// logo.
				promotionList = new HttpResultDTO<Promotion>(1, "");
			}
			return promotionList;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Promotion> result) {
			super.onPostExecute(result);
			if(!isCancelled()) {
				if(result.getResult() == 0) {
					List<PromotionItem> promotionList = (List<PromotionItem>) result.getObject().getTvPromotions();
					if(promotionList.size() > 0) {
						logo.setVisibility(View.GONE);
						promotionPagerAdapter.setPromotionItems(promotionList);
						promotionIndicator.setPageCount(promotionPagerAdapter.getCount(), promotionPager.getCurrentItem());
						promotionListAdapter.setPromotionItems(promotionList);
						// Returning here skips the line below, so the logo stays hidden while
						// promotions are shown.
						return;
					}
				}
				logo.setVisibility(View.VISIBLE);
			}
		}

	}

}
