package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.DragAndDropAdapter;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.ReloadingHorizontalPagingview;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.sns.SNSManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener,
		IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener,
		SNSManager.OnSNSCallback, HotClipConst, AdapterView.OnItemClickListener,
		HorizontalPagingScrollView.OnItemClickListener
{
	private EpisodeList mLastPrograms;
	PlayerData mCurrentData;
	Episode mCurrentEpisode; 

	private View mLastEmptyView;

	EpisodeList mReviewData;
	private View mReviewEmptyView;
	DragAndDropListView reviewAllView;
	ReviewAdapter mReviewAdapter;
	GetEpisodeTask reviewTask; 
	ReloadingHorizontalPagingview landProgramInfoList;
	class ReviewAdapter extends BaseAdapter {

		LayoutInflater inflater;
		int COLUMN_COUNT = 3;

		public ReviewAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public int getCount() {
			if (mReviewData != null && mReviewData.getList() != null) {
				return mReviewData.getList().size();
			}
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// mReviewEmptyView must already be set before the first refresh, because unlike
			// LastProgramAdapter there is no null check.
			if (getCount() <= 0) {
				mReviewEmptyView.setVisibility(View.VISIBLE);
			} else {
				mReviewEmptyView.setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public Episode getItem(int position) {

			if (mReviewData != null && mReviewData.getList() != null) {
				return (Episode) mReviewData.getList().get(position);
			}

			return null;
		}

		/**
		 * Every row reports id 0, so rows are identified by position only.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			final Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				final TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.getEpisodeTitle());

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName()+" / "+KTextUtils.reviewDateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				TextView storyText = (TextView) convertView.findViewById(R.id.story);
				storyText.setText(item.getStory());
			}
			return convertView;
		}
	}

	class GetEpisodeTask extends AsyncTask<Void, Void, HttpResultDTO<EpisodeList>> {
		String lastId = null;
		public int checkedId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A null or empty lastId means a fresh first page, so the old rows and the empty view
			// are cleared before the load starts.
			if (lastId == null || lastId.length() == 0) {
				reviewAllView.setMoreEnable(false);
				mReviewData = null;
				mReviewEmptyView.setVisibility(View.GONE);
			}
		}

		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(Void... params) {
			HttpResultDTO<EpisodeList> ret = null;
			try {
				DataGetter dg = getDataGetter();
				if (lastId == null) {
					lastId = "";
				}
				// checkedId picks the feed. Any id not listed here, including an unset 0, falls
				// back to the free TV feed with 0 as its second argument.
				switch(checkedId) {
				case R.id.reviewVodTabDrama:
					ret = dg.getDramaTVEpisode(lastId);
					break;
				case R.id.reviewVodTabEnt:
					ret = dg.getEntertainmentTVEpisode(lastId);
					break;
				case R.id.reviewVodTabCult:
					ret = dg.getCultureTVEpisode(lastId);
					break;
				case R.id.reviewAodTabAll:
					ret = dg.getNew50RadioEpisode(lastId);
					break;
				case R.id.reviewAodTabTop:
					ret = dg.getRadioTotalEpisode(lastId);
					break;
				case R.id.reviewAodTabNew:
					ret = dg.getTop20RadioEpisode(lastId);
					break;
				default:
					ret = dg.getFreeTvEpisode(lastId, 0);
					break;
				}
			} catch (Exception e) {
				BaseLog.e(e);
				// A failed load becomes result code 1 instead of null, so onPostExecute always has
				// a result to inspect and goes down the failure branch.
				ret = new HttpResultDTO<EpisodeList>(1, "");
			}
			return ret;
		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				if (lastId == null) {
					reviewAllView.resetRefresh();
				} else{
					reviewAllView.resetMore();
				}
				return;
			}
			reviewAllView.resetMore();
			reviewAllView.resetRefresh();

			// The finished task is dropped so a new load can be started.
			reviewTask = null;
			if (result.getResult() == 0) {
				List<Episode> list = (List<Episode>) result.getObject().getList();
				if (list != null && list.size() > 0) {
					if (lastId == null) {
						mReviewData = null;
					}
					if (mReviewData == null) {
						mReviewData = result.getObject();
					} else {
						// A later page is appended to the pages already loaded, and hasMore is
						// taken from the newest page only.
						List origin = mReviewData.getList();
						origin.addAll(list);
						mReviewData.setMore(result.getObject().hasMore());
					}
					reviewAllView.setMoreEnable(mReviewData.hasMore());
					mReviewAdapter.notifyDataSetChanged();
					return;
				} else {
					Log.e("review", "list null");
					reviewAllView.setMoreEnable(false);
					mReviewAdapter.notifyDataSetChanged();
				}
			} else{
				Log.e("review", "list null"+result.getResult());
				// With no data yet, paging is turned off. If earlier pages are already shown, it
				// stays on so the user can try the next page again.
				if (mReviewData == null) {
					reviewAllView.setMoreEnable(false);
				} else {
					reviewAllView.setMoreEnable(true);
				}
			}
			if (mReviewAdapter != null) {
				mReviewAdapter.notifyDataSetChanged();
			}
		}

	}

	class LastProgramAdapter extends BaseAdapter implements DragAndDropAdapter {

		LayoutInflater inflater;
		int COLUMN_COUNT = 3;

		public LastProgramAdapter() throws NotAttachedException {
			inflater = LayoutInflater.from(getBaseActivity());
		}

		@Override
		public int getCount() {

			if (mLastPrograms != null && mLastPrograms.getList() != null) {
				return mLastPrograms.getList().size();
			}

			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			if (mLastEmptyView != null) {
				if (getCount() <= 0) {
					mLastEmptyView.setVisibility(View.VISIBLE);
				} else {
					mLastEmptyView.setVisibility(View.GONE);
				}
			}
			super.notifyDataSetChanged();
		}

		/**
		 * No null guard. Callers must pass only positions below getCount, which means
		 * mLastPrograms and its list must be set.
		 */
		@Override
		public Episode getItem(int position) {

			return (Episode) mLastPrograms.getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void startDrag(int index) {

		}

		@Override
		public void drag(int from, int to) {

		}

		@Override
		public void drop(int index) {

		}

		@Override
		public void delete(int index) {

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				TextView title = (TextView) convertView.findViewById(R.id.title);
				TextView story = (TextView) convertView.findViewById(R.id.story);
				if (item instanceof Segment) {
					title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
				}
				else if (item.getGroupCode() != null && item.getGroupCode().equals("I0000-0561") 
						&& item.getEpisodeSequenceNumber() != null 
						&& item.getEpisodeSequenceNumber().length() > 0) {
					title.setText(item.getEpisodeTitle() + " " +
							item.getEpisodeSequenceNumber() + "회");
					story.setMaxLines(2);
				} else {
					title.setText(item.getEpisodeTitle());
					story.setMaxLines(2);
				}

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName() + " / " +
						KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				story.setText(item.getStory());
				ImageView playView = (ImageView) convertView.findViewById(R.id.current_play);
				// This marks the row whose id matches the episode now playing. Each item's id must
				// be non-null.
				if (mCurrentEpisode != null && item.getId().equals(mCurrentEpisode.getId())) {
					playView.setVisibility(View.VISIBLE);
				} else {
					playView.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	class LandLastProgramAdapter extends LastProgramAdapter{

		private List<HotClipItem> items;

		public LandLastProgramAdapter() throws NotAttachedException {
			super();
		}
		public void removeAllItem(){
			if( items != null ){
				items.clear();
			}
		}
		public void addAllItem(List<HotClipItem> resultList){
			// The list is kept by reference, not copied, so removeAllItem clears the caller's list
			// too, and later changes the caller makes show up here.
			items = resultList; 
		}
		/**
		 * Requires addAllItem to have been called with a non-null list first; otherwise items is
		 * null and this throws.
		 */
		private void addItems(List<HotClipItem> resultList) {
			items.addAll(resultList);
		}
		@Override
		public int getCount() {
			// The row source depends on the type of mCurrentData: hot clips and channels read
			// items, everything else reads mLastPrograms. getHotClipItem and getView use the same
			// test, so positions agree only while mCurrentData stays the same between getCount and
			// the row lookups.
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){
				if(items != null){
					return items.size();
				}
			}else{
				if (mLastPrograms != null && mLastPrograms.getList() != null) {
					return mLastPrograms.getList().size();
				}
			}
			return 0;
		}
		public PlayerData getHotClipItem(int position)
		{
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){
				return items.get(position);
			}
			else {
				return (PlayerData) mLastPrograms.getList().get(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.land_main_episode_item, null,
						false);
			}
			if(mCurrentData instanceof HotClipItem || mCurrentData instanceof ChannelItem){

				HotClipItem item = items.get(position);

				if (item != null) {
					final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
					mainImage.setURL(item.getImageUrl());
					TextView title = (TextView) convertView.findViewById(R.id.title);

					if (item instanceof Segment) {
						title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
					}
					else
						title.setText(item.getShortclip_title());
					TextView date = (TextView) convertView.findViewById(R.id.date);
					// Hot clip rows have no channel or date line, so the date view is hidden. A
					// reused row from the other branch may have shown it.
					date.setVisibility(View.GONE);
				}

			}
			else
			{
				Episode item = getItem(position);
				if (item != null) {
					final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
					mainImage.setURL(item.getImageUrl());
					TextView title = (TextView) convertView.findViewById(R.id.title);

					if (item instanceof Segment) {
						title.setText(KTextUtils.makeSegmentTitle(getActivity(), (Segment)item));
					} 
					else if (item.getGroupCode() != null && item.getGroupCode().equals("I0000-0561") 
							&& item.getEpisodeSequenceNumber() != null 
							&& item.getEpisodeSequenceNumber().length() > 0) {
						title.setText(item.getEpisodeTitle() + " " +
								item.getEpisodeSequenceNumber() + "회");
					} else {
						title.setText(item.getEpisodeTitle());
					}

					TextView chAndDate = (TextView) convertView.findViewById(R.id.date);
					chAndDate.setText(item.getChannelName() + " / " +
							KTextUtils.dateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				}
			}
			return convertView;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every refresh makes the landscape list visible again, even when it has no rows.
			if(landProgramInfoList != null)
				landProgramInfoList.setVisibility(View.VISIBLE);
		}
	}
	class SendLikeTask extends AsyncTask<Object, Void, JSONObject> {


		String shortClipId;
		AsyncResponse res;
		public SendLikeTask(AsyncResponse ar) {
			res = ar;
		}

		@Override
		protected JSONObject doInBackground(Object... params) {

			// params[0] is the API name used to look up the endpoint, and params[1] is the short
			// clip id sent to it.
			String paramApiName = (String)params[0];
			shortClipId = (String)params[1];

			Config.HotClipApiItemImpl hotClipApiItem = AppEnvironmentFactory.getDefaultEnvironment().getClientInitInfo().getHotClipApiItem(paramApiName);
			String url = hotClipApiItem.getUrl();

			try { 
				HttpClient httpclient = new DefaultHttpClient(); 
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("shortclip_id", shortClipId));

				HttpResponse response = null;

				// The configured method decides the transport. "POST" sends the id as a form body,
				// and any other value sends it as a URL-encoded query string.
				if("POST".equals(hotClipApiItem.getMethod())){
					HttpPost httppost = new HttpPost(url); 
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 

					// Execute HTTP Post Request 
					response = httpclient.execute(httppost);
				}else{
					HttpGet httpGet = new HttpGet(url+"?"+URLEncodedUtils.format(nameValuePairs, "UTF-8"));
					response = httpclient.execute(httpGet);
				}

				// ISO-8859-1 maps each byte to one char, so every byte of the body reaches the
				// JSON parser without a decoding error.
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "iso-8859-1"), 8); 
				StringBuilder sb = new StringBuilder();
				String line = null; 

				sb.append(reader.readLine() + "\n"); 

				while ((line = reader.readLine()) != null) { 
					sb.append(line + "\n"); 
				} 
				reader.close(); 

				// Parse the response body as JSON
				String booksJSONString = sb.toString(); 
				JSONObject jsonObject = new JSONObject(booksJSONString);
				return jsonObject;
			} catch (UnsupportedEncodingException e) { 
				e.printStackTrace(); 
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
			// Any network, read or parse failure ends here, and onPostExecute only logs the null.
			return null;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					// Only a result_code of "E0001", compared case-insensitively, counts as a
					// successful like. Any other code does nothing visible.
					if(	result.getString("result_code").equalsIgnoreCase("E0001")){
						// If the response has no like_count, the callback gets an empty string.
						String currentLikeCount = "";
						JSONObject dataObject = result.getJSONObject("data");
						if(dataObject.has("like_count")){
							currentLikeCount = dataObject.getString("like_count");
						}
						res.likeFinished(currentLikeCount);
						Toast.makeText(getActivity(), getString(R.string.main_str28), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				BaseLog.e("MainPlayer", ""+result);
			}

		}
	} 

	/**
	 * This callback receives the like count after a successful like request. The count may be an
	 * empty string.
	 */
	interface AsyncResponse {
		void likeFinished(String likeCount);
	}

	class PlayListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<Episode> items;
		Context mContext;

		public PlayListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			items = new ArrayList<Episode>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Episode getItem(int position) {
			return items.get(position);
		}

		/**
		 * Unlike the other adapters, row ids here are the positions.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_episode_item, null,
						false);
			}
			final Episode item = getItem(position);
			if (item != null) {
				final WebImageView mainImage = (WebImageView) convertView.findViewById(R.id.mainImage);
				mainImage.setURL(item.getImageUrl());
				final TextView title = (TextView) convertView.findViewById(R.id.title);
				title.setText(item.getEpisodeTitle());

				TextView chAndDate = (TextView) convertView.findViewById(R.id.channelAndDate);
				chAndDate.setText(item.getChannelName()+" / "+KTextUtils.reviewDateFormat(item.getProgrammingDate(), item.getServiceStartTime()));

				TextView storyText = (TextView) convertView.findViewById(R.id.story);
				storyText.setText(item.getStory());
			}
			return convertView;
		}

		/**
		 * The entries are copied into this adapter's own list, so later changes to playlist do not
		 * show until setItems is called again. playlist must not be null.
		 */
		public void setItems(List<Episode> playlist) {
			items.clear();
			items.addAll(playlist);
			notifyDataSetChanged();
		}

	}
}
