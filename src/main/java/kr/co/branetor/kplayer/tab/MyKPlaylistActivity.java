/*
 * Shows a logged-in user's playlist for one category and lets them pick an episode to return to
 * the caller as an activity result. In edit mode it lets them check rows and delete them on the
 * server in one batch. DownloadPlaylist and DeletePlaylistItems run their network calls off the UI
 * thread and, on success, replace the shared mPlaylist. FavoriteAdapter reads mPlaylist directly
 * in getCount, getItem and getView. editMode, flipped by the edit toggle, decides both the row
 * layout and what a row tap does. mPlaylist is saved in the instance state, so a recreated screen
 * skips the download.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Category;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.WebImageView;

public class MyKPlaylistActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener,
		CompoundButton.OnCheckedChangeListener, CheckableImageButton.OnCheckedChangeListener {

	public static final String TAG = "my_k_subscription";

	/**
	 * setCurrentView changes layout visibility only for these three values; any other value leaves
	 * the layouts as they are.
	 */
	public static final int VIEW_PROGRESS = 0;
	public static final int VIEW_CONTENT = 1;
	public static final int VIEW_ERROR = 2;

	/**
	 * Stored in editMode; MODE_EDIT makes rows checkable, switches to the edit row layout and
	 * makes taps select instead of play.
	 */
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EDIT = 1;

	/**
	 * Result extras: a filtered playlist plus a start index for continuous play, or, under
	 * EXTRA_EPISODE, a single episode.
	 */
	public static final String EXTRA_PLAYLIST = "playlist";
	public static final String EXTRA_POSITION = "position";

	public static final String EXTRA_EPISODE = "episode";

	/**
	 * This required incoming extra holds a serialized Category object, whose getId is sent with
	 * every fetch and delete.
	 */
	public static final String EXTRA_CATEGORY_ID = "categoryId";

	CompoundButton selectAll;
	View progressLayout;
	View contentLayout;
	View errorLayout;
	View editLayout;

	DragAndDropListView list;
	FavoriteAdapter mAdapter;
	Category mCategory;
	/**
	 * Null until a download succeeds or a saved state is restored, and replaced whole after each
	 * successful download or delete.
	 */
	Playlist mPlaylist;
	LayoutInflater inflater;
	ToggleButton editButton;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_k_playlist);
		inflater = LayoutInflater.from(this);
		mCategory = (Category) getIntent().getSerializableExtra(
				EXTRA_CATEGORY_ID);
		if (mCategory == null) {
			// Closes before any view is wired, since the rest of the screen relies on a non-null
			// mCategory.
			finish();
		} else {
			findViewById(R.id.menuButton).setOnClickListener(this);
			findViewById(R.id.retryButton).setOnClickListener(this);
			selectAll = (CompoundButton) findViewById(R.id.selectAll);
			selectAll.setOnCheckedChangeListener(this);
			findViewById(R.id.delete).setOnClickListener(this);
			editButton = (ToggleButton) findViewById(R.id.editButton);
			editButton.setOnCheckedChangeListener(this);
			progressLayout = findViewById(R.id.progressLayout);
			contentLayout = findViewById(R.id.contentLayout);
			errorLayout = findViewById(R.id.errorLayout);
			editLayout = findViewById(R.id.editLayout);
			list = (DragAndDropListView) findViewById(R.id.list);
			list.setOnItemClickListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseContext()));
			list.setOnReloadingListener(this);
			// Restoring happens before the adapter is attached, so its first getCount already sees
			// the saved list.
			if (savedInstanceState != null) {
				// 저장된 playlist 드래그 리스트가 있으면 바로 복원
				mPlaylist = (Playlist) savedInstanceState.getSerializable("mPlaylist");
			}
			mAdapter = new FavoriteAdapter();
			list.setAdapter(mAdapter);
			// 저장된 playlist가 없으면 새로 드래그 리스트 다운로드...
			if (mPlaylist == null) {
				// This activity is the list's reloading listener, and its onRefresh starts
				// DownloadPlaylist for this category.
				list.performRefresh();
			} else {
				setCurrentView(VIEW_CONTENT);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing: the click unchecks the toggle,
		// and its listener clears the selection and restores MODE_DEFAULT.
		if (editMode == MODE_EDIT) {
			editButton.performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.menuButton:
			// Routed through onBackPressed, so the menu button also leaves edit mode first.
			onBackPressed();
			break;
		case R.id.delete:
			// No dialog without a loaded playlist or when the adapter reports empty, meaning the
			// empty flag is set or the last count was zero.
			if (mPlaylist != null && !mAdapter.isEmpty()) {
				askDelete();
			}
			break;
		case R.id.retryButton:
			new DownloadPlaylist().execute(mCategory.getId());
			break;
		}
	}

	/**
	 * Only the OK button runs the delete; cancel has no listener and just dismisses the dialog.
	 */
	private void askDelete() {
		new KAlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("삭제하시겠습니까?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface dialog,
									final int which) {
								deleteSelectedItem();
							}
						})
				.setNegativeButton(android.R.string.cancel, null)
				.show(getSupportFragmentManager(), "askDelete");
	}

	@SuppressWarnings("unchecked")
	private void deleteSelectedItem() {
		// Walks positions 0 to count-1 and keeps the checked ones; positions never checked read as
		// false. Example: rows 0 and 2 checked out of 3 give [0, 2].
		SparseBooleanArray sba = list.getCheckedItemPositions();
		ArrayList<Integer> poss = new ArrayList<Integer>();
		int size = mAdapter.getCount();
		for (int i = 0; i < size; i++) {
			if (sba.get(i)) {
				poss.add(i);
			}
		}

		// Each kept position is mapped to its episode's playlist id, in ascending position order,
		// and all ids go to the server in a single task.
		String[] programCodes = new String[poss.size()];
		for (int i = 0; i < poss.size(); i++) {
			int position = poss.get(i);
			programCodes[i] = mAdapter.getItem(position).getPlaylistId();
		}

		new DeletePlaylistItems().execute(programCodes);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// 드래그앤 드랍 리스트 상태 저장.
		outState.putSerializable("mPlaylist", mPlaylist);
	}

	// ///////////////////////////////////////////////////////////////
	// Views
	// ///////////////////////////////////////////////////////////////

	private void setCurrentView(final int view) {
		// VIEW_CONTENT and VIEW_ERROR each show one layout and hide the others.
		if (view == VIEW_PROGRESS) {
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else if (view == VIEW_CONTENT) {
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
		} else if (view == VIEW_ERROR) {
			progressLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// Http interface
	// ///////////////////////////////////////////////////////////////

	class DownloadPlaylist extends
			AsyncTask<String, Void, HttpResultDTO<Playlist>> {

		/**
		 * Shown in onPreExecute and dismissed in onPostExecute, whatever the outcome.
		 */
		KProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setCurrentView(VIEW_PROGRESS);
			progressDialog = KProgressDialog.show(
					MyKPlaylistActivity.this,
					getString(R.string.app_name),
					"플레이리스트 수신중...",
					false,
					false,
					getSupportFragmentManager(),
					"DownloadPlaylist_progress");
			// The empty flag is cleared before each download; onPostExecute sets it again only if
			// the new playlist has no items.
			if (mAdapter != null) {
				mAdapter.setEmpty(false);
			}
		}

		@Override
		protected HttpResultDTO<Playlist> doInBackground(final String... params) {
			try {
				LoginManager lm = getLoginManager();
				// Only a logged-in user is queried. Otherwise, or on any exception, the method
				// returns a result code of 1, which onPostExecute treats as failure because only 0
				// counts as success.
				if (lm.isLogin()) {
					UserInfo ui = lm.getUserInfo();
					String sessionId = ui.getSessionId();
					String userSeq = ui.getUserSeq();
					return getDataGetter().getPlaylist(userSeq, sessionId, params[0]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new HttpResultDTO<Playlist>(1, "");
		}

		@Override
		protected void onPostExecute(
				final HttpResultDTO<Playlist> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Ends the list's refresh state on both success and failure.
			list.resetRefresh();
			if (result
					.getResult() == 0) {
				// On success the playlist is replaced even by null. A null, missing or empty list
				// sets the empty flag so a single placeholder row is drawn.
				mPlaylist = result.getObject();
				if (mPlaylist == null || mPlaylist.getList() == null
						|| mPlaylist
								.getList().size() <= 0) {
					mAdapter.setEmpty(true);
				}
				setCurrentView(VIEW_CONTENT);
				mAdapter.notifyDataSetChanged();
			} else {
				// The error layout holds the retry button, which starts a new DownloadPlaylist.
				setCurrentView(VIEW_ERROR);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(
				final HttpResultDTO<Playlist> result) {
			super.onCancelled(result);
		}

	}

	@SuppressWarnings("unchecked")
	class DeletePlaylistItems extends
			AsyncTask<String, Void, HttpResultDTO<Playlist>> {

		KProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KProgressDialog.show(
					MyKPlaylistActivity.this,
					getString(R.string.app_name),
					"삭제중...",
					false,
					false,
					getSupportFragmentManager(),
					"DeletePlaylistItems_progress");
		}

		@Override
		protected HttpResultDTO<Playlist> doInBackground(final String... params) {
			try {
				LoginManager lm = getLoginManager();
				if (lm.isLogin()) {
					UserInfo ui = lm.getUserInfo();
					String sessionId = ui.getSessionId();
					String userSeq = ui.getUserSeq();
					// All ids are sent in one call with the category id, and the response carries
					// the playlist as it stands after the delete.
					return getDataGetter().deletePlaylistBatch(userSeq,
							sessionId, mCategory.getId(), params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new HttpResultDTO<Playlist>(1, "");
		}

		@Override
		protected void onPostExecute(
				final HttpResultDTO<Playlist> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result
					.getResult() == 0) {
				KToast.makeText(MyKPlaylistActivity.this,
						R.string.delete_toast, Toast.LENGTH_SHORT).show();
				// The returned playlist replaces the local one, so the rows redraw from the
				// server's state.
				mPlaylist = result.getObject();
				if (mPlaylist == null || mPlaylist.getList() == null
						|| mPlaylist
								.getList().size() <= 0) {
					mAdapter.setEmpty(true);
				}
				setCurrentView(VIEW_CONTENT);
				mAdapter.notifyDataSetChanged();
			} else {
				// On failure mPlaylist and the rows stay as they were.
				showFailDialog(R.string.fail_msg, "DeletePlaylistItems_fail");
			}
		}

	}

	class FavoriteAdapter extends BaseAdapter implements DragAndDropAdapter {

		/**
		 * isEmpty is set by the tasks. itemCount is cached by each getCount and later read by
		 * getItemViewType.
		 */
		boolean isEmpty = false;
		int itemCount = 0;

		public void setEmpty(boolean isEmpty) {
			this.isEmpty = isEmpty;
			notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			// Reports empty when the flag is set or the last counted size was zero or less.
			return isEmpty || itemCount <= 0;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getCount() {

			// Reset to 0 first, so a null playlist or list (the exception is swallowed) counts as
			// zero. With the flag set, the count is headers + footers + 1; with no headers or
			// footers that is 1 row, drawn as the placeholder.
			itemCount = 0;
			try {
				itemCount = mPlaylist
						.getList().size();
			} catch (Exception e) {
			}
			// 리스트가 비었을때는 헤더 풋터 개수 + 1
			return isEmpty ? list.getHeaderViewsCount()
					+ list.getFooterViewsCount() + 1 : itemCount;
		}

		@Override
		public Episode getItem(int position) {
			// Returns null when the playlist or list is null or the position is out of range.
			Episode episode = null;
			try {
				episode = (Episode) mPlaylist
						.getList().get(position);
			} catch (Exception e) {
			}
			return episode;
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

		@Override
		public int getItemViewType(int position) {
			// The type depends on the size counted by the last getCount, not on the position:
			// every row is the placeholder (type 0) when that size was zero.
			return itemCount == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			// Two types keep recycled placeholder views from being reused as episode rows, and the
			// reverse.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				// The placeholder has no data, so a recycled one is reused as is.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.list_empty_item,
							parent, false);
				}
			} else {
				// Episode rows are always inflated fresh, ignoring convertView, because the layout
				// depends on editMode, which can change between calls.
				if (editMode == MODE_EDIT) {
					convertView = inflater.inflate(
							R.layout.my_k_playlist_edit_item, parent, false);
				} else {
					convertView = inflater.inflate(R.layout.my_k_playlist_item,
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
				WebImageView mainImage = (WebImageView) convertView
						.findViewById(R.id.mainImage);

				channelText.setText(item.getChannelName() + " / ");
				// 유무료에 따라 아이콘을 좌측에 노출한다.
				channelText
						.setCompoundDrawablesWithIntrinsicBounds(
								item.isFree() ? R.drawable.icon_pay_off : R.drawable.icon_pay_on,
								0, 0, 0);
				programNameText.setText(item.getProgramTitle());
				// programTime combines the programming date with the start time, while
				// startTimeText shows only the time.
				programTime.setText(KTextUtils.dateFormat(
						item.getProgrammingDate(), item.getServiceStartTime()));
				startTimeText
						.setText(KTextUtils.timeFormat(item.getServiceStartTime()));
				mainImage.setURL(item.getImageUrl());
			}

			return convertView;
		}
	}

	/**
	 * Read by onBackPressed, onItemClick and getView, and written only by the edit toggle
	 * listeners.
	 */
	int editMode = MODE_DEFAULT;

	/**
	 * Checks or unchecks every adapter position, then syncs the box. A CompoundButton notifies
	 * only on a real change, so when this is called from the box's own listener, no second
	 * callback fires.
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
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		if (editMode == MODE_EDIT) {
			// Keeps the select-all box checked exactly when every row is checked. Unchecking it
			// here reaches the listener, whose unchecked branch clears rows only when the counts
			// match, so a partial selection survives.
			if (mAdapter.getCount() == list.getCheckedItemCount()) {
				selectAll.setChecked(true);
			} else {
				selectAll.setChecked(false);
			}
		} else {
			try {
				// Any exception, such as a null playlist or an out-of-range position, shows the
				// play error dialog instead.
				final Episode item = (Episode) mPlaylist.getList().get(position);
				// A free episode offers continuous or single play; a paid one offers single play
				// only.
				if(item.isFree()){
					showFreeDialog(position);
					return;
				} else {
					showNonFreeDialog(item);
				}
			} catch (Exception e) {
				showPlayErrorDialog();
			}
		}
	}

	/**
	 * Returns the single chosen episode with RESULT_OK and closes the screen.
	 */
	private void showNonFreeDialog(final Episode item) {
		new KAlertDialog.Builder(MyKPlaylistActivity.this)
				.setTitle(R.string.app_name)
				.setMessage("재생하시겠습니까?")
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								Intent intent = new Intent();
								intent.putExtra(EXTRA_EPISODE, item);
								setResult(RESULT_OK, intent);
								finish();
							}
						}).setNegativeButton(android.R.string.cancel, null)
				.show(getSupportFragmentManager(), "showNonFreeDialog");
	}

	private void showFreeDialog(final int position) {
		new KAlertDialog.Builder(MyKPlaylistActivity.this)
				.setTitle(R.string.app_name)
				.setMessage("연속 재생 경우, 유료 콘텐츠는 재생 되지 않습니다.")
				.setPositiveButton("연속재생",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// Continuous play removes every non-free episode from mPlaylist's
								// own list, then looks up the tapped item's new index. Example:
								// [paid, free A, free B] with A tapped at 1 becomes [A, B], so pos
								// is 0.
								Episode item = (Episode) mPlaylist.getList().get(
										position);
								List<Episode> list = (List<Episode>) mPlaylist
										.getList();
								List<Episode> removeItem = new ArrayList<Episode>();
								for (Episode ep : list) {
									if (!ep.isFree()) {
										removeItem.add(ep);
									}
								}
								list.removeAll(removeItem);
								int pos = list.indexOf(item);
								Intent intent = new Intent();
								intent.putExtra(EXTRA_PLAYLIST, mPlaylist);
								intent.putExtra(EXTRA_POSITION, pos);
								setResult(RESULT_OK, intent);
								finish();
							}
						}).setNeutralButton("일반재생", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Single play returns only the tapped episode, without changing the
						// playlist.
						Episode item = (Episode) mPlaylist.getList().get(
								position);
						Intent intent = new Intent();
						intent.putExtra(EXTRA_EPISODE, item);
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null)
				.show(getSupportFragmentManager(), "showFreeDialog");
	}

	private void showPlayErrorDialog() {
		new KAlertDialog.Builder(MyKPlaylistActivity.this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.my_k_play_error)
				.setNeutralButton(android.R.string.ok, null)
				.show(getSupportFragmentManager(), "my_k_play_error");
	}

	/**
	 * Fetches the full episode detail by program code and episode id before it is returned to the
	 * caller.
	 */
	private void downLoadEpisodeInfoAndPlay(final Context context, Episode item) {
		new DownloadEpisodeInfoAndPlayTask(context).execute(
				item.getProgramCode(), item.getId());
	}

	public class DownloadEpisodeInfoAndPlayTask extends
			AsyncTask<String, Void, HttpResultDTO<Episode>> {

		KProgressDialog progressDialog;
		Context mContext;

		public DownloadEpisodeInfoAndPlayTask(final Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = KProgressDialog.show(
					MyKPlaylistActivity.this,
					getString(R.string.app_name),
					"회차정보 수신중...",
					false,
					false,
					getSupportFragmentManager(),
					"DownloadEpisodeInfoAndPlayTask_progress");

		}

		@Override
		protected HttpResultDTO<Episode> doInBackground(
				final String... params) {
			try {
				String progrmCode = params[0];
				String episodeId = params[1];
				DataGetter dg = getDataGetter();
				// Any exception is swallowed and ends in the failure result with code 1.
				return dg.getEpisodeDetail(progrmCode, episodeId);
			} catch (Exception e) {
			}
			return new HttpResultDTO<Episode>(1, "");
		}

		@Override
		protected void onPostExecute(final HttpResultDTO<Episode> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (result
					.getResult() == 0) {
				Episode e = result.getObject();
				// A successful call still fails here without an episode, a program code or
				// hasEssense; the screen then stays open with an error dialog.
				if (e == null || e.getProgramCode() == null || !e.hasEssense()) {
					showPlayErrorDialog();
				} else {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_EPISODE, e);
					setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				showFailDialog("회차 정보를 가져오시 못했습니다.",
						"DownloadEpisodeInfoAndPlayTask_fail");
			}
		}

	}

	@Override
	public void onRefresh() {
		// Each refresh starts a new download task for the same category.
		new DownloadPlaylist().execute(mCategory.getId());
	}

	@Override
	public void onMore() {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.selectAll:
			// 전체선택 버튼 예외 처리하여 체크 해제시 자동선택 풀림 방지함.
			if (isChecked) {
				selectAll(isChecked);
			} else {
				// When the user unchecks the box, rows are cleared only if all were checked. When
				// onItemClick unchecks it after one row was unchecked, the counts differ and the
				// other checks stay.
				if (mAdapter.getCount() == list.getCheckedItemCount()) {
					selectAll(isChecked);
				}
			}
			break;
		case R.id.editButton:
			// Leaving edit mode clears the checks before the choice mode becomes NONE, because
			// ListView ignores setItemChecked in CHOICE_MODE_NONE.
			if (isChecked) {
				editMode = MODE_EDIT;
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				editLayout.setVisibility(View.VISIBLE);
			} else {
				selectAll(false);
				editMode = MODE_DEFAULT;
				list.setChoiceMode(ListView.CHOICE_MODE_NONE);
				editLayout.setVisibility(View.GONE);
			}
			// Redraws so getView inflates every row with the layout for the new mode.
			mAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void onCheckedChanged(CheckableImageButton buttonView,
			boolean isChecked) {
		// Handles a CheckableImageButton edit toggle the same way as the CompoundButton version
		// above.
		switch (buttonView.getId()) {
		case R.id.editButton:
			if (isChecked) {
				editMode = MODE_EDIT;
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				editLayout.setVisibility(View.VISIBLE);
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

}
