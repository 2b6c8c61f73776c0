package kr.co.branetor.kplayer.tab;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.Comparator;
import java.util.List;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipProgramCheckItem;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.ReloadingHorizontalPagingview;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener,
		IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback,
		HotClipConst, AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener {
	private boolean isEpisodeClip = false;
	
	DepthControl mDepth;
	PlayerData mCurrentData;
	DragAndDropListView lastProgramListView;
	/**
	 * 이전회차 리스트뷰
	 */
	LastProgramAdapter mLastProgramAdapter;
	/**
	 * 이전회차 리스트뷰 랜드에서만 쓰임.
	 */
	LandLastProgramAdapter mLandLastProgramAdapter;
	/**
	 * 이전회차 Data.
	 */
	private EpisodeList mLastPrograms;
	
	private View mLastEmptyView;

	private View mLastProgrmView;
	
	private TextView hotclipButton;
	
	public boolean top20;
	
	ReloadingHorizontalPagingview landProgramInfoList;
	int pageCount;
	
	/**
	 * Loads the previous-episode list for data. REFRESH replaces mLastPrograms and MORE appends
	 * the next page after the last loaded episode.
	 */
	class DownloadLastEpisodeListTask extends AsyncTask<Integer, Void, HttpResultDTO<EpisodeList>> {
		public static final int REFRESH = 0;
		public static final int MORE = 1;
	
		int type = REFRESH;
		public PlayerData data;
		
		@Override
		protected HttpResultDTO<EpisodeList> doInBackground(Integer... params) {
			HttpResultDTO<EpisodeList> result = null;
			try {
				DataGetter dg = getDataGetter();
				
				// MORE pages only when episodes are already loaded. The id of the last loaded
				// episode is the cursor for the next page.
				if(type == MORE && mLastPrograms != null && mLastPrograms.getList() != null && mLastPrograms.getList().size() > 0) {
					List<? extends Episode> episodes = mLastPrograms.getList();
					Episode lastEpisode = episodes.get(episodes.size() - 1);
					if(data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if(isSegment()) {	//복속영상
							if(ci.getCurrentEpisode().getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), ((Segment)lastEpisode).getSegmentId());
							} else {
								// A non-zero result code with no object, the same shape the catch
								// block returns, so onPostExecute ends with an empty list.
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {	//본방 VOD or radio list
							if(ci.isVideo()) {
								result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								Integer type = 1;	//1 - new, 2 - top
								
								// params[0] picks the radio list. 1 loads the newest episodes and
								// any other value loads the top episodes. Without params, the
								// newest are loaded.
								if(params != null && params.length != 0) { 	type = params[0]; }
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());			
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
								}
							}
						}
					}  else if(data instanceof Episode) {
						if(isSegment() && lastEpisode instanceof Segment) {
							Segment segment = (Segment) data;
							if(segment.getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(segment.getGroupCode(), ((Segment)lastEpisode).getSegmentId());
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(data.isVideo()) {
								result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
							} else {
								Integer type = 1;	//1 - new, 2 - top
								if(params != null && params.length != 0) { 	type = params[0]; }
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());			
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
								}
							}
						}
					}else {
						// Data of any other type ends in the catch and becomes the failure result.
						throw new Exception();
					}
				} else {
					/**
					 * 에피소드 갱신하고 돌아가면 MORE !로 내려가는데 이경우에는 TOP20맨 위에 가 있는지 등이 초기화 되지 않게 된다. 
					 */
					top20 = false;
					// A MORE request with no loaded episodes falls through to this full reload, so
					// the type is reset here and onPostExecute replaces the list instead of
					// appending.
					type = REFRESH;
					if(data instanceof ChannelItem) {
						ChannelItem ci = (ChannelItem) data;
						if(isSegment()) { //아마도 chennel에 segment인 경우는 없다
							if(ci.getCurrentEpisode().getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), null);
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(ci.isVideo()) {
								
								// Without a program code there is nothing to look up, so the Top20
								// list is shown instead.
								if(data.getCurrentEpisode() == null
										|| data.getCurrentEpisode().getProgramCode() == null
										|| data.getCurrentEpisode().getProgramCode().length() == 0) {
									top20 = true;
								}
								
								if(top20) {
									result = dg.getTop20Episode(null);
								} else { //불러오고 데이터 없으면 Top20
									result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), null);
									
									// A result code of 0 with no episodes falls back to Top20. The
									// top20 flag then drives the header icon and the tab label in
									// onPostExecute.
									if(result.getResult() == 0 && (result.getObject() == null 
										|| result.getObject().getList() == null 
										|| result.getObject().getList().size() == 0)) {
										 result = dg.getTop20Episode(null);
										 //top20실제로 불러온 경우 표시.
										 top20 = true;
									}
								}
								
							} else {
								Integer type = 1; //1 - new, 2 - top
								
								if(params != null && params.length != 0) { 	type = params[0]; }
								
								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
									// 데이터 없으면 Top20
									if(result.getResult() == 0 && (result.getObject() == null 
										|| result.getObject().getList() == null 
										|| result.getObject().getList().size() == 0)) {
										 result = dg.getTop20RadioEpisode(null);
									}
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
								}
							}
						}
					}  else if(data instanceof Episode || data instanceof ZzimItem) {
						if(isSegment()) { 	// 복속영상
							// This cast expects data to be a Segment whenever isSegment() is true.
							// Otherwise the exception is caught and the task returns the failure
							// result.
							Segment segment = (Segment) data;
							if(segment.getGroupCode() != null) {
								result = dg.getSegmentReviewEpisode(segment.getGroupCode(), null);
							} else {
								result = new HttpResultDTO<EpisodeList>(1, "");
							}
						} else {
							if(data.isVideo()) { 	// Video일 경우만 이전회차를 표시함.
								result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), null);
								
								// 관련 클립 있는지 체크
								HttpResultDTO<HotClipProgramCheckItem> episodeClipItem = getDataGetter().getHotClipProgramCheck("shotclip_cnt_of_program", new String[]{data.getCurrentEpisode().getProgramCode(), "s1"});
								
								if(episodeClipItem != null && episodeClipItem.getObject() != null) {
									HotClipProgramCheckItem hotClipProgramCount = episodeClipItem.getObject();
									// A total count that is not numeric throws here. The catch
									// then replaces the episode list already fetched with the
									// failure result.
									int count = Integer.valueOf(hotClipProgramCount.getTotalCount());

									if(count > 0) {
										isEpisodeClip = true;
									} else {
										isEpisodeClip = false;
									}
								}
							} else {// Radio일 경우 전체차, 최신차를 표시함.
								Integer type = 1;	// 1 - new, 2 - top
								if(params != null && params.length != 0) { 	type = params[0]; }

								if(type == 1) {
									result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
								} else {
									result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
								}
							}
						}
					}else {
						throw new Exception();
					}
				}
			} catch (Exception e) {
				BaseLog.e(e);
				result = new HttpResultDTO<EpisodeList>(1, "");
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLastEmptyView != null) {
				mLastEmptyView.setVisibility(View.GONE);
			} 

		}

		@Override
		protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
			super.onPostExecute(result);
			
			// A cancelled task leaves the lists and views untouched.
			if(isCancelled()) return;

			if(lastProgramListView != null) {
				lastProgramListView.resetMore();
				lastProgramListView.resetRefresh();
			}
			
			// 클립이 아닌 경우
			if(!(mCurrentData instanceof HotClipItem)) {
				if(landProgramInfoList != null) {
					if(mDepth.isReviewHorizontal()) {
						landProgramInfoList.resetMore();
						landProgramInfoList.resetRefresh();
					}
				}
			}
			
			if(type == REFRESH) {
				// On refresh the list is replaced, and it may become null if the request gave no
				// object.
				mLastPrograms = result.getObject();
			} else {
				if(mLastPrograms != null) {
					List list = mLastPrograms.getList();	// 기존에 불러온 데이터들
					EpisodeList tmp = result.getObject(); 	// 새로 불러온 데이터들로 만들어진 episodelist
					if(tmp != null) {
						List addedList = tmp.getList(); 	// 새로 불러온 데이터들
						// New episodes are appended in place to the loaded list. The more flag is
						// taken from the newest page only.
						list.addAll(addedList);
						mLastPrograms.setMore(tmp.hasMore());
					}
				}else {
					mLastPrograms = result.getObject();
				}
			}
			
			if(mLastProgramAdapter != null) {
				mLastProgramAdapter.notifyDataSetChanged();
			}
			
			// 클립이 아닌 경우
			if(!(mCurrentData instanceof HotClipItem)) {
				if(mLandLastProgramAdapter != null) {
					mLandLastProgramAdapter.notifyDataSetChanged();
				}
			}
			
			if(lastProgramListView != null) {
				if(mLastPrograms != null) {
					lastProgramListView.setMoreEnable(mLastPrograms.hasMore());
				} else {
					lastProgramListView.setMoreEnable(false);
				}
			}
			
			// 클립, 본방이 아닌 경우 세팅
			if(!(mCurrentData instanceof HotClipItem) && !(mCurrentData instanceof ChannelItem)) {
				if(landProgramInfoList != null) {
					if(mLastPrograms != null) {
						landProgramInfoList.setMoreEnable(mLastPrograms.hasMore());
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				}
			}
			
			if(hotclipButton != null) {
				if(isHotclipButtonVisibility(mCurrentData)) {
					hotclipButton.setVisibility(View.VISIBLE);
				} else {
					hotclipButton.setVisibility(View.GONE);
				}
			}
			
			if(mLastProgrmView != null) {
				TextView hotclipTitle = (TextView) mLastProgrmView.findViewById(R.id.last_header_title);
				if(hotclipTitle != null) {
					hotclipTitle.setText(getLastTitleText(mCurrentData, top20));		
					Drawable d;
					if(top20) {
						d = getResources().getDrawable(R.drawable.tit_icon_best);
					} else {
						d = getResources().getDrawable(R.drawable.tit_icon_replay);
					}
					hotclipTitle.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
			}
			
			//Essence 윈도우 타이틀변경 코드
			try {
				if(isSegment()) {
					
					String segmentTabStr = getString(R.string.program_info_header_live_vivid_vod);
					
					RadioButton rb = ((RadioButton)getView().findViewById(R.id.programPastEpTab));
					
					rb.setText(segmentTabStr);
				}else if(top20) {
					
					String essenceTabStr = getString(R.string.program_info_header_live_top_vod);
					
					RadioButton rb = ((RadioButton)getView().findViewById(R.id.programPastEpTab));
					
					rb.setText(essenceTabStr);
				}
			}catch(Exception e) {
				
			}
		
		}
	}
	
	// 클립임
		class GetClipList extends AsyncTask<Object , Void, HotClipResultDTO<HotClipListImpl>> {
			
			String themeCode;

			/**
			 * Fetches page pageCount of the playbest clip list. An exception leaves the result
			 * null, which disables paging.
			 */
			@Override
			protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
				
				HotClipResultDTO<HotClipListImpl> result = null;
				
				try {
					result = getDataGetter().getHotClips("playbest_list", null, pageCount, null);
				} catch (Exception e) {
					e.printStackTrace();
				}	
				return result;
			}

			@Override
			protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
				super.onPostExecute(result);
				
				if(landProgramInfoList != null) {
					landProgramInfoList.resetRefresh();
					landProgramInfoList.resetMore();
				}
				
				if(result != null && result.getResult_code() == "E0001") {
					if(result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
						List<HotClipItem> resultList = (List<HotClipItem>) result.getObject().getList();
						// Page 1 goes through addAllItem and later pages through addItems.
						if(pageCount == 1) {
							mLandLastProgramAdapter.addAllItem(resultList);
						} else {
							mLandLastProgramAdapter.addItems(resultList);
						}
						// Paging stays enabled only when the page returned more than 4 rows.
						if(result.getObject().rows.size() > 4) {
							landProgramInfoList.setMoreEnable(true);
						} else {
							landProgramInfoList.setMoreEnable(false);
						}
						mLandLastProgramAdapter.notifyDataSetChanged();
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				} else {
					landProgramInfoList.setMoreEnable(false);
				}
			}
		
	}
		
	/**
	 * Loads clips of a genre, with params passed straight through as the request arguments. A type
	 * of 0 is the first load and any other value appends.
	 */
	class GetClipGenreList extends AsyncTask<Object , Void, HotClipResultDTO<HotClipListImpl>> {

		String hotClipApi;
		int type = 0;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		@Override
		protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
			HotClipResultDTO<HotClipListImpl> result = null;
			try {
				result = getDataGetter().getHotClipGenre("list_of_genre", (String[]) params);
			} catch (Exception e) {
				e.printStackTrace();
				// The fallback carries the same code checked in onPostExecute but has no object,
				// so it ends with paging disabled.
				result = new HotClipResultDTO<HotClipListImpl>("E0001", ""); 
			}	
			return result;
		}
	
		@Override
		protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
			super.onPostExecute(result);
			
			if(landProgramInfoList != null) {
				landProgramInfoList.resetMore();
				landProgramInfoList.resetRefresh();
			}
			
			if(result != null && result.getResult_code() == "E0001") {
				if(result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
					List<HotClipItem> resultList = (List<HotClipItem>) result.getObject().getList();
					if(type == 0) {
						mLandLastProgramAdapter.addAllItem(resultList);
					} else {
						mLandLastProgramAdapter.addItems(resultList);
					}
					if(result.getObject().rows.size() > 4) {
						landProgramInfoList.setMoreEnable(true);
					} else {
						landProgramInfoList.setMoreEnable(false);
					}
				} else {
					landProgramInfoList.setMoreEnable(false);
				}
			} else {
				landProgramInfoList.setMoreEnable(false);
			}
			if(mLandLastProgramAdapter != null) {
				mLandLastProgramAdapter.notifyDataSetChanged();
			}
		}
	
	}
	
	/**
	 * PlayBest 정렬순서 : 비트레이트 높은 순
	 * 문자열 비교가 아닌 
	 * 따로 비트레이트로 파싱해서 비교함
	 */
	class EssenceBitrateCompare implements Comparator<String> {
		
		@Override
		public int compare (String str1, String str2) {
			int rs = 0;
			float lhaBit = getBitrateParseInt(str1);
			float rhsBit = getBitrateParseInt(str2);
			
			// Sorts in descending order, so the highest bitrate comes first. For example, "2M"
			// (2048) sorts before "512k" (512).
			rs = lhaBit > rhsBit ? -1 : lhaBit < rhsBit ? 1 : 0;
			return rs;
		}
		
		/**
		 * 1M = 1024K, K 단위로 반환
		 * @param bitrate
		 * @return
		 */
		private float getBitrateParseInt(String bitrate) {
			float parseInt = 0;
			int SPACE_KB = 1024; // 1M는 1024K다.

			// k is checked first, so a string holding both letters is parsed as kilobits.
			if( bitrate.contains("k") || bitrate.contains("K")) {
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)k", ""));
			}else if( bitrate.contains("m") || bitrate.contains("M") ) {
				parseInt = Float.parseFloat(bitrate.replaceAll("(?i)m","")) * SPACE_KB;
			}
			
			return parseInt;
		}
		
	}
}
