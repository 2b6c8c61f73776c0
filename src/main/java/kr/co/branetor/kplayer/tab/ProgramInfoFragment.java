/*
 * Shows details of one played item and a pull-to-refresh, sectioned list of related episodes
 * beneath it. On view creation the item, an optional playlist and an episode are read from saved
 * state or arguments. A non-empty playlist is listed as is; otherwise an adapter is picked by the
 * item's runtime type and a refresh starts. Refresh and load-more go through executeTask: hot-clip
 * items are requested from the shared ProgramInfoDataManager and answered in onResultHotClip, and
 * others run a DownloadEpisodeListTask whose onPreExecute resets the sections and whose
 * onPostExecute appends the page. The fields list, listSection and task are shared by the
 * fragment, the task and both adapters.
 */
package kr.co.branetor.kplayer.tab;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Person;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipUtils;
import kr.co.branetor.kplayer.module.ProgramInfoDataManager;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiAdapter;
import kr.co.branetor.kplayer.view.PullToRefreshSectionMultiListView;
import kr.co.branetor.kplayer.view.Section;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * Acts as the list view's refresh/more listener, so pulling the list calls onRefresh and reaching
 * the footer calls onMore, and as the data manager's result callback for hot-clip loads.
 */
public class ProgramInfoFragment extends MainFragment implements PullToRefreshSectionMultiListView.OnRefreshListener, ProgramInfoDataManager.ResultCallback {
	public final static String TAG = "programInfo";
	/**
	 * List view whose onRefreshComplete/onMoreComplete must be called after each load to stop its
	 * header or footer indicator.
	 */
	private PullToRefreshSectionMultiListView slv;
	/**
	 * Item the screen was opened for; its runtime type (ChannelItem, Episode, ZzimItem,
	 * HotClipItemImpl) decides both the adapter and which DataGetter request is made.
	 */
	private PlayerData data;
	/**
	 * Episode whose broadcast people fill the info header; it is kept apart from
	 * data.getCurrentEpisode() and replaced through setEpisode.
	 */
	private Episode mEpisode;
	/**
	 * When it holds at least one episode, the list shows it directly, no refresh header or more
	 * footer is offered, and taps play within the playlist.
	 */
	private Playlist mPlaylist;
	/**
	 * Last page received, or null when nothing is loaded; its last episode id is the cursor for
	 * the next page and its hasMore() gates onMore.
	 */
	private EpisodeList list;
	private ImageView bgLogo;
	/**
	 * Section that loaded episodes are appended to; a new instance is created on every refresh, so
	 * items from an older load are not added to the rebuilt list.
	 */
	Section listSection;
	private PullToRefreshSectionMultiAdapter<Episode> mAdapter;

	/**
	 * Running download task, or null when idle; onMore starts nothing while it is non-null.
	 */
	private DownloadEpisodeListTask task;
	ProgramInfoDataManager mInfoManager;

	private int currentOrientation;

	private boolean isHotClipEpisode = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The callback is registered before any request is made so hot-clip results reach
		// onResultHotClip.
		mInfoManager = ProgramInfoDataManager.getInstance(MainApp.app);
		mInfoManager.addCallback(this);

