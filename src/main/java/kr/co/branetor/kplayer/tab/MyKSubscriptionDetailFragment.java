/*
 * Shows the episodes of one subscribed program in a refreshable list, loads them page by page in a
 * background task, and plays an episode when its row is tapped. The program comes from saved state
 * or from the fragment arguments. onRefresh starts DownloadEpisodeList with an empty id, and
 * onMore passes the id of the last loaded episode so the next page is appended. Results are stored
 * in the shared mEpisodes field, which ProgramAdapter reads for its row count and row contents. A
 * sort radio group changes the sorting string and refreshes again, and back returns to the
 * subscription list fragment.
 */
package kr.co.branetor.kplayer.tab;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Program;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.WebImageView;

public class MyKSubscriptionDetailFragment extends MainFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener, RadioGroup.OnCheckedChangeListener {

	public static final String TAG = "my_k_subscription_detail";

	private DragAndDropListView list;
	private ImageView bgLogo;
	private TextView programSize;
	private ProgramAdapter mAdapter;
	private EpisodeList mEpisodes;
	private View v;
	/**
	 * Sent with every download request; only "desc" or "asc" are assigned, by the sort radio group
	 * or the button clicks.
	 */
	private String sorting = "desc";

	public static final String EXTRA_PROGRAM = "program";
	public static final String EXTRA_EPISODE = "episode";
	private Program mProgram;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		try {
			v = inflater.inflate(R.layout.my_k_subscription_detail, container, false);
			// Saved state is used before the arguments so that a recreated fragment keeps the
			// program stored in onSaveInstanceState; any exception here is swallowed and the
			// inflated view is returned without wiring.
			if (savedInstanceState != null) {
				mProgram = ((Program) savedInstanceState.getSerializable(EXTRA_PROGRAM));
			} else {
				mProgram = ((Program) getArguments().getSerializable(EXTRA_PROGRAM));
			}

			// Without a program no list is set up and only a dialog is shown.
			if (mProgram == null) {
				getBaseActivity().showDialog(getString(R.string.empty_msg_01));
			} else {
				final TextView title = (TextView) v.findViewById(R.id.title);
				title.setText(mProgram.getProgramTitle());
				final TextView title2 = (TextView) v.findViewById(R.id.title);
				list = (DragAndDropListView) v.findViewById(R.id.list);
				bgLogo = (ImageView) v.findViewById(R.id.list_bg_logo);
				RadioGroup sortGroup = (RadioGroup) v.findViewById(R.id.sortGroup);
				sortGroup.setOnCheckedChangeListener(this);
				// A completed broadcast gets the off icon and an ongoing one gets the on icon.
				final int resId = mProgram.getBroadcastComplete() ? R.drawable.icon_ing_off : R.drawable.icon_ing_on;
				((ImageView) v.findViewById(R.id.ing_img)).setImageResource(resId);
				programSize = (TextView) v.findViewById(R.id.size_text);

				list.setOnItemClickListener(MyKSubscriptionDetailFragment.this);
				list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
				list.setOnItemClickListener(MyKSubscriptionDetailFragment.this);
				// Paging stays off until a download reports that more episodes exist.
				list.setMoreEnable(false);
				list.setMoreView(new DefaultMoreView(getBaseActivity()));

				v.findViewById(R.id.menuButton).setOnClickListener(MyKSubscriptionDetailFragment.this);
				v.findViewById(R.id.retryButton).setOnClickListener(MyKSubscriptionDetailFragment.this);

				mAdapter = new ProgramAdapter();
				list.setAdapter(mAdapter);
				list.setOnReloadingListener(MyKSubscriptionDetailFragment.this);
				list.setOnItemClickListener(MyKSubscriptionDetailFragment.this);
				// If this instance already holds episodes, they are shown again without a request;
				// otherwise the list's refresh is started.
				if (mEpisodes == null) {
					list.performRefresh();
				} else {
					list.resetRefresh();
					if (mEpisodes != null) {
						list.setMoreEnable(mEpisodes.hasMore());
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {

		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the program is saved, not the loaded episodes, so a recreated fragment loads its
		// list again.
		outState.putSerializable(EXTRA_PROGRAM, mProgram);
	}

	@Override
	public boolean onBackPressed() {
		boolean result = false;
		try {
			// Back replaces this screen with a new subscription list fragment; default back
			// handling is used only if that replacement throws.
			MyKSubscriptionFragment fragment = new MyKSubscriptionFragment();
			getMainActivity().setContentFragment(getFragmentManager(), fragment, "my_k_subscription");
			result = true;
		} catch (Exception e) {
			result = super.onBackPressed();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.menuButton:
				onBackPressed();
				break;
			case R.id.retryButton:
				// execute() with no params is treated by doInBackground like an empty id, so retry
				// reloads the first page.
				new DownloadEpisodeList().execute();
				break;
			case R.id.desc_btn:
				sorting = "desc";
				list.performRefresh();
				break;
			case R.id.asc_btn:
				sorting = "asc";
				list.performRefresh();
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// getItem returns null for the placeholder row of an empty list, so a tap there plays
		// nothing.
		Episode ep = mAdapter.getItem(position);
		if (ep != null) {
			playEpisode(ep);
		}
	}

	private void playEpisode(Episode ep) {
		try {
			// A NotAttachedException is ignored, so the tap then does nothing.
			getMainActivity().playOnDemand(ep);
		} catch (NotAttachedException e) {
		}
	}

	@Override
	public void onRefresh() {
		// An empty id makes onPostExecute drop the held episodes and keep only the new first page.
		new DownloadEpisodeList().execute("");
	}

	@Override
	public void onMore() {
		// Loads the next page starting after the last loaded episode
		if (mEpisodes != null && mEpisodes.getList() != null && mEpisodes.getList().size() > 0) {
			if (mEpisodes.hasMore()) {
				// The last episode's id is the paging cursor; with 20 episodes loaded, the id at
				// index 19 is sent and the reply is appended.
				String lastID = mEpisodes.getList().get(mEpisodes.getList().size() - 1).getId();
				new DownloadEpisodeList().execute(lastID);
			}
		}
	}

	/**
	 * Each task keeps its own lastId so that onPostExecute knows whether to replace the held
	 * episodes or append to them.
	 */
	class DownloadEpisodeList extends AsyncTask<String, Void, HttpResultDTO<EpisodeList>> {

		KProgressDialog progressDialog;
		String lastId = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mAdapter != null) {
					// Clearing the empty flag before loading removes the placeholder row while
					// data is being fetched.
					mAdapter.setEmpty(false);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {

			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(String... params) {
			HttpResultDTO<EpisodeList> result = null;
			try {
				// No params and an empty string both mean the first page.
				if (params == null || params.length == 0) {
					lastId = "";
				} else {
					lastId = params[0];
				}
				result = getDataGetter().getSubscribeEpisodeListOfProgram(mProgram.getId(), lastId, sorting);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes a result with code 1, so onPostExecute takes the error
				// branch instead of receiving null.
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Both loading indicators are reset whether the request succeeded or failed.
			list.resetRefresh();
			list.resetMore();
			if (result.getResult() == 0) {
				// Code 0 means success; the total count is shown with a suffix appended.
				programSize.setText(result.getObject().getTotalCount() + "\uac74");

				// A first-page load discards the old episodes so the reply replaces them instead
				// of being appended.
				if (lastId == null || lastId.length() == 0) {
					mEpisodes = null;
				}
				if (mEpisodes == null) {
					mEpisodes = result.getObject();
				} else {
					EpisodeList obj = result.getObject();
					if (obj != null && obj.getList() != null) {
						// The new page is added in place to the list held by mEpisodes, so the
						// adapter sees it on its next getCount.
						List<Episode> list = (List<Episode>) mEpisodes.getList();
						List<Episode> objList = (List<Episode>) obj.getList();
						list.addAll(objList);
					}
					mEpisodes.setMore(obj.hasMore());
				}
			} else {
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg, "showSubscriptionErrorDialog");
				} catch (Exception e) {
				}
			}
			// If no episodes are held after the update, because of a failed first load or an empty
			// reply, the adapter switches to its single placeholder row and paging is disabled.
			if (mEpisodes != null && mEpisodes.getList() != null && mEpisodes.getList().size() > 0) {
				list.setMoreEnable(mEpisodes.hasMore());
			} else {
				mAdapter.setEmpty(true);
				list.setMoreEnable(false);
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	class ProgramAdapter extends BaseAdapter implements DragAndDropAdapter {

		/**
		 * Set by the download task; while it is true, getCount reports one row, the placeholder.
		 */
		boolean isEmpty = false;

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
		}

		@Override
		public boolean isEmpty() {
			// Also empty when the last getCount found no episodes, because itemCount is only
			// updated there.
			return isEmpty || itemCount <= 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// The background logo is hidden while the list is empty and shown otherwise.
			if (isEmpty()) {
				bgLogo.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
			}

			super.notifyDataSetChanged();
		}

		LayoutInflater inflater;

		public ProgramAdapter() {
			try {
				inflater = LayoutInflater.from(getBaseActivity());
			} catch (Exception e) {

			}
		}

		int itemCount = 0;

		@Override
		public int getCount() {
			// Recomputed on every call; a null mEpisodes or list throws inside the try and leaves
			// the count at 0.
			itemCount = 0;
			try {
				itemCount = mEpisodes.getList().size();
			} catch (Exception e) {

			}
			return isEmpty ? 1 : itemCount;
		}

		@Override
		public int getItemViewType(int position) {
			// The type depends on itemCount, not on position: 0 means placeholder and 1 means
			// episode row. For example, with isEmpty true and no episodes, the count is 1 and that
			// row has type 0.
			return itemCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled placeholder views and episode row views apart.
			return 2;
		}

		@Override
		public Episode getItem(int position) {
			Episode episode = null;
			try {
				// No data or a position out of range yields null through the catch.
				episode = mEpisodes.getList().get(position);
			} catch (Exception e) {

			}
			return episode;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					// The placeholder text is set only on inflation, because a recycled
					// placeholder view already carries it.
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
					((TextView) convertView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_07);
				}
			} else {

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.my_k_subscription_detail_list_item, parent, false);
				}
				Episode p = getItem(position);
				if (p != null) {

					WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
					TextView episodeNameText = (TextView) convertView.findViewById(R.id.episodeNameText);
					TextView episodeTimeText = (TextView) convertView.findViewById(R.id.episodeTimeText);
					TextView episodeStroryText = (TextView) convertView.findViewById(R.id.episodeStoryText);

					// The sequence number and a string resource suffix are added only when the
					// number is non-empty; a title "News" with number "12" shows "News 12"
					// followed by that suffix.
					if (p.getEpisodeSequenceNumber() != null && p.getEpisodeSequenceNumber().length() > 0) {
						episodeNameText.setText(p.getEpisodeTitle() + " " + p.getEpisodeSequenceNumber() + getString(R.string.my_k_str3));
					} else {
						episodeNameText.setText(p.getEpisodeTitle());
					}

					mainImage.setURL(p.getImageUrl());
					// Combines a date built from the programming date and start time with the
					// formatted start time.
					episodeTimeText.setText(KTextUtils.dateFormat(p.getProgrammingDate(), p.getServiceStartTime()) + " " + KTextUtils.timeFormat(p.getServiceStartTime()));
					episodeStroryText.setText(p.getStory());
				}
			}
			return convertView;
		}

		/**
		 * The drag and drop callbacks are empty, so rows cannot be moved or deleted on this
		 * screen.
		 */
		@Override
		public void startDrag(int index) {

		}

		@Override
		public void drag(int from, int to) {

		}

		@Override
		public void drop(int from) {

		}

		@Override
		public void delete(int position) {

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup v, int checkedId) {
		// Mirrors the sort cases in onClick: choosing a button sets the order and triggers the
		// list refresh.
		switch (checkedId) {
		case R.id.desc_btn:
			sorting = "desc";
			list.performRefresh();
			break;
		case R.id.asc_btn:
			sorting = "asc";
			list.performRefresh();
			break;
		default:
			break;
		}
	}
}
