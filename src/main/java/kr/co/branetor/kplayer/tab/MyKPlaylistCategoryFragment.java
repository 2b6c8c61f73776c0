/*
 * Shows the signed-in user's playlist categories in a pull-to-refresh list and lets the user open,
 * create, rename or delete them. Four AsyncTasks make the server calls with the user's seq and
 * session id from the login manager. Each task ends in onFinishTask, which takes the CategoryList
 * the server returns as the new mData. The adapter reads mData directly and draws either category
 * rows or a single empty placeholder row. An edit toggle switches editMode, which the adapter
 * checks on every bind to show or hide the rename and delete buttons.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Category;
import kr.co.branetor.kplayer.dto.CategoryList;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LoginManager;

public class MyKPlaylistCategoryFragment extends MainFragment implements View.OnClickListener, DragAndDropListView.OnReloadingListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	public static final int MODE_DEFAULT = 0 , MODE_EDIT = 1;
	public static final int VIEW_PROGRESS = 0;
	public static final int VIEW_CONTENT = 1;
	public static final int VIEW_ERROR = 2;
	public static final int MODE_ = 3;
	/**
	 * 목록의 현재 상태 MODE_DEFAULT , MODE_EDIT 사용
	 */
	private int editMode = MODE_DEFAULT;
	
	public static final String TAG = "my_k_playlist_category";
	private ToggleButton editButton;
	private ImageView bgLogo;
	private DragAndDropListView list;
	private FavoriteAdapter mAdapter;
	/**
	 * Last category list taken from a successful server call; null until one arrives, and left
	 * unchanged when a call fails.
	 */
	private CategoryList mData;
	/**
	 * Inflates category rows in the adapter; the placeholder row uses the adapter's own inflater
	 * instead.
	 */
	private LayoutInflater mInflater;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_k_playlist_category, container, false);
		try {
			v.findViewById(R.id.menuButton).setOnClickListener(this);
			v.findViewById(R.id.retryButton).setOnClickListener(this);
			v.findViewById(R.id.addButton).setOnClickListener(this);
			editButton = (ToggleButton)v.findViewById(R.id.editButton);
			editButton.setOnCheckedChangeListener(this);
			bgLogo = (ImageView)v.findViewById(R.id.list_bg_logo);
			list = (DragAndDropListView) v.findViewById(R.id.list);
			list.setOnItemClickListener(this);
			list.setRefreshView(new DefaultRefreshView(getBaseActivity()));
			list.setOnReloadingListener(this);
			mInflater = LayoutInflater.from(getBaseActivity());
			mAdapter = new FavoriteAdapter(getBaseActivity());
			list.setAdapter(mAdapter);
			// A "title" argument starts a write instead of a plain load. With "editPosition",
			// which holds a category id rather than a position, the category is renamed; otherwise
			// a new one is created. Both tasks replace the list through onFinishTask with the
			// result they get back, so no separate refresh is started here.
			if(getArguments() != null && getArguments().getString("title") != null){
				String title = getArguments().getString("title");
				String categoryId = getArguments().getString("editPosition");
				if(categoryId != null){
					editCategory(title , categoryId);
				}else{
					addCategory(title);
				}
			}else{
				// Without arguments the list view's own refresh is started; onRefresh below is
				// this fragment's reload callback.
				list.performRefresh();
			}
		} catch (Exception e) {
			BaseLog.e(e);
		}
		return v;
	}
	
	@Override
	public boolean onBackPressed() {
		boolean result = true;
		// While editing, back leaves edit mode instead of the screen: performClick unchecks the
		// toggle, onCheckedChanged resets editMode, and returning true consumes the event.
		if(editMode == MODE_EDIT){
			editButton.performClick();
		}else{
			result = super.onBackPressed();
		}
		return result;
	}
	
	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.menuButton:
				getMainActivity().setMenuVisiblity(true);
				break;
			case R.id.addButton:
				BaseFragment f = new MyKCategoryAddFragment();
				getMainActivity().setContentFragment(getFragmentManager(), f, "addCategory");
				break;
			case R.id.retryButton:
				// Reloads with no lastId parameter, so the request sends an empty lastId.
				new DownloadCateotryList().execute();
				break;
			default:
				break;
			}
		} catch (Exception e) {}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only empty categories are deleted. A null item (no data or an out-of-range position) gets
	 * the plain refusal dialog. A category holding, say, 2 playlists gets the count message. Only
	 * a count of 0 starts DeleteTask with the category id.
	 */
	private void deleteItem(int position) {
		try {
			Category c = mAdapter.getItem(position);
			if(c == null){
				showCannotDeleteDoalog();
			}else{
				int count = c.getPlaylistCount();
				if(count > 0){
					showCannotDeleteDoalogByCount();
				}else{
					new DeleteTask().execute(c.getId());
				}
			}
		} catch (Exception e) {}
	}
	
	private void showCannotDeleteDoalog() throws NotAttachedException{
		new KAlertDialog.Builder(getBaseActivity()).setTitle("플레이리스트").setMessage("삭제할 수 없습니다.")
		.setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "showCannotDeleteDoalog");
	}
	private void showCannotDeleteDoalogByCount() throws NotAttachedException{
		new KAlertDialog.Builder(getBaseActivity()).setTitle("플레이리스트").setMessage(R.string.empty_msg_10)
		.setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "showCannotDeleteDoalogByCount");
	}
	
	
	
	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch (v.getId()) {
		case R.id.editButton:
			if(isChecked){
				// Edit mode is refused when there are no categories. Unchecking here fires this
				// listener again with false, which leaves editMode at MODE_DEFAULT and rebinds the
				// rows.
				if(mData == null || mData.getList() == null || mData.getList().size() == 0){
					v.setChecked(false);
					break;
				}
				editMode = MODE_EDIT;
			}else{
				editMode = MODE_DEFAULT;
			}
			// Rebinding every row applies the new mode, since getView shows or hides the edit
			// buttons from editMode.
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	/**
	 * Common end of every task, run on the UI thread from onPostExecute. It stops the refresh
	 * indicator and, only for result code 0, replaces mData with the returned list. On failure the
	 * old data stays and the calling task has already shown the dialog.
	 */
	public void onFinishTask(HttpResultDTO<CategoryList> result){
		try {
			list.resetRefresh();
			if(result.getResult() == 0){
				mData = result.getObject();
				if(mData != null && mData.getList() != null && mData.getList().size() > 0){
					// getCount is called for its side effect: it refreshes the adapter's cached
					// itemCount, which isEmpty() reads in notifyDataSetChanged below.
					mAdapter.getCount();
				}else{
					mAdapter.setEmpty(true);
				}
			}else{
				// The calling task shows the failure dialog.
			}
		} catch (Exception e) {}
		// Checked outside the try so that a failed call with no earlier data, or an exception
		// above, still ends with the placeholder row.
		if(mData == null || mData.getList() == null || mData.getList().size() <= 0){
			mAdapter.setEmpty(true);
		}
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Loads the category list; an optional first parameter is sent as lastId, otherwise an empty
	 * string is sent.
	 */
	class DownloadCateotryList extends AsyncTask<String, Void, HttpResultDTO<CategoryList>>{
		KProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mAdapter != null){
				// This is the only place the empty flag is cleared, so a later non-empty result
				// shows rows instead of the placeholder.
				mAdapter.setEmpty(false);
				mAdapter.notifyDataSetChanged();
			}
		}
		@Override
		protected HttpResultDTO<CategoryList> doInBackground(String... params) {
			HttpResultDTO<CategoryList> categoryList ;
			try {
				LoginManager lm = getLoginManager();
				String userSeq  = lm.getUserInfo().getUserSeq();
				String sessionId = lm.getUserInfo().getSessionId();
				String lastId = "";
				if(params != null && params.length != 0 && params[0] != null){
					lastId = params[0];
				}
				categoryList = getDataGetter().getCategoryList(userSeq , sessionId, lastId);
			} catch (Exception e) {
				BaseLog.e(e);
				// Any exception, including a missing login, becomes result code 1, so
				// onPostExecute treats it as a server failure.
				categoryList = new HttpResultDTO<CategoryList>(1 , "");
			}
			return categoryList;
		}
		@Override
		protected void onPostExecute(HttpResultDTO<CategoryList> result) {
			super.onPostExecute(result);
			try {
				if(result.getResult() != 0){
					getMainActivity().showFailDialog(R.string.fail_msg, "DownloadCateotryList_progress");
				}
			} catch (Exception e) {}
			// Runs even on failure, so the refresh indicator is stopped and the empty state is
			// checked again.
			onFinishTask(result);
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onCancelled(HttpResultDTO<CategoryList> result) {
			super.onCancelled(result);
		}
	}
	/**
	 * Deletes the category whose id is in params[0]. On success the list the server returns
	 * becomes the new mData.
	 */
	class DeleteTask extends AsyncTask<String, Void, HttpResultDTO<CategoryList>>{
		KProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If the fragment is detached, the exception is swallowed and dialog stays null,
				// hence the null check before dismissing.
				dialog = KProgressDialog.show(getBaseActivity(), null, getString(R.string.deleting), false, false, getChildFragmentManager(), "DeletePlaylistTask_progress");
			} catch (NotAttachedException e) {}
		}
		@Override
		protected HttpResultDTO<CategoryList> doInBackground(String... params) {
			HttpResultDTO<CategoryList> dto ;
			try {
				LoginManager lm = getLoginManager();
				String id = params[0];
			    String sessionId = lm.getUserInfo().getSessionId();
				String userSeq = lm.getUserInfo().getUserSeq();
				dto = getDataGetter().deleteCategory(userSeq, sessionId, id);
			} catch (Exception e) {
				dto = new HttpResultDTO<CategoryList>(1 , "");
			}
			return dto;
		}
		@Override
		protected void onPostExecute(HttpResultDTO<CategoryList> result) {
			super.onPostExecute(result);
			if(dialog != null)dialog.dismiss();
			try {
				if(result.getResult() == 0){
					KToast.makeText(getBaseActivity(), R.string.delete_toast, Toast.LENGTH_SHORT).show();
				}else{
					getMainActivity().showFailDialog(R.string.fail_msg, "CreateTask_fail");
				}
			} catch (Exception e) {}
			onFinishTask(result);
		}
	}
	
	/**
	 * Creates a category named params[0]. It follows the same flow as DeleteTask, ending with a
	 * create toast.
	 */
	class CreateTask extends AsyncTask<String, Void, HttpResultDTO<CategoryList>>{
		KProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = KProgressDialog.show(getBaseActivity(), getString(R.string.myk_play_list), getString(R.string.uploading), false, false, getChildFragmentManager(), "CreateTask_progress");
			} catch (NotAttachedException e) {}
		}
		@Override
		protected HttpResultDTO<CategoryList> doInBackground(String... params) {
			HttpResultDTO<CategoryList> dto ;
			try {
				LoginManager lm = getLoginManager();
				String name = params[0];
				String sessionId = lm.getUserInfo().getSessionId();
				String userSeq = lm.getUserInfo().getUserSeq();
				dto = getDataGetter().createCategory(userSeq, sessionId, name);
			} catch (Exception e) {
				dto = new HttpResultDTO<CategoryList>(1 , "");
			}
			return dto;
		}
		@Override
		protected void onPostExecute(HttpResultDTO<CategoryList> result) {
			super.onPostExecute(result);
			if(progressDialog != null) progressDialog.dismiss();
			try {
				if(result.getResult() == 0){
					KToast.makeText(getBaseActivity(), R.string.create_toast, Toast.LENGTH_SHORT).show();
				}else{
					getMainActivity().showFailDialog(R.string.fail_msg, "CreateTask_fail");
				}
			} catch (Exception e) {}
			onFinishTask(result);
		}
	}
	
	@Override
	public void onRefresh() {
		new DownloadCateotryList().execute();
		
	}
	
	/**
	 * A null or empty title is ignored and no request is sent.
	 */
	public void addCategory(String title){
		if(title != null && title.length() > 0){
			new CreateTask().execute(title);
		}
	}
	/**
	 * Arguments are passed as name then id, the order UpdateTask reads them in.
	 */
	public void editCategory(String title , String categoryId){
		if(title != null && title.length() > 0){
			new UpdateTask().execute(title , categoryId);
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if(mData != null && mData.getList() != null){
				// The position indexes mData directly. When only the placeholder row is shown, the
				// lookup throws and the catch ignores the tap.
				Category c = mData.getList().get(position);
				BaseFragment f = new MyKPlaylistFragment();
				Bundle arg = new Bundle();
				// The whole Category object is passed, under the key "categoryId".
				arg.putSerializable("categoryId", c);
				f.setArguments(arg);
				getMainActivity().setContentFragment(getFragmentManager(), f, "my_k_subscription");
			}
		} catch (Exception e) {}
	}
	
	@Override
	public void onMore() {
	}
	/**
	 * Renames a category: params[0] is the new name and params[1] the category id.
	 */
	class UpdateTask extends AsyncTask<String, Void, HttpResultDTO<CategoryList>>{
		KProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = KProgressDialog.show(getBaseActivity(), getString(R.string.myk_play_list), getString(R.string.editing), false, false, getChildFragmentManager(), "CreateTask_progress");
			} catch (NotAttachedException e) {}
		}
		@Override
		protected HttpResultDTO<CategoryList> doInBackground(String... params) {
			HttpResultDTO<CategoryList> dto ;
			try {
				LoginManager lm = getLoginManager();
				String name = params[0];
				String categoryId = params[1];
				String sessionId = lm.getUserInfo().getSessionId();
				String userSeq = lm.getUserInfo().getUserSeq();
				dto = getDataGetter().updateCategory(userSeq, sessionId, name , categoryId);
			} catch (Exception e) {
				dto = new HttpResultDTO<CategoryList>(1 , "");
			}
			return dto;
		}
		@Override
		protected void onPostExecute(HttpResultDTO<CategoryList> result) {
			super.onPostExecute(result);
			if(progressDialog != null) progressDialog.dismiss();
			try {
				if(result.getResult() == 0){
					KToast.makeText(getBaseActivity(), R.string.edit_category_name_successed, Toast.LENGTH_SHORT).show();
				}else{
					getMainActivity().showFailDialog(R.string.fail_msg, "UpdateTask_fail");
				}
			} catch (NotAttachedException e) {}
			onFinishTask(result);
		}
	}
	
	
	/**
	 * Reads the fragment's mData on each call and keeps two pieces of state: the isEmpty flag set
	 * by the fragment, and itemCount cached by getCount.
	 */
	class FavoriteAdapter extends BaseAdapter implements DragAndDropAdapter{
		boolean isEmpty = false;
		int itemCount = 0;
		LayoutInflater inflater;
		public FavoriteAdapter(Context context) {
			try {
				inflater = LayoutInflater.from(getBaseActivity());
			} catch (NotAttachedException e) {}
		}
		public void setEmpty(boolean isEmpty){
			this.isEmpty = isEmpty;
		}
		@Override
		public boolean isEmpty() {
			// True when the flag is set or the last getCount saw no items; itemCount is only as
			// fresh as the last getCount call.
			return isEmpty || itemCount <= 0;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// bgLogo is hidden when the list is empty and shown when there are rows.
			if(isEmpty()){
				bgLogo.setVisibility(View.GONE);
			}else{
				bgLogo.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
			
		}
		
		@Override
		public int getCount() {
			itemCount = 0;
			try {
				itemCount = mData.getList().size();
			} catch (Exception e) {}
			// With the flag set, one row is reported for the placeholder. For example, no data
			// gives itemCount 0 and a count of 1.
			return isEmpty ? 1 : itemCount;
		}
		@Override
		public int getItemViewType(int position) {
			// Type 0 is the placeholder and type 1 a category row, so recycled views never cross
			// between the two layouts.
			return itemCount == 0 ? 0 : 1;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public Category getItem(int position) {
			Category category = null;
			try {
				// Returns null when mData is missing or the position is out of range, since the
				// exception is swallowed.
				category = mData.getList().get(position);
			} catch (Exception e) {}
			return category;
		}
		@Override
		public long getItemId(int position) {
			// Every row has id 0; clicks and deletes in this class go by position.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(getItemViewType(position) == 0){
				if (convertView == null) {
					// The placeholder text is set only when the view is created, since recycled
					// placeholder views already carry it.
					convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
					((TextView)convertView.findViewById(R.id.empty_text)).setText(R.string.empty_msg_09);
				}
			}else{
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.my_k_playlist_category_list_item, parent, false);
				}
				Category item = getItem(position);
				if(item != null){
					TextView categoryTitle = (TextView)convertView.findViewById(R.id.categoryTitle);
					ImageButton editCategoryTitleButton = (ImageButton)convertView.findViewById(R.id.editCategoryTitleButton);
					ImageButton deleteCategoryButton = (ImageButton)convertView.findViewById(R.id.deleteCategoryButton);
					ImageView detailImage = (ImageView)convertView.findViewById(R.id.detailImage);
					// The title resource formats the category name together with its playlist
					// count.
					categoryTitle.setText( getString(R.string.myKPlaylistItemTitleFormat , item.getCategoryName() , item.getPlaylistCount()));
                    if(editMode == MODE_EDIT){
                    	editCategoryTitleButton.setVisibility(View.VISIBLE);
                    	deleteCategoryButton.setVisibility(View.VISIBLE);
                    	detailImage.setVisibility(View.GONE);
                    	// Listeners are bound on every bind with the final position, so a recycled
                    	// row always acts on the category it now shows.
                    	deleteCategoryButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteItem(position);
							}
						});
						editCategoryTitleButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									BaseFragment f = new MyKCategoryAddFragment();
									Bundle arg = new Bundle();
									arg.putString("editTitle", getItem(position).getCategoryName());
									// The category id goes under "editPosition", which
									// onCreateView reads back to choose a rename over a create.
									arg.putString("editPosition",mData.getList().get(position).getId());
									f.setArguments(arg);
									getMainActivity().setContentFragment(getFragmentManager(), f, "addCategory");
								} catch (Exception e) {}
							}
						});
					}else{
						editCategoryTitleButton.setVisibility(View.GONE);
						deleteCategoryButton.setVisibility(View.GONE);
						detailImage.setVisibility(View.VISIBLE);
						// Only the rename listener is cleared. The delete button is set to GONE,
						// so its old listener receives no clicks.
						editCategoryTitleButton.setOnClickListener(null);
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
}