		View v = inflater.inflate(R.layout.fragment_program_info, container, false);
		try {
			bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
			slv = (PullToRefreshSectionMultiListView) v.findViewById(R.id.list);
			// After recreation data, playlist and episode come back from the saved state.
			if (savedInstanceState == null) {
				// On first creation the arguments bundle is expected to carry the same three keys
				// that onSaveInstanceState writes.
				savedInstanceState = getArguments();
			}
			data = (PlayerData) savedInstanceState.getSerializable("data");
			// For hot clips the manager is handed the clip's current episode before the refresh
			// below asks it for a list.
			if (data instanceof HotClipItemImpl) {
				mInfoManager.setData(data.getCurrentEpisode());
			}

			mPlaylist = (Playlist) savedInstanceState.getSerializable("playlist");
			Episode tmp = (Episode) savedInstanceState.getSerializable("episode");
			mEpisode = tmp;
			// Playlist mode: no network load. The first section has a null title, which
			// getSectionView renders as the program info block with no rows; the second holds the
			// playlist episodes.
			if(mPlaylist != null && mPlaylist.getList() != null && mPlaylist.getList().size() != 0) {
				if (data instanceof HotClipItemImpl) {
					mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_GRID);
				}else{
					mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_LIST);
				}
				mAdapter.addSection(new Section(null), new ArrayList<Episode>());
				listSection = new Section(getString(R.string.program_info_header_playlist_section));
				mAdapter.addSection(listSection, (List<Episode>) mPlaylist.getList());
			}else {
				// Non-video channels and episodes get the radio adapter with its latest/popular
				// switch; hot clips get the grid setup; everything else, ZzimItem included, the
				// list setup.
				if (data instanceof ChannelItem) {
					ChannelItem ci = (ChannelItem) data;
					if (ci.isVideo()) {
						mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_LIST);
					} else {
						mAdapter = new RadioProgramInfoAdapter();
					}
				} else if (data instanceof Episode) {
					if (data.isVideo()) {
						mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_LIST);
					} else {
						mAdapter = new RadioProgramInfoAdapter();
					}
				} else if (data instanceof HotClipItemImpl) {
					mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_GRID);
				} else {
					mAdapter = new ProgramInfoAdapter(ProgramInfoAdapter.TYPE_LIST);
				}
				// Runs after mAdapter is assigned, because the task's onPreExecute rebuilds the
				// adapter's sections.
				onRefresh();
			}
			slv.setAdapter(mAdapter);
			// Both adapters implement OnItemClickListener, so the cast holds for whichever was
			// chosen.
			slv.setOnItemClickListener((AdapterView.OnItemClickListener) mAdapter);
			slv.setOnRefreshListener(this);
		} catch (Exception e) {
			BaseLog.e(e);
		}
		return v;
	}

	/**
	 * Called when the Fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The manager is a shared instance, so unregistering stops it from calling back into this
		// destroyed fragment.
		if (mInfoManager != null) {
			mInfoManager.removeCallback(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * type 0 is REFRESH and 1 is MORE; an optional first param selects the radio sort. Hot clips
	 * bypass the local task entirely. Otherwise a MORE request is dropped while a task runs,
	 * whereas REFRESH replaces it.
	 */
	private void executeTask(int type,  Integer...params) {
		if (data instanceof HotClipItem) {
			mInfoManager.requestHotClipList(type, params);
		} else if (task == null || type == DownloadEpisodeListTask.REFRESH) {
			if (task != null) {
				// cancel(false) lets the running doInBackground finish, but AsyncTask then skips
				// its onPostExecute, so the more indicator it would have stopped is stopped here.
				task.cancel(false);
				slv.onMoreComplete();
			}
			task = new DownloadEpisodeListTask();
			task.type = type;
			// From Honeycomb on, execute() runs tasks one at a time; the thread pool lets the new
			// refresh start without waiting for the cancelled task's request.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				task.execute(params);
			}
		}
	}

	private void executeHotClipAuthUrlTask(int type, HotClipItemImpl...params) {
		mInfoManager.requestAuthUrl(type, params);
	}

	/**
	 * Loads one page of episodes off the UI thread. REFRESH (0) and MORE (1) match the literals
	 * passed by onRefresh and onMore.
	 */
	class DownloadEpisodeListTask extends AsyncTask<Integer, Void, HttpResultDTO<EpisodeList>> {
		public final static int REFRESH = 0, MORE = 1;
		int type = REFRESH;
		Section emptySection;

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(Integer... params) {
			HttpResultDTO<EpisodeList> result;
			try {
				DataGetter dg = getDataGetter();
				// A MORE load needs an existing page; its last episode's id is passed as the
				// cursor so the server returns the episodes after it.
				if (type == MORE && list != null && list.getList() != null && list.getList().size() > 0) {
					List<? extends Episode> episodes = list.getList();
					Episode lastEpisode = episodes.get(episodes.size() - 1);
					if (data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if (ci.isVideo()) {
							result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
						} else {
							// Radio sort: no params gives p = 1 and getRadioNewEpisode; params {2}
							// gives getRadioTopEpisode.
							Integer p = 1;
							if(params != null && params.length != 0) {
								p = params[0];
							}
							if (p == 1) {
								result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							}
						}
					} else if (data instanceof Episode) {
						if (data.isVideo()) {
							result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
						} else {
							Integer p = 1;
							if(params != null && params.length != 0) {
								p = params[0];
							}
							if (p == 1) {
								result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							}
						}
					} else {
						// Item types without a paging request here, ZzimItem among them, take the
						// error path and end with the empty state.
						throw new Exception();
					}
				} else {
					// A MORE without a previous page becomes a first-page load. onPreExecute has
					// already run as MORE, so the sections are not cleared; only onPostExecute
					// sees REFRESH and stops the refresh indicator.
					type = REFRESH;
					if (data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if (ci.isVideo()) {
							// A null cursor asks for the first page.
							result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), null);
						} else {
							Integer p = 1;
							if(params != null && params.length != 0) {
								p = params[0];
							}
							if (p == 1) {
								result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
							} else {
								result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
							}
						}
					} else if ((data instanceof Episode || data instanceof ZzimItem)) {
						if (data.isVideo()) {
							result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), null);
						} else {
							Integer p = 1;
							if(params != null && params.length != 0) {
								p = params[0];
							}
							if (p == 1) {
								result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
							} else {
								result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
							}
						}
					} else {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				BaseLog.e(e);
				// Every failure, including an unsupported item type, becomes result code 1, so
				// onPostExecute shows the empty state instead of throwing.
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request. A refresh drops the old page and rebuilds
			// two sections: the null-titled info block and an empty list section titled for live
			// TV or live radio according to isVideo.
			if(type == REFRESH){
				list = null;
				if(data.isVideo()) {
					mAdapter.clearSection();
					mAdapter.addSection(new Section(null), new ArrayList<Episode>());
					data.getCurrentEpisode();
					listSection = new Section(getString(R.string.program_info_header_live_tv_section));
					mAdapter.addSection(listSection, new ArrayList<Episode>());
				}else{
					mAdapter.clearSection();
					mAdapter.addSection(new Section(null), new ArrayList<Episode>());
					listSection = new Section(getString(R.string.program_info_header_live_radio_section));
					mAdapter.addSection(listSection, new ArrayList<Episode>());
				}
				mAdapter.notifyDataSetChanged();
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			// Uses the type as doInBackground may have changed it, so the indicator that actually
			// ran is the one stopped.
			if(type == REFRESH){
				slv.onRefreshComplete();
			}else{
				slv.onMoreComplete();
			}
			try {
				// Cleared first so onMore can start another page even if the code below throws.
				task = null;
				// Code 0 means success: the page is appended to listSection, and a non-empty page
				// shows the logo and ends here.
				if (result.getResult() == 0) {
					list = result.getObject();
					if (data.isVideo()) {
						mAdapter.addItemsToSection(listSection, (List<Episode>) list.getList());
					} else {
						mAdapter.addItemsToSection(listSection, (List<Episode>) list.getList());
					}
					if (list.getList().size() > 0) {
						bgLogo.setVisibility(View.VISIBLE);
						mAdapter.notifyDataSetChanged();
						return;
					}
				}
				// Reached on an empty page or a failed load: an "empty" section is appended, which
				// getSectionView draws as the empty placeholder, and a toast is shown if the
				// fragment is attached.
				bgLogo.setVisibility(View.GONE);
				emptySection = new Section("empty");
				mAdapter.addSection(emptySection, new ArrayList<Episode>());
				try {
					Toast.makeText(getBaseActivity(), getString(R.string.program_str1), Toast.LENGTH_SHORT).show();
				} catch (NotAttachedException e) {
					BaseLog.e(e);
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				BaseLog.e(e);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Data, playlist and episode survive recreation.
		outState.putSerializable("data", data);
		outState.putSerializable("playlist", mPlaylist);
		outState.putSerializable("episode", mEpisode);
	}

	
	/**
	 * The people line of the info block reads mEpisode, so rebuilding the list views shows the new
	 * episode; calling this before the adapter exists only stores it.
	 */
	public void setEpisode(Episode episode) {
		mEpisode = episode;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Renders the episode list either as grid rows of several cells or as one episode per row,
	 * with a header radio group to switch between them. The constructor's argument is used as the
	 * number of cells per grid row, not as a mode: TYPE_GRID (1) gives one cell and TYPE_LIST (2)
	 * gives two, and the adapter always starts in grid mode.
	 */
	class ProgramInfoAdapter extends PullToRefreshSectionMultiAdapter<Episode> implements AdapterView.OnItemClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener  {
		public final static int TYPE_GRID = 1, TYPE_LIST = 2;
		int type;
		int res;
		DefaultRefreshView refresh;
		LayoutInflater inflater;
		View listBtn, gridBtn;
		int count;
		
		public ProgramInfoAdapter(int returnItemCount) throws NotAttachedException {
			super(returnItemCount);
			this.count = returnItemCount;
			inflater = LayoutInflater.from(getBaseActivity());
			setType(TYPE_GRID);
		}

		/**
		 * Grid mode uses count cells per row and list mode one. Nothing is redrawn here; onTouch
		 * calls notifyDataSetChanged after the click that led here.
		 */
		public void setType(int type) {
			this.type = type;
			switch (type) {
			case TYPE_GRID:
				res = R.layout.program_info_grid_item;
				setItemCount(count);
				break;
			case TYPE_LIST:
				res = R.layout.program_info_list_item;
				setItemCount(1);
				break;

			default:
				break;
			}
		}
		
		@Override
		public View getSectionView(Section section, View convertView, ViewGroup parent) {
			if (section.getTitle() == null) {
				return	getProgramInfoView(convertView, parent, inflater);
			} else if (section.getTitle().equals("empty")) {
				return inflater.inflate(R.layout.list_empty_item, parent, false);
			} else {
				View v = inflater.inflate(R.layout.program_info_header, parent, false);
				TextView headerTitle = (TextView) v.findViewById(R.id.header_title);
				headerTitle.setText(section.getTitle());
				RadioGroup typeRadio = (RadioGroup) v.findViewById(R.id.typeRadio);
				// The listener is attached before check(), so checking the current mode calls
				// setType with the same type, which only reassigns the same layout and count.
				typeRadio.setOnCheckedChangeListener(this);
				listBtn = v.findViewById(R.id.list_btn);
				listBtn.setOnTouchListener(this);
				if (type == TYPE_LIST) {
					typeRadio.check(R.id.list_btn);
				}
				gridBtn = v.findViewById(R.id.grid_btn);
				gridBtn.setOnTouchListener(this);
				if (type == TYPE_GRID) {
					typeRadio.check(R.id.grid_btn);
				}
				return v;
			}
		}

		@Override
		public View getItemView(int row, Section section, List<Episode> items, View convertView, ViewGroup parent) {
			View v = inflater.inflate(res, parent, false);
			switch (type) {
			case TYPE_GRID:
				for(int i=0; i<getItemCount(); i++) {
					View cell = inflater.inflate(R.layout.program_info_grid_cell_item, (LinearLayout) v, false);
					cell.setVisibility(View.VISIBLE);
					WebImageView img = (WebImageView) cell.findViewById(R.id.program_main_img);
					TextView title = (TextView) cell.findViewById(R.id.program_title);
					TextView programming_date = (TextView) cell.findViewById(R.id.programming_date);
					TextView episode_story = (TextView) cell.findViewById(R.id.episode_story);
					
					// Zero width with weight 1 makes every cell take an equal share of the row.
					cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
					// Tag has the form "row::column", e.g. "3::1" for the second cell of row 3.
					cell.setTag(new StringBuilder(String.valueOf(row)).append("::").append(i).toString());
					try {
						final Episode item = items.get(i);
						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
                                try {
                                    // In playlist mode playback starts at the tapped episode's
                                    // index in the playlist; otherwise the pre-roll ad state is
                                    // reset before playing the single episode.
                                    if (mPlaylist != null && mPlaylist.getList() != null && mPlaylist.getList().size() > 0) {
                                        MainActivity mainAct = getMainActivity();
                                        int pos = mPlaylist.getList().indexOf(item);
                                        mainAct.playPlaylist(mPlaylist, pos);
                                    } else {
										Vast2StaticVariables.PreRollAdIndex.changeVideo();
										Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
                                        MainActivity mainAct = (MainActivity) getMainActivity();
                                        mainAct.playOnDemand(item);
                                    }
                                } catch (NotAttachedException e) {
                                }
							}
						});
						img.setURL(item.getImageUrl());
						title.setText(item.getProgramTitle());
						programming_date.setText(KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));
						episode_story.setVisibility(View.GONE);
					} catch (Exception e) {
						cell.setVisibility(View.INVISIBLE);
						cell.setOnClickListener(null);
					}
					((LinearLayout) v).addView(cell);
					
					// A divider goes between cells but not after the last one.
					if (i != getItemCount()-1) {
						inflater.inflate(R.layout.grid_vertical_line, (ViewGroup) v);
					}

				}
				break;
			case TYPE_LIST:
					// List mode holds one episode per row, so index 0 is the row's only item.
					Episode item = items.get(0);
					WebImageView mainImg = (WebImageView) v.findViewById(R.id.program_main_img);
					TextView title = (TextView)v.findViewById(R.id.program_title);
					TextView programming_date = (TextView)v.findViewById(R.id.programming_date);
					TextView story = (TextView) v.findViewById(R.id.episode_story);
					mainImg.setURL(item.getImageUrl());
					title.setText(item.getProgramTitle());
					programming_date.setText(KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));
					story.setText(item.getStory());
				break;

			default:
				break;
			}
			return v;
		}

		@Override
		public View getItemView(Section section, Episode item, View convertView, ViewGroup parent) {

			return null;
		}
		
		/**
		 * Only positions whose item is a List (a row of episodes) respond, and the row's first
		 * episode is played. Grid cells also have their own click listeners set in getItemView.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {

				if (mPlaylist != null && mPlaylist.getList() != null && mPlaylist.getList().size() > 0) {
					// Play
					Object row = getItem(position);
					if (row instanceof List) {
						int pos = mPlaylist.getList().indexOf(((List<Episode>) row).get(0));
						getMainActivity().playPlaylist(mPlaylist, pos);
					}
				} else {
					// Single play
					Object obj = getItem(position);
					if (obj instanceof  List) {
						Episode epi = ((List<Episode>) obj).get(0);
						getMainActivity().playOnDemand(epi);
					}
				}
			} catch (NotAttachedException e) {
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				switch (view.getId()) {
				case R.id.list_btn:
				case R.id.grid_btn:
					if (view.isClickable()) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							view.setPressed(true);
							view.refreshDrawableState();
							return true;

						case MotionEvent.ACTION_CANCEL:
							view.setPressed(false);
							view.refreshDrawableState();
							notifyDataSetChanged();

							return true;

						case MotionEvent.ACTION_UP:
							if (view.isPressed()) {
								boolean focusTaken = false;
								if (view.isFocusable() && view.isFocusableInTouchMode() && !view.isFocused()) {
									focusTaken = view.requestFocus();
								}
								if (!focusTaken) {
									view.performClick();
								}
								view.setPressed(false);
								view.refreshDrawableState();
							}

							notifyDataSetChanged();
							return true;
						case MotionEvent.ACTION_MOVE: {
							// The button stays pressed while the finger is inside its bounds
							// widened by the touch slop: with a slop of 16 and a width of 100, x
							// from -16 to 115 counts as inside.
							int x = (int) event.getX();
							int y = (int) event.getY();
							int slop = ViewConfiguration.get(getBaseActivity()).getScaledTouchSlop();
							if (!(x >= 0 - slop && x < view.getWidth() + slop && y >= 0 - slop && y < view.getHeight() + slop)) {
								view.setPressed(false);
							} else {
								view.setPressed(true);
							}
							view.refreshDrawableState();
							return true;
						}
						default:
							return true;
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
			// Returning false lets events on any other view go through normal handling.
			return false;
		}
		
		@Override
		public View getHeaderView(ViewGroup parent) {
			if (mPlaylist != null && mPlaylist.getList() != null && mPlaylist.getList().size() > 0) {
				return null;
			}
			try {
				refresh = new DefaultRefreshView(getBaseActivity());
			} catch (NotAttachedException e) {
			}
			return refresh;
		}

		@Override
		public View getFooterView(ViewGroup parent) {
			if (mPlaylist != null && mPlaylist.getList() != null && mPlaylist.getList().size() > 0) {
				return null;
			}
			try {
				return new DefaultMoreView(getBaseActivity());
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void initHeader(ViewGroup parent, View header) {
			refresh.onReloadingCancel();
		}

		@Override
		public void headerRefresh(ViewGroup parent, View header) {
			refresh.onReloading();
		}

		@Override
		public void headerRelease(ViewGroup parent, View header) {
			refresh.onReloadingIndicate();
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.list_btn:
				setType(TYPE_LIST);
				break;

			case R.id.grid_btn:
				setType(TYPE_GRID);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds the top info block: title and programming line from data's current episode, people
	 * line from mEpisode.
	 */
	private View getProgramInfoView(View convertView, ViewGroup parent, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.program_base_info, parent, false);
		View programmingLayout = view.findViewById(R.id.programmingLayout);
		View peopleLayout = view.findViewById(R.id.peopleLayout);
		TextView episode_name = (TextView) view.findViewById(R.id.episode_name);
		ImageView homepage_url = (ImageView) view.findViewById(R.id.homepage_url);
		TextView programming = (TextView) view.findViewById(R.id.programming);
		TextView people = (TextView) view.findViewById(R.id.people);
		homepage_url.setVisibility(View.GONE);

		Episode ep = data.getCurrentEpisode();
		if(ep != null) {
			episode_name.setText(ep.getEpisodeTitle());
			// The programming line is hidden only when both channel and date are missing;
			// otherwise the formatted string is built from both, even if one of them is null.
			if (ep.getChannelName() == null && ep.getProgrammingDate() == null) {
				programmingLayout.setVisibility(View.GONE);
			} else {
				programming.setText(getString(R.string.main_info_program_programming, ep.getChannelName(), KTextUtils.dateFormat(ep.getProgrammingDate(), ep.getServiceStartTime())));
				programmingLayout.setVisibility(View.VISIBLE);
			}
			// Made visible here, but the mEpisode check below decides its final visibility.
			peopleLayout.setVisibility(View.VISIBLE);
			episode_name.setVisibility(View.VISIBLE);
		}else{
			episode_name.setVisibility(View.GONE);
			programmingLayout.setVisibility(View.GONE);
			peopleLayout.setVisibility(View.GONE);
		}


		if(mEpisode == null){
			peopleLayout.setVisibility(View.GONE);
		}else {
			List<? extends Person> peopleData = mEpisode.getBroadcastPeople();
			if (peopleData != null && peopleData.size() > 0) {
				Person person = peopleData.get(0);
				// Names are joined with ", ", so A, B and C become "A, B, C".
				StringBuilder sb = new StringBuilder(person.getKoreanName());
				for (int i = 1; i < peopleData.size(); i++) {
					// comma must not display at last item
					Person person1 = peopleData.get(i);
					sb.append(", ").append(person1.getKoreanName());

				}
				people.setText(sb.toString());
				peopleLayout.setVisibility(View.VISIBLE);
			} else {
				peopleLayout.setVisibility(View.GONE);
			}
		}
		// Opaque white in ARGB, so the block hides what lies behind the list.
		view.setBackgroundColor(0xFFFFFFFF);
		return view;
	}

	@Override
	public void onRefresh() {
		if(data instanceof ChannelItem) {
			ChannelItem ci = (ChannelItem)data;
			if(ci.isVideo()) {
				executeTask(0);
			}else{
				if(mAdapter instanceof RadioProgramInfoAdapter) {
					executeTask(0, ((RadioProgramInfoAdapter) mAdapter).type);
				}else{
					executeTask(0, 1);
				}
			}
		}else if(data instanceof Episode) {
			if(data.isVideo()) {
				executeTask(0);
			}else{
				if(mAdapter instanceof RadioProgramInfoAdapter) {
					executeTask(0, ((RadioProgramInfoAdapter) mAdapter).type);
				}else{
					executeTask(0, 1);
				}
			}
		}else{
			executeTask(0);
		}
	}
	
	@Override
	public void onMore() {
		// Starts a page only when idle, a page is already loaded and the server reported more;
		// otherwise the footer indicator is stopped at once so it does not keep spinning.
		if(task == null && list != null && list.hasMore()) {
			if(mAdapter instanceof RadioProgramInfoAdapter) {
				executeTask(1, ((RadioProgramInfoAdapter) mAdapter).type);
			}else{
				executeTask(1, 1);
			}
		}else{
			slv.onMoreComplete();
		}
	}

	/**
	 * Episode-list results from the manager are not used here; episode lists come from
	 * DownloadEpisodeListTask instead.
	 */
	@Override
	public void onPre(int type) {

	}

	@Override
	public void onResult(int type, HttpResultDTO<EpisodeList> result) {

	}

	@Override
	public void onResultHotClip(int type, HotClipResultDTO<HotClipListImpl> result) {
		if (type == 0) {
			slv.onRefreshComplete();
		} else {
			slv.onMoreComplete();
		}

		try {
			HotClipList hc = mInfoManager.getHotClipList();
			if(data.isVideo()) {
				mAdapter.clearSection();
				mAdapter.addSection(new Section(null), new ArrayList<Episode>());
				// For video clips the list section title comes from HotClipUtils.titleMap keyed by
				// the clip type; for non-video clips the previous listSection is reused.
				String title = HotClipUtils.titleMap.get(((HotClipItemImpl) data).clipType);
				listSection = new Section(title);
			}else{
				mAdapter.clearSection();
				mAdapter.addSection(new Section(null), new ArrayList<Episode>());
			}

			if (hc != null) {
				List<Episode> list = new ArrayList<>();
				int length =  hc.getList().size();
				for (int i = 0; i < length; i++) {
					// Each clip is listed as its current episode, keeping the clips' order.
					HotClipItem hi = (HotClipItem) hc.getList().get(i);
					Episode e = hi.getCurrentEpisode();
					list.add(e);
				}
				mAdapter.addSection(listSection, list);
			} else {
				mAdapter.addSection(listSection, new ArrayList<Episode>());
			}
		} catch (Exception e) {
			BaseLog.e(e);
		} finally {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	

	
	/**
	 * Shows one radio episode per row under a latest/popular switch. Unlike the video adapter,
	 * switching reloads data from the network rather than only changing the layout.
	 */
	class RadioProgramInfoAdapter extends PullToRefreshSectionMultiAdapter<Episode> implements View.OnTouchListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener{
		int type;
		/**
		 * These values double as the request's sort parameter: 1 calls getRadioNewEpisode and any
		 * other value getRadioTopEpisode.
		 */
		public final static int TYPE_LATEST = 1, TYPE_POP = 2;
		LayoutInflater inflater;
		DefaultRefreshView refresh;
		View latestBtn, popBtn;
		
		
		public RadioProgramInfoAdapter() {
			super(1);
			try {
				inflater = LayoutInflater.from(getBaseActivity());
				type = TYPE_LATEST;
			} catch (Exception e) {
			}
		}

		public void setType(int type) {
			// The same-type guard matters because getSectionView calls check() on every header
			// rebuild, which reaches this method; without it each redraw would start a reload.
			if (this.type == type) {
				return;
			}
			this.type = type;
			// Clearing the page stops onMore from paging the old sort before the refresh with the
			// new type has finished.
			list = null;
			onRefresh();
		}

		@Override
		public View getSectionView(Section section, View convertView, ViewGroup parent) {
			if (section.getTitle() == null) {
				return	getProgramInfoView(convertView, parent, inflater);
			} else if (section.getTitle().equals("empty")) {
				return inflater.inflate(R.layout.list_empty_item, parent, false);
			} else {
				View v = inflater.inflate(R.layout.radio_program_info_header, parent, false);
				TextView headerTitle = (TextView) v.findViewById(R.id.header_title);
				headerTitle.setText(section.getTitle());
				RadioGroup typeRadio = (RadioGroup) v.findViewById(R.id.typeRadio);
				typeRadio.setOnCheckedChangeListener(this);
				latestBtn = v.findViewById(R.id.latest_btn);
				latestBtn.setOnTouchListener(this);
				if (type == TYPE_LATEST) {
					typeRadio.check(R.id.latest_btn);
				}
				popBtn = v.findViewById(R.id.pop_btn);
				popBtn.setOnTouchListener(this);
				if (type == TYPE_POP) {
					typeRadio.check(R.id.pop_btn);
				}
				return v;
			}
		}

		@Override
		public View getItemView(int row, Section section, List<Episode> items, View convertView, ViewGroup parent) {
			Episode item = items.get(0);
			View v = inflater.inflate(R.layout.program_info_list_item, parent, false);
			WebImageView img = (WebImageView)v.findViewById(R.id.program_main_img);
			TextView title = (TextView)v.findViewById(R.id.program_title);
			TextView programming_date = (TextView)v.findViewById(R.id.programming_date);
			TextView story = (TextView) v.findViewById(R.id.episode_story);
			story.setText(item.getStory());
			img.setURL(item.getImageUrl());
			title.setText(item.getProgramTitle());
			programming_date.setText(KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						MainActivity mainAct = (MainActivity) getBaseActivity();
						mainAct.playOnDemand(item);
					} catch (Exception e) {
					}
				}
			});
			return v;
		}

		@Override
		public View getItemView(Section section, Episode item, View convertView, ViewGroup parent) {
			return convertView;
		}

		@Override
		public View getHeaderView(ViewGroup parent) {
			try {
				refresh = new DefaultRefreshView(getBaseActivity());
			} catch (NotAttachedException e) {
			}
			return refresh;
		}

		@Override
		public View getFooterView(ViewGroup parent) {
			try {
				return new DefaultMoreView(getBaseActivity());
			} catch (NotAttachedException e) {
			}
			return null;
		}
		
		@Override
		public void initHeader(ViewGroup parent, View header) {
			refresh.onReloadingCancel();
		}
		
		@Override
		public void headerRefresh(ViewGroup parent, View header) {
			refresh.onReloading();
		}
		
		@Override
		public void headerRelease(ViewGroup parent, View header) {
			refresh.onReloadingIndicate();
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			try {
				switch (view.getId()) {
				case R.id.pop_btn:
				case R.id.latest_btn:
					if (view.isClickable()) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							view.setPressed(true);
							view.refreshDrawableState();
							return true;

						case MotionEvent.ACTION_CANCEL:
							view.setPressed(false);
							view.refreshDrawableState();
							notifyDataSetChanged();

							return true;

						case MotionEvent.ACTION_UP:
							if (view.isPressed()) {
								boolean focusTaken = false;
								if (view.isFocusable() && view.isFocusableInTouchMode() && !view.isFocused()) {
									focusTaken = view.requestFocus();
								}
								if (!focusTaken) {
									view.performClick();
								}
								view.setPressed(false);
								view.refreshDrawableState();
							}

							notifyDataSetChanged();
							return true;
						case MotionEvent.ACTION_MOVE: {
							int x = (int) event.getX();
							int y = (int) event.getY();
							int slop = ViewConfiguration.get(getBaseActivity()).getScaledTouchSlop();
							if (!(x >= 0 - slop && x < view.getWidth() + slop && y >= 0 - slop && y < view.getHeight() + slop)) {
								view.setPressed(false);
							} else {
								view.setPressed(true);
							}
							view.refreshDrawableState();
							return true;
						}
						default:
							return true;
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
			return false;
		}
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Object item = getItem(position);
			try {
				if (item instanceof Episode) {
					MainActivity mainAct = (MainActivity) getBaseActivity();
					mainAct.playOnDemand((Episode) item);
				}
			} catch (Exception e) {
			}
		}
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.pop_btn:
				setType(TYPE_POP);
				break;

			case R.id.latest_btn:
				setType(TYPE_LATEST);
				break;

			default:
				break;
			}
			
		}
	}


}
