/*
 * Shows the signed-in user's episodes in one playlist category, loads them from the server in the
 * background, and lets the user select several of them and delete them in one request.
 * onCreateView reads the Category from the arguments and restores mPlaylist from saved state; if
 * there is no saved playlist, it asks the list to refresh. The download task and the delete task
 * both replace mPlaylist with the playlist the server returns. They then set the adapter's empty
 * flag, which switches the list between one empty-message row and one row per episode. In normal
 * mode, tapping a row offers playback. In edit mode, tapping a row keeps the select-all box in
 * step with the checked rows.
 */
package kr.co.branetor.kplayer.tab;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Category;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * 마이 K - 재생목록 > 항목 fragment
 * 
 */
public class MyKPlaylistFragment extends MainFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		DragAndDropListView.OnReloadingListener,
		CompoundButton.OnCheckedChangeListener,
		CheckableImageButton.OnCheckedChangeListener {
	private LayoutInflater mInflater;

	/**
	 * The list adapter; it reads mPlaylist directly and has no copy of its own.
	 */
	private FavoriteAdapter mAdapter;
	/**
	 * The last playlist the server returned; it is kept in the saved state under the key
	 * "mPlaylist" so a rebuilt view can skip a download.
	 */
	private Playlist mPlaylist;

	private DragAndDropListView list;
	private CompoundButton selectAll;
	private View editLayout;
	private ToggleButton editButton;
	private ImageView bgLogo;
	private View rootView;

	private Category mCategory;
	/**
	 * Chooses which row layout getView inflates, and whether onItemClick plays an episode or only
	 * updates the select-all box.
	 */
	private int editMode = MODE_DEFAULT;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EDIT = 1;

	public static final String EXTRA_CATEGORY_ID = "categoryId";
	public static final String EXTRA_PLAYLIST = "playlist";
	public static final String EXTRA_EPISODE = "episode";
	public static final String EXTRA_POSITION = "position";
	public static final String TAG = "my_k_subscription";

	public MyKPlaylistFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		try {
			rootView = inflater.inflate(R.layout.my_k_playlist, container,
					false);
			mInflater = inflater;

			// The Category must be passed under EXTRA_CATEGORY_ID; its id is the parameter for
			// every download and delete request.
			mCategory = (Category) getArguments().getSerializable(
					EXTRA_CATEGORY_ID);

			TextView title = (TextView) rootView.findViewById(R.id.title);
			title.setText(mCategory.getCategoryName());
			rootView.findViewById(R.id.menuButton).setOnClickListener(this);
			rootView.findViewById(R.id.retryButton).setOnClickListener(this);

			bgLogo = (ImageView) rootView.findViewById(R.id.list_bg_logo);

			selectAll = (CompoundButton) rootView.findViewById(R.id.selectAll);
			selectAll.setOnCheckedChangeListener(this);
			rootView.findViewById(R.id.delete).setOnClickListener(this);

			editButton = (ToggleButton) rootView.findViewById(R.id.editButton);
			editButton.setOnCheckedChangeListener(this);
			editLayout = rootView.findViewById(R.id.editLayout);

			list = (DragAndDropListView) rootView.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setOnReloadingListener(this);
			// A playlist restored here means the refresh below is skipped and the adapter shows
			// the restored items at once.
			if (savedInstanceState != null) {
				mPlaylist = (Playlist) savedInstanceState
						.getSerializable("mPlaylist");
			}
			mAdapter = new FavoriteAdapter();
			list.setAdapter(mAdapter);

			if (mPlaylist == null) {
				list.performRefresh();
			}
		} catch (Exception e) {
		}
		// Any exception during setup is caught, and whatever rootView holds at that point is
		// returned.
		return rootView;
	}

	/**
	 * 핸드폰 back key 입니다.
	 */
	@Override
	public boolean onBackPressed() {
		try {
			// Back goes to the category list by replacing the content fragment; if that throws,
			// the default back handling is used instead.
			BaseFragment fragment = new MyKPlaylistCategoryFragment();
			getMainActivity().setContentFragment(getFragmentManager(),
					fragment, "my_k_playlist_category");
			return true;
		} catch (Exception e) {
			return super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menuButton:
			onBackPressed();
			break;
		case R.id.retryButton:
			new DownloadPlaylist()
					.execute(new String[] { mCategory.getId() });
			break;
		case R.id.delete:
			// Deleting needs a loaded playlist and at least one real row, so a tap while the
			// empty-message row is shown does nothing.
			if (mPlaylist != null && !mAdapter.isEmpty()) {
				deleteSelectedItem();
			}
			break;
		}
	}

	/**
	 * Turns the checked row positions into playlist ids and sends them all in one delete task. For
	 * example, with four rows and rows 0 and 2 checked, the ids of episodes 0 and 2 are sent; with
	 * none checked, no request is made.
	 */
	private void deleteSelectedItem() {
		SparseBooleanArray sba = list.getCheckedItemPositions();
		ArrayList<Integer> poss = new ArrayList<Integer>();
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			// SparseBooleanArray.get returns false for a position that was never checked, so every
			// row from 0 to the count is tested.
			if (sba.get(i)) {
				poss.add(i);
			}
		}

		if (poss.size() > 0) {
			final String[] programCodes = new String[poss.size()];
			for (int i = 0; i < poss.size(); i++) {
				int position = poss.get(i);
				programCodes[i] = mAdapter.getItem(position).getPlaylistId();
			}

			new DeletePlaylistItems().execute(programCodes);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mPlaylist", mPlaylist);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In multiple-choice mode the ListView has already toggled the tapped row before this
		// listener runs, so the checked count includes this tap. For example, three rows with all
		// three checked ticks select-all; unchecking one of them clears it.
		if (editMode == MODE_EDIT) {
			if (mAdapter.getCount() == list.getCheckedItemCount()) {
				selectAll.setChecked(true);
			} else {
				selectAll.setChecked(false);
			}
		} else {
			try {

				// A tap on the empty-message row, or a tap with no playlist loaded, throws here
				// and lands in the catch below.
				final Episode item = mPlaylist.getList().get(position);
				if (item.isFree()) {
					showFreeDialog(position);
				} else {
					showNonFreeDialog(item);
				}
			} catch (Exception e) {
				// episode가 없음.
				if (!mAdapter.isEmpty()) {
					showPlayErrorDialog();
				}
			}
		}
	}

	/**
	 * Paid episodes are only offered single playback, after the user confirms.
	 */
	private void showNonFreeDialog(final Episode item) {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.my_k__ask_playlist)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										if (item != null) {
											getMainActivity().playOnDemand(
													item);
										}
									} catch (Exception e) {
									}
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getFragmentManager(), "showNonFreeDialog");
		} catch (Exception e) {
		}
	}

	/**
	 * Free episodes offer two choices: group play, which plays only the free episodes of the
	 * playlist, or playing just the tapped episode.
	 */
	private void showFreeDialog(final int position) {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.my_k_playlist_free_msg)
					.setPositiveButton(R.string.my_k_playlist_group_play,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {

										// Group play gets a copy of the playlist, made as playlists
										// are read from the server (Gson), and the non-free
										// episodes are removed from the copy's list. mPlaylist,
										// which the adapter reads, keeps every item.
										Playlist playlist = new Gson().fromJson(new Gson().toJson(mPlaylist), mPlaylist.getClass());
										Episode item = playlist.getList().get(
												position);

										List<Episode> list = (List<Episode>) playlist.getList();
										List<Episode> removeItem = new ArrayList<Episode>();

										for (Episode ep : list) {
											if (ep.isFree() == false) {
												removeItem.add(ep);
											}
										}
										list.removeAll(removeItem);

										// The item and the list come from the same copy, so
										// indexOf finds the tapped episode in the filtered list.
										// For example, with [free A, paid B, free C] and C tapped
										// at position 2, the filtered list is [A, C] and playback
										// starts at 1.
										int pos = list.indexOf(item);

										if (playlist.getList() != null
												&& playlist.getList().size() > 0) {
											// If the tapped episode is no longer in the filtered
											// list, group play starts from the first free episode.
											if (pos < 0
													|| pos >= playlist
															.getList().size()) {
												pos = 0;
											}
											getMainActivity().playPlaylist(
													playlist, pos);
										}
									} catch (Exception e) {
									}
								}
							})
					.setNeutralButton(R.string.my_k_playlist_one_play,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										// Single play reads the episode from mPlaylist itself, at
										// the same position the adapter showed.
										Episode item = mPlaylist.getList().get(
												position);
										if (item != null) {
											getMainActivity().playOnDemand(
													item);
										}

									} catch (NotAttachedException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getFragmentManager(), "showFreeDialog");
		} catch (Exception e) {
		}
	}

	private void showPlayErrorDialog() {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.app_name)
					.setMessage(R.string.my_k_play_error)
					.setNeutralButton(android.R.string.ok, null)
					.show(getFragmentManager(), "my_k_play_error");
		} catch (Exception e) {
		}
	}

	/**
	 * Shows either episode rows or a single empty-message row, depending on the empty flag and the
	 * item count cached by getCount.
	 */
	class FavoriteAdapter extends BaseAdapter implements DragAndDropAdapter {
		/**
		 * Set by the tasks when there is nothing to show; while it is true, getCount reports
		 * filler rows instead of episodes.
		 */
		boolean isEmpty = false;
		/**
		 * The playlist size seen by the last getCount call; getItemViewType and isEmpty rely on
		 * it, so getCount must run before they do.
		 */
		int itemCount = 0;

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
			this.notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// The adapter counts as empty when it is flagged, or when the last count found no
			// episodes.
			return isEmpty || itemCount <= 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if (isEmpty()) {
				// The background logo is hidden while the list is empty and shown once there are
				// rows.
				bgLogo.setVisibility(View.GONE);
			} else {
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reset first so that a missing playlist or list counts as zero items.
			itemCount = 0;

			try {
				itemCount = mPlaylist.getList().size();
			} catch (Exception e) {
			}

			// itemCount가 0일경우 headerView를 더해줘야한다.
			return isEmpty ? list.getHeaderViewsCount()
					+ list.getFooterViewsCount() + 1 : itemCount;
		}

		@Override
		public Episode getItem(int position) {
			Episode episode = null;
			try {
				episode = mPlaylist.getList().get(position);
			} catch (Exception e) {
			}

			return episode;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep the recycled empty-message view apart from episode rows.
			return itemCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The empty-message view is built only once and then reused as convertView.
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_empty_item,
							parent, false);
					((TextView) convertView.findViewById(R.id.empty_text))
							.setText(R.string.empty_msg_09);
				}

			} else {
				// Episode rows are inflated on every call and convertView is ignored. Both layouts
				// share one view type, so a recycled row could come from the other mode after edit
				// mode is switched.
				if (editMode == MODE_EDIT) {
					convertView = mInflater.inflate(
							R.layout.my_k_playlist_edit_item, parent, false);
				} else {
					convertView = mInflater.inflate(R.layout.my_k_playlist_item,
							parent, false);
				}

				Episode item = getItem(position);
				TextView programNameText = (TextView) convertView
						.findViewById(R.id.programNameText);
				TextView channelText = (TextView) convertView
						.findViewById(R.id.channelText);
				TextView programTime = (TextView) convertView
						.findViewById(R.id.programTime);
				TextView startTimeText = (TextView) convertView
						.findViewById(R.id.startTimeText);
				TextView durationText = (TextView) convertView
						.findViewById(R.id.durationText);

				WebImageView mainImage = (WebImageView) convertView
						.findViewById(R.id.mainImage);

				// 제목이 "제목 + 회차 번호 + '회'" 형태로
				// 표시됩니다.(회차번호가 없으면 제목만 표시)
				if (item.getEpisodeSequenceNumber() == null
						|| item.getEpisodeSequenceNumber().length() <= 0) {
					programNameText.setText(item.getEpisodeTitle());
				} else {
					programNameText.setText(item.getEpisodeTitle() + " "
							+ item.getEpisodeSequenceNumber()
							+ getString(R.string.my_k_str3));
				}

				// The pay icon depends on the episode: free episodes get icon_pay_off and paid
				// ones get icon_pay_on.
				channelText.setText(item.getChannelName() + " / ");
				channelText
						.setCompoundDrawablesWithIntrinsicBounds(
								item.isFree() ? R.drawable.icon_pay_off
										: R.drawable.icon_pay_on, 0, 0, 0);
				programTime.setText(KTextUtils.dateFormat(
						item.getProgrammingDate(),
						item.getServiceStartTime()) + " / ");

				String startTime = KTextUtils.timeFormat(item
						.getServiceStartTime());
				// The end time is the service start time plus the duration in minutes, formatted
				// by KTextUtils.
				String endTime = KTextUtils.addTime(
						item.getServiceStartTime(),
						item.getServiceDurationMins());
				// The duration is formatted the same way, by adding the minutes to a zero time.
				durationText.setText(KTextUtils.addTime("0000",
						item.getServiceDurationMins()));

				startTimeText.setText(startTime + "~" + endTime);
				mainImage.setURL(item.getImageUrl());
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

	@Override
	public void onRefresh() {
		// A pull-to-refresh on the list downloads the current category again.
		new DownloadPlaylist().execute(new String[] { mCategory.getId() });
	}

	@Override
	public void onMore() {
	}

	/**
	 * Loads the category's playlist for the signed-in user and redraws the list; the retry button
	 * and onRefresh both start it.
	 */
	class DownloadPlaylist extends AsyncTask<String, Void, HttpResultDTO<Playlist>> {
		KProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (mAdapter != null) {
					// The empty flag is cleared first, so getCount returns the real item count
					// again while the download runs.
					mAdapter.setEmpty(false);
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}

		@Override
		protected HttpResultDTO<Playlist> doInBackground(String... params) {
			try {
				LoginManager lm = getLoginManager();
				if (lm.isLogin()) {
					UserInfo ui = lm.getUserInfo();
					String sessionId = ui.getSessionId();
					String userSeq = ui.getUserSeq();

					return getDataGetter().getPlaylist(userSeq, sessionId,
							params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-zero result code marks failure; it is returned when the user is not signed in
			// and when the request throws.
			return new HttpResultDTO<Playlist>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Playlist> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Ends the list's pull-to-refresh indicator whether the request succeeded or failed.
			list.resetRefresh();
			if (result.getResult() == 0) {
				// On success mPlaylist is replaced; on failure it is kept and the fail dialog is
				// shown.
				mPlaylist = result.getObject();
				if (mPlaylist != null && mPlaylist.getList() != null
						&& mPlaylist.getList().size() > 0) {
					// getCount() refreshes itemCount
					mAdapter.getCount();
				} else {
					mAdapter.setEmpty(true);
				}
			} else {
				try {
					getBaseActivity().showFailDialog(R.string.fail_msg,
							"DownloadPlaylistItems_fail");
				} catch (Exception e) {
				}
			}

			// This check runs after both branches, so a failed first load with no playlist also
			// shows the empty-message row.
			if (mPlaylist == null || mPlaylist.getList() == null
					|| mPlaylist.getList().size() <= 0) {
				mAdapter.setEmpty(true);
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(HttpResultDTO<Playlist> result) {
			super.onCancelled(result);
		}
	}

	/**
	 * Checks or unchecks every row, then sets the select-all box to match. CompoundButton calls
	 * its listener only when its state changes, so calling this from that listener does not loop.
	 */
	private void selectAll(boolean checked) {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				list.setItemChecked(i, checked);
			}
		}
		selectAll.setChecked(checked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.selectAll:
			if (isChecked) {
				selectAll(isChecked);
			} else {
				// 전체가 체크된 상태가 아니면 무시한다.
				if (mAdapter.getCount() == list.getCheckedItemCount()) {
					selectAll(isChecked);
				}
			}
			break;

		case R.id.editButton:
			// Entering edit mode turns on multiple-choice checking and shows the select-all and
			// delete bar; the divider appears only when there are real rows.
			if (isChecked) {
				editMode = MODE_EDIT;
				if (!mAdapter.isEmpty()) {
					list.setDividerHeight(getResources()
							.getDimensionPixelSize(R.dimen.list_divider_height));
				} else {
					list.setDividerHeight(0);
				}
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				editLayout.setVisibility(View.VISIBLE);
			} else {
				// Leaving edit mode first clears every check, so no old selection is kept for the
				// next edit session.
				selectAll(false);
				editMode = MODE_DEFAULT;
				list.setDividerHeight(0);
				list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				editLayout.setVisibility(View.GONE);
			}
			// Redraws the list so getView inflates the row layout for the new mode.
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Works like the ToggleButton handler, but refuses edit mode when there are no episodes by
	 * unchecking the button again.
	 */
	@Override
	public void onCheckedChanged(CheckableImageButton buttonView,
			boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.editButton:
			if (isChecked) {
				if (mPlaylist == null || mPlaylist.getList() == null || mPlaylist.getList().size() == 0) {
					buttonView.setChecked(false);
					mAdapter.notifyDataSetChanged();
					break;
				} else {
					editMode = MODE_EDIT;
					list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					editLayout.setVisibility(View.VISIBLE);
				}
			} else {
				selectAll(false);
				editMode = MODE_DEFAULT;
				list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				editLayout.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Deletes the given playlist ids in one batch request and shows the playlist the server
	 * returns afterwards.
	 */
	class DeletePlaylistItems extends
			AsyncTask<String, Void, HttpResultDTO<Playlist>> {
		KProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Shows a progress dialog through the child fragment manager while the deletion
				// runs; it is skipped if the fragment is not attached.
				dialog = KProgressDialog.show(getBaseActivity(), null,
						getString(R.string.deleting), false, false,
						getChildFragmentManager(),
						"DeletePlaylistTask_progress");

			} catch (NotAttachedException e) {
			}
		}

		@Override
		protected HttpResultDTO<Playlist> doInBackground(
				String... params) {
			try {
				LoginManager lm = getLoginManager();
				if (lm.isLogin()) {
					final UserInfo ui = lm.getUserInfo();
					String sessionId = ui.getSessionId();
					String userSeq = ui.getUserSeq();
					// Besides the ids, the request carries the category id, and its result holds
					// the updated playlist.
					return getDataGetter().deletePlaylistBatch(userSeq, sessionId,
							mCategory.getId(), params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new HttpResultDTO<Playlist>(1, "");
		}

		@Override
		protected void onPostExecute(HttpResultDTO<Playlist> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				if (result.getResult() == 0) {
					KToast.makeText(getBaseActivity(),
							R.string.delete_toast, Toast.LENGTH_SHORT).show();

					mPlaylist = result.getObject();
					if (mPlaylist != null && mPlaylist.getList() != null
							&& mPlaylist.getList().size() > 0) {
						// Checks are cleared after a successful delete, because the remaining
						// episodes have moved to new positions and the old checks would mark other
						// episodes.
						selectAll(false);
					} else {
						mAdapter.setEmpty(true);
					}

				} else {
					// A failed delete keeps the current playlist and shows the same fail dialog
					// tag as a failed download.
					getBaseActivity().showFailDialog(R.string.fail_msg,
							"DownloadPlaylistItems_fail");
				}
				// This check runs after both outcomes, so deleting the last episode switches the
				// list to the empty-message row.
				if (mPlaylist == null || mPlaylist.getList() == null
						|| mPlaylist.getList().size() <= 0) {
					mAdapter.setEmpty(true);
				}
				mAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}
}
