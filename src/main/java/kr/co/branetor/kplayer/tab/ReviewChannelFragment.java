/*
 * Builds a screen for browsing one review channel. It shows the selected channel's image,
 * promotion banners and a three-column grid of episodes split across two radio tabs. Channel and
 * promotion data come from the arguments or saved state, and the first review channel becomes
 * current. Each tab has its own background task that loads pages of episodes into its own cache
 * field. A tab loads from scratch on refresh and appends the next page, keyed by the last episode
 * id, on "more". mCheckedID and mCurChannel are shared by the tasks and the grid adapter, and they
 * decide which cache is drawn and whether a finished result is applied.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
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

/**
 * The fragment itself handles view clicks, tab changes, pager page changes, list reload callbacks
 * and promotion taps, so every listener registered in onCreateView is this instance.
 */
public class ReviewChannelFragment extends MainFragment implements
		View.OnTouchListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener, DragAndDropListView.OnReloadingListener,
		PromotionPagerAdapter.OnPromotionItemClickListener {

	public static final String TAG = "review_channel";

	private View v;

	private WebImageView channelImage;

	private RadioGroup tab;

	private ViewPager promotionPager;

	private View promotionLayout;

	private View adLayout;

	private PromotionPagerAdapter promotionPagerAdapter;

	private ListView promotionList;

	private PromotionListAdapter promotionListAdapter;

	private ViewPagerIndicator promotionIndicator;

	private DragAndDropListView episodeListView;

	private EpisodeAdapter adapter;

	/**
	 * Episodes for the newTap tab. It is null until a non-empty first page arrives and is reset to
	 * null when a new first page or channel is requested. Later pages are appended into its list
	 * in place.
	 */
	private EpisodeList mFreeData;

	/**
	 * Episodes for the kshopTap tab, kept by GetKshopEpisodeTask under the same rules as
	 * mFreeData.
	 */
	private EpisodeList mNonFreeData;

	private ImageView bgLogo;

	/**
	 * Stays -1 until setOrientation is first called. setOrientationView passes it to isLand to
	 * pick the portrait or landscape layout.
	 */
	private int mOrientation = -1;

	private Channels mChannelList;

	private ChannelItem mCurChannel;

	/**
	 * Starts on newTap, so the first refresh loads the free list. Both tasks and the adapter
	 * branch on this id.
	 */
	private int mCheckedID = R.id.newTap;

	private View shadow;

	private View logo;

	private Promotion mPromotion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.review_channel, container, false);

		// With no saved state, the arguments must carry "promotion" and "channels". Channels must
		// have at least one review channel, because item 0 becomes the current channel below.
		if (savedInstanceState == null) {
			savedInstanceState = getArguments();
		}
		mPromotion = (Promotion) savedInstanceState.getSerializable("promotion");
		mChannelList = (Channels) savedInstanceState.getSerializable("channels");

		try {
			shadow = v.findViewById(R.id.shadow);

			// The kshop tab label comes from the environment's shop info when it has a name. The
			// tab is hidden entirely unless the depth control enables isReviewConpia.
			IClientInitInfo.OpenUrlInfo kshop = AppEnvironmentFactory.getDefaultEnvironment().getKShopInfo();
			if (kshop != null && kshop.getName() != null) {
				RadioButton kshopTap = (RadioButton) v.findViewById(R.id.kshopTap);
				kshopTap.setText(kshop.getName());
			}
			if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isReviewConpia()) {
				((RadioButton) v.findViewById(R.id.kshopTap)).setVisibility(View.GONE);
			}

			channelImage = (WebImageView) v.findViewById(R.id.channelImage);
			mCurChannel = mChannelList.getReviewChannelItems().get(0);
			channelImage.setURL(mCurChannel.getChannelImageUrl());
			v.findViewById(R.id.channelSelectButton).setOnClickListener(this);

			v.findViewById(R.id.searchButton).setOnClickListener(this);
			v.findViewById(R.id.menuButton).setOnClickListener(this);

			promotionLayout = v.findViewById(R.id.promotion_layout);
			adLayout = v.findViewById(R.id.adLayout);

			promotionPager = (ViewPager) v.findViewById(R.id.promotionPager);
			// The adapter receives this fragment as its item click listener, so taps on a banner
			// page arrive in onItemClick(ViewPager, int).
			promotionPagerAdapter = new PromotionPagerAdapter(this, promotionPager, this);
			promotionPager.setAdapter(promotionPagerAdapter);

			promotionPager.setOnPageChangeListener(this);
			promotionPager.setOnClickListener(this);
			promotionPager.setOnTouchListener(this);
			promotionIndicator = (ViewPagerIndicator) v.findViewById(R.id.pagerIndicator);

			promotionList = (ListView) v.findViewById(R.id.promotionList);
			promotionListAdapter = new PromotionListAdapter();
			promotionList.setAdapter(promotionListAdapter);
			promotionList.setOnItemClickListener(this);

			episodeListView = (DragAndDropListView) v.findViewById(R.id.episodeListView);

			adapter = new EpisodeAdapter();
			episodeListView.setAdapter(adapter);

			episodeListView.setOnReloadingListener(this);
			episodeListView.setOnItemClickListener(this);
			episodeListView.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			episodeListView.setMoreView(new DefaultMoreView(getBaseActivity()));
			// "More" stays off until a fetched page reports hasMore through the task's
			// onPostExecute.
			episodeListView.setMoreEnable(false);

			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);

			// INVISIBLE rather than GONE keeps the button's space in the header, so the other
			// header views do not shift.
			if (!AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
				v.findViewById(R.id.searchButton).setVisibility(View.INVISIBLE);
			}

			tab = (RadioGroup) v.findViewById(R.id.tab);
			tab.setOnCheckedChangeListener(this);

			logo = v.findViewById(R.id.logo);

			// Applies the stored orientation before the first load, then asks the list to start
			// its refresh for the current tab and channel.
			setOrientationView();
			episodeListView.performRefresh();

			// The default logo is hidden only when there is at least one channel promotion. The
			// pager and the landscape list get the same list, so a position means the same item in
			// both. The indicator is sized to the pager's page count.
			if (mPromotion != null) {
				if (mPromotion.getChannelsPromotions() != null) {
					List<PromotionItem> promotionList = (List<PromotionItem>) mPromotion.getChannelsPromotions();
					if (promotionList.size() > 0) {
						logo.setVisibility(View.GONE);
						promotionPagerAdapter.setPromotionItems(promotionList);
						promotionIndicator.setPageCount(promotionPagerAdapter.getCount(), promotionPager.getCurrentItem());
						promotionListAdapter.setPromotionItems(promotionList);
					}
				}
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read in onCreateView, so a recreated fragment rebuilds without
		// its arguments. Episode caches are not saved and are fetched again.
		outState.putSerializable("promotion", mPromotion);
		outState.putSerializable("channels", mChannelList);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Re-applies the layout once the view exists. If the fragment is not attached, the
			// call is skipped.
			setOrientationView();
		} catch (BaseFragment.NotAttachedException e) {

		}
	}

	@Override
	public void setOrientation(int orientation) {
		super.setOrientation(orientation);
		// The orientation is always stored, but views are only switched while resumed. Otherwise
		// onCreateView and onViewCreated apply it later.
		mOrientation = orientation;
		if (isResumed()) {
			try {
				setOrientationView();
			} catch (Exception e) {
			}
		}
	}

	public void setOrientationView() throws NotAttachedException {
		// Landscape shows the vertical promotion list and the shadow and hides the pager block.
		// Portrait does the reverse.
		if (isLand(mOrientation)) {
			promotionList.setVisibility(View.VISIBLE);
			promotionLayout.setVisibility(View.GONE);
			shadow.setVisibility(View.VISIBLE);
		} else {
			promotionList.setVisibility(View.GONE);
			shadow.setVisibility(View.GONE);
			promotionLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Forwards the selected page so the indicator highlights the matching position.
		promotionIndicator.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void startPromotion(PromotionItem promotion) {
		// When total search is enabled, a non-empty keyword wins, and the promotion opens a search
		// instead of its URL.
		if (AppEnvironmentFactory.getDefaultEnvironment().getDepthControl().isTotalSearch()) {
			if (promotion.getKeyword() != null && promotion.getKeyword().length() > 0) { // 검색
				searchPromotion(promotion);
				return;
			}
		}
		// A promotion with neither a usable keyword nor a URL does nothing.
		if (promotion.getOpenUrl() == null || promotion.getOpenUrl().length() <= 0) {
			return;
		}

		String url = promotion.getOpenUrl();
		if (promotion.getOpenTarget().equals("in")) { //내부열림
			try {
				Uri uri = Uri.parse(url);
				if (uri.getScheme().equals("playerk")) {
					String host = uri.getHost();
					String code = uri.getPathSegments().get(0);
					if (host.equals("L")) { // Live
						playChannel(code);
					} else {
						if (getLoginManager().isLogin()) { // ODD
							playOnDemandWithId(code);
						}
					}
				}

			} catch (Exception e) {
				BaseLog.e(e);
			}
		} else { // 외부열림
			// Any other target hands the URL to the system with ACTION_VIEW so an outside app
			// opens it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	public void searchPromotion(PromotionItem promotion) {
		String keyword = promotion.getKeyword();
		startSearch(keyword);
	}

	public void startSearch(String keyword) {
		try {
			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter urlGetter = ae.getUrlGetter();
			// Opens the web search screen in mode 0, with the keyword only when one is given. It
			// is started from the base activity with request code 2834, so that activity, not this
			// fragment, receives the result.
			Intent intent = new Intent(getBaseActivity(), WebViewActivity.class);
			intent.putExtra("mode", 0);
			if (keyword != null) {
				intent.putExtra("keyword", keyword);
			}
			intent.putExtra("title", getString(R.string.review_str3));
			intent.putExtra("url", urlGetter.getSearchUrl());
			getBaseActivity().startActivityForResult(intent, 2834);
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	@Override
	public void onRefresh() {
		// A null last id asks for the first page of the current tab. An id matching neither tab
		// fetches nothing.
		switch (mCheckedID) {
			case R.id.newTap:
				getNewEpisodeList(null);
				break;
			case R.id.kshopTap:
				getKshopEpisodeList(null);
				break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onMore() {
		adapter.notifyDataSetChanged();
		List<Episode> list;
		// The id of the last loaded episode is the paging cursor. For example, with 7 episodes
		// cached it sends list.get(6).getId(). With no cache or an empty list, no request is made.
		switch (mCheckedID) {
			case R.id.newTap:
				if (mFreeData != null) {
					list = (List<Episode>) mFreeData.getList();
					if (list != null && list.size() > 0) {
						getNewEpisodeList(list.get(list.size() - 1).getId());
					}
				}
				break;
			case R.id.kshopTap:
				if (mNonFreeData != null) {
					list = (List<Episode>) mNonFreeData.getList();
					if (list != null && list.size() > 0) {
						getKshopEpisodeList(list.get(list.size() - 1).getId());
					}
				}
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The id is stored first because the adapter reads it when redrawing. The grid jumps to
		// the top with "more" off, redraws from the other tab's cache, then resets and triggers a
		// fresh load of page one.
		mCheckedID = checkedId;

		episodeListView.setSelection(0);
		episodeListView.setMoreEnable(false);
		adapter.notifyDataSetChanged();
		episodeListView.resetRefresh();
		episodeListView.performRefresh();
	}

	/**
	 * At most one kshop task is kept. A running one is cancelled before a new one starts, so an
	 * older result cannot overwrite the newer request's data.
	 */
	GetKshopEpisodeTask kshopTask;

	private void getKshopEpisodeList(String lastId) {
		if (kshopTask != null) {
			kshopTask.cancel(true);
			kshopTask = null;
		}

		kshopTask = new GetKshopEpisodeTask();
		kshopTask.channel = mCurChannel;
		kshopTask.execute(lastId);
	}

	private GetNewEpisodeTask newTask;

	/**
	 * Same single-task rule as getKshopEpisodeList, for the free list. The channel is captured at
	 * start so onPostExecute can tell if the user switched channels meanwhile.
	 */
	private void getNewEpisodeList(String lastId) {
		if (newTask != null) {
			newTask.cancel(true);
			newTask = null;
		}

		newTask = new GetNewEpisodeTask();
		newTask.channel = mCurChannel;
		newTask.execute(lastId);
	}

	/**
	 * Turns the list's "more" footer on or off and redraws the grid.
	 */
	public void resetAdapter(boolean more) {
		episodeListView.setMoreEnable(more);
		adapter.notifyDataSetChanged();
	}

	private void showSelectChannel() {
		try {
			// The dialog rows come from ArrayAdapter, which shows each ChannelItem through its
			// toString. The tapped index maps back into the same review channel list.
			List<ChannelItem> channels = (List<ChannelItem>) mChannelList.getReviewChannelItems();
			ListAdapter adapter = new ArrayAdapter<ChannelItem>(getMainActivity(), R.layout.default_spinner_item, channels);
			KAlertDialog.Builder builder = new KAlertDialog.Builder(getMainActivity());
			KAlertDialog.Builder dialog = builder.setTitle(this.getString(R.string.review_str4)).setAdapter(adapter, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChannelItem item = mChannelList.getReviewChannelItems().get(which);
					mCurChannel = item;

					channelImage.setURL(mCurChannel.getChannelImageUrl(2));
					// Both caches are dropped so neither tab shows the previous channel's episodes
					// before the refresh for the new channel completes.
					mFreeData = null;
					mNonFreeData = null;
					// The qualified field is needed here because the local ListAdapter named
					// adapter shadows the episode adapter field.
					ReviewChannelFragment.this.adapter.notifyDataSetChanged();
					episodeListView.setSelection(0);
					episodeListView.setMoreEnable(false);
					episodeListView.resetRefresh();
					episodeListView.performRefresh();
				}
			});
			dialog.show(getChildFragmentManager(), "select_channel");
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View view) {
		try {
			// Dispatches by view id. Any exception from a handler is printed instead of
			// propagating.
			switch (view.getId()) {
				case R.id.menuButton:
					getMainActivity().setMenuVisiblity(true);
					break;
				case R.id.channelSelectButton:
					showSelectChannel();
					break;
				case R.id.searchButton:
					startSearch(null);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(ViewPager pager, int position) {
		// The pager position is looked up in the list adapter, which holds the same promotion list
		// as the pager adapter.
		PromotionItem promotion = promotionListAdapter.getItem(position);
		startPromotion(promotion);
	}

	/**
	 * Fetches one page of the channel's non-free episodes and merges it into mNonFreeData. channel
	 * must be set before execute. A null cursor means first page.
	 */
	class GetKshopEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		ChannelItem channel;
		String lastIDKShop = null;

		@Override
		protected  void onPreExecute() {
			super.onPreExecute();

			// Clears the empty flag before loading, so the placeholder row is not forced while the
			// request runs.
			if (adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			try {
				DataGetter dg = getDataGetter();
				boolean isVideo = mChannelList.getChannelByCode(channel.getId()).isVideo();
				String channelCode = channel.getId();
				try {
					// A missing argument leaves the cursor null, which is treated as a first-page
					// request.
					lastIDKShop = params[0];
				} catch (Exception e) {

				}
				return dg.getReviewChannelNonFreeEpisode(channelCode, lastIDKShop, true);
			} catch (Exception e) {
				BaseLog.e(e);
			}
			// The fallback result carries code 1, which onPostExecute treats as failure and
			// reports with a toast.
			return new HttpResultDTO<EpisodeList>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				// Code 0 is success. A first-page result clears the cache first. A non-empty page
				// either becomes the cache or is appended with its hasMore copied. An empty page
				// marks an existing cache as finished. For example, 6 cached plus a page of 3 with
				// hasMore false gives 9 with "more" off.
				if (result.getResult() == 0) {
					List<Episode> list;
					if (lastIDKShop == null) {
						mNonFreeData = null;
					}
					list = (List<Episode>) result.getObject().getList();
					if (list != null && list.size() > 0) {
						if (mNonFreeData == null) {
							mNonFreeData = result.getObject();
						} else {
							List<Episode> origin = (List<Episode>) mNonFreeData.getList();
							origin.addAll(list);
							mNonFreeData.setMore(result.getObject().hasMore());
						}
					} else {
						if (mNonFreeData != null) {
							mNonFreeData.setMore(false);
						}
					}
				} else {
					try {
						Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
					} catch (NotAttachedException e) {
						BaseLog.e(e);
					}
				}

				// The list is touched only while this tab is selected. Spinners are reset only
				// when the result belongs to the current channel. With cached episodes "more"
				// follows hasMore; otherwise the adapter is flagged empty.
				if (mCheckedID == R.id.kshopTap) { // 에피소드 탭이 선택됨
					if (channel.equals(mCurChannel)) { // 결과가 현재 선택된 채널에 대한 결과이므로 반영한다.
						episodeListView.resetRefresh();
						episodeListView.resetMore();
					}

					if (mNonFreeData != null && mNonFreeData.getList() != null && mNonFreeData.getList().size() > 0) { //more 결과가 있음.
						episodeListView.setMoreEnable(mNonFreeData.hasMore());
					} else {
						adapter.setEmpty(true);
						episodeListView.setMoreEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same flow as GetKshopEpisodeTask, but for the free list in mFreeData and the newTap tab.
	 */
	class GetNewEpisodeTask extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		ChannelItem channel;
		String lastIDNew = null;

		@Override
		protected  void onPreExecute() {
			super.onPreExecute();

			if (adapter != null) {
				adapter.setEmpty(false);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			try {
				DataGetter dg = getDataGetter();
				// The channel is looked up by id in mChannelList to learn whether it is video, and
				// that flag is passed to the free-episode request.
				boolean isVideo = mChannelList.getChannelByCode(channel.getId()).isVideo();
				String channelCode = channel.getId();
				try {
					lastIDNew = params[0];
				} catch (Exception e) {

				}
				return dg.getReviewChannelFreeEpisode(channelCode, lastIDNew, isVideo);
			} catch (Exception e) {
				BaseLog.e(e);
			}
			return new HttpResultDTO<EpisodeList>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (result.getResult() == 0) {
					List<Episode> list;
					// The cache is cleared for a first page only. For a "more" page, the new page
					// is appended to the existing list.
					if (lastIDNew == null) {
						mFreeData = null;
					}
					list = (List<Episode>) result.getObject().getList();
					if (list != null && list.size() > 0) {
						if (mFreeData == null) {
							mFreeData = result.getObject();
						} else {
							List<Episode> origin = (List<Episode>) mFreeData.getList();
							origin.addAll(list);
							mFreeData.setMore(result.getObject().hasMore());
						}
					} else {
						if (mFreeData != null) {
							mFreeData.setMore(false);
						}
					}
				} else {
					try {
						Toast.makeText(getBaseActivity(), getString(R.string.review_down_fail), Toast.LENGTH_SHORT).show();
					} catch (NotAttachedException e) {
						BaseLog.e(e);
					}
				}

				if (mCheckedID == R.id.newTap) { // 에피소드 탭이 선택됨
					// The null check guards the equals call. The spinners reset only when the
					// channel that was fetched is still the current one.
					if (channel != null && channel.equals(mCurChannel)) { // 결과가 현재 선택된 채널에 대한 결과이므로 반영한다.
						episodeListView.resetRefresh();
						episodeListView.resetMore();
					}

					if (mFreeData != null && mFreeData.getList() != null && mFreeData.getList().size() > 0) { //more 결과가 있음.
						episodeListView.setMoreEnable(mFreeData.hasMore());
					} else {
						adapter.setEmpty(true);
						episodeListView.setMoreEnable(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the current tab's cache as rows of three episodes, or a single placeholder row when
	 * empty.
	 */
	class EpisodeAdapter extends BaseAdapter implements DragAndDropAdapter {
		private int COLUMN_COUNT = 3;
		/**
		 * Set by the tasks. When true, getCount reports one row so the placeholder can be drawn.
		 */
		boolean isEmpty = false;
		LayoutInflater inflater;
		/**
		 * Recomputed on every getCount and read by isEmpty and getItemViewType, so those reflect
		 * the last count taken.
		 */
		int episodeCount = 0;

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
		}

		public EpisodeAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public boolean isEmpty() {
			return isEmpty || episodeCount <= 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// The background logo is shown only while the grid has rows and hidden when it is
			// empty.
			if (this.isEmpty()) {
				bgLogo.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			episodeCount = 0;
			if (mCheckedID == R.id.newTap) {
				if (mFreeData != null) {
					int length = mFreeData.getList().size();
					// Rows are the episode count divided by three, rounded up. For example, 7
					// episodes give 7 / 3 = 2, plus 1 for the remainder, for 3 rows, while 6 give
					// exactly 2.
					episodeCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
				}
			} else if (mCheckedID == R.id.kshopTap) {
				if (mNonFreeData != null) {
					int length = mNonFreeData.getList().size();
					episodeCount = length % COLUMN_COUNT > 0 ? length / COLUMN_COUNT + 1 : length / COLUMN_COUNT;
				}
			}
			return isEmpty ? 1 : episodeCount;
		}

		@Override
		public Episode[] getItem(int position) {
			if (mCheckedID == R.id.newTap) {
				if (mFreeData != null) {
					List<Episode> list = (List<Episode>) mFreeData.getList();
					Episode[] episodes = new Episode[COLUMN_COUNT];
					int realPosition;
					int realLeangth = list.size();
					for (int i = 0; i < episodes.length; ++i) {
						realPosition = position * COLUMN_COUNT + i;
						if (realPosition < realLeangth) {
							episodes[i] = mFreeData.getList().get(realPosition);
						}
					}
					return episodes;
				}
			} else if (mCheckedID == R.id.kshopTap) {
				if (mNonFreeData != null) {
					List<Episode> list = (List<Episode>) mNonFreeData.getList();
					Episode[] episodes = new Episode[COLUMN_COUNT];
					int realPosition;
					int realLeangth = list.size();
					for (int i = 0; i < episodes.length; ++i) {
						realPosition = position * COLUMN_COUNT + i;
						if (realPosition < realLeangth) {
							episodes[i] = mNonFreeData.getList().get(realPosition);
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
			// Type 0 is the placeholder and type 1 a grid row. Reporting two types keeps recycled
			// placeholders and rows apart.
			return episodeCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					// The placeholder is inflated once and reused unchanged.
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
				}
			} else {
				if (convertView == null) {
					try {
						// A new LinearLayout is horizontal by default, so the weighted cells below
						// sit side by side.
						convertView = new LinearLayout(getBaseActivity());
					} catch (NotAttachedException e) {
					}
				}

				((ViewGroup) convertView).removeAllViews();

				// The recycled row is cleared above because it is rebuilt from scratch for each
				// position.
				Episode[] row = getItem(position);
				for (int i = 0; i < row.length; ++i) {
					final Episode item = row[i];
					if (item != null) {
						// Each cell is inflated against the row for layout params but added
						// manually with width 0 and weight 1, so the three columns share the width
						// equally.
						View cell = inflater.inflate(R.layout.review_episode_item, (ViewGroup) convertView, false);
						WebImageView mainImage = (WebImageView) cell.findViewById(R.id.mainImage);
						mainImage.setURL(item.getImageUrl());
						TextView title = (TextView) cell.findViewById(R.id.title);
						title.setText(item.getEpisodeTitle());
						TextView chAndDate = (TextView) cell.findViewById(R.id.channelAndDate);
						chAndDate.setText(item.getChannelName() + " / " + KTextUtils.reviewDateFormat(item.getProgrammingDate(), item.getServiceStartTime()));
						((LinearLayout) convertView).addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
						// The click plays the episode captured for this cell, not whatever the row
						// shows later.
						cell.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										try {
											getMainActivity().playOnDemand(item);
										} catch (NotAttachedException e) {
											BaseLog.e(e);
										}
									}
								}
						);
						// A divider goes between cells but not after the last one. Inflate with a
						// root attaches it directly to the row.
						if (i != row.length - 1) {
							inflater.inflate(R.layout.review_grid_vertical_line, (ViewGroup) convertView);
						}
					} else {
						try {
							((LinearLayout) convertView).addView(new View(getBaseActivity()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
							if (i != row.length - 1) {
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
		 * Drag-and-drop hooks required by DragAndDropAdapter. This grid does nothing on them.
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

	/**
	 * Feeds the landscape promotion list. It holds its own ArrayList copy of the items passed in.
	 */
	class PromotionListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<PromotionItem> items = new ArrayList<PromotionItem>();

		public PromotionListAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		public void setPromotionItems(List<PromotionItem> list) {
			// Replaces the previous items instead of adding to them, then redraws.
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.review_promotion_list_item, parent, false);
			}

			WebImageView view = (WebImageView) convertView.findViewById(R.id.promotionImage);
			// Color 0 is fully transparent, so only the loaded image shows behind the row.
			view.setBackgroundColor(0);
			view.setURL(getItem(position).getImageUrl());
			return convertView;
		}
	}
}
