package kr.co.branetor.kplayer.tab;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.ISNSData;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.SNSResultData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.net.ApiUrlGetter;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;
import kr.co.branetor.sns.SNSManager;

public class MainPlayerFragment extends MainFragment implements
		PlayerUpdateListener, IMediaControllerView.OnControllerActionListener,
		RadioGroup.OnCheckedChangeListener, View.OnClickListener,
		MyKAddDialogFragment.OnAddListener,
		SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback,
		HotClipConst, AdapterView.OnItemClickListener,
		HorizontalPagingScrollView.OnItemClickListener {

	AppEnvironment ae;

	PlayerService.PlayerBinder mPlayer;

	DepthControl mDepth;

	IMediaControllerView mControllerView;

	Playlist mCurrentPlaylist;

	Episode mCurrentEpisode;

	PlayerData mCurrentData;

	int mCurStatus;

	DownloadLastEpisodeListTask mDownloadLastEpisodeTask;

	View playListContainer;

	PlayListAdapter mPlayListAdapter;

	LastProgramAdapter mLastProgramAdapter;

	LandLastProgramAdapter mLandLastProgramAdapter;

	View bestZzimContainer;

	ZzimAdapter bestZzimAdapter;

	DragAndDropListView reviewAllView;

	protected int reviewCheckedId;

	GetEpisodeTask reviewTask;

	ReviewAdapter mReviewAdapter;

	private boolean isAddToBackStack;

	/**
	 * Both update messages are cleared before one is re-sent, so repeated status 3 reports or a
	 * change of data type leave at most one pending loop. Live channels use message 10, and
	 * episodes, zzim items and hot clips use 20. Any status other than 3 stops both loops.
	 */
	@Override
	public void onUpdatePlayerStatus(int status) {
		if (mControllerView != null)
			mControllerView.setStatus(status);
		// handler messages 20 and 10 drive the periodic time updates
		if (status == 3) {
			mHandler.removeMessages(20);
			mHandler.removeMessages(10);
			if (mCurrentData instanceof Episode) {
				mHandler.sendEmptyMessage(20);
			} else if (mCurrentData instanceof ChannelItem) {
				mHandler.sendEmptyMessage(10);
			} else if (mCurrentData instanceof ZzimItem) {
				mHandler.sendEmptyMessage(20);
			} else if (mCurrentData instanceof HotClipItem) {
				mHandler.sendEmptyMessage(20);
			}

		} else {
			mHandler.removeMessages(20);
			mHandler.removeMessages(10);
		}

		// Only a change into status 0 sends the extra message 20. A repeated 0 report does nothing
		// because mCurStatus already holds 0.
		if (status == 0) {
			if (mCurStatus != status) {
				if (mCurrentData instanceof Episode) {
					mHandler.sendEmptyMessage(20);
				} else if (mCurrentData instanceof HotClipItem) {
					mHandler.sendEmptyMessage(20);
				}
			}

		}
		// This must stay last, because the status 0 check above compares against the previous
		// value.
		mCurStatus = status;
	}

	public void hideSoftKey() {

	}

	@Override
	public void onAddPlaylist() {
		try {
			getMainActivity().showPlaylistPopup();
		} catch (NotAttachedException e) {
		}
	}

	/**
	 * Any failure, such as no current data or a detached fragment, is swallowed, so the action
	 * does nothing.
	 */
	@Override
	public void onAddSubscri() {
		try {
			Episode item = mPlayer.getCurrentData().getCurrentEpisode();
			getMainActivity().createSubscri(item.getProgramCode());
		} catch (Exception e) {
		}
	}

	/**
	 * Failures are swallowed here as in onAddSubscri.
	 */
	@Override
	public void onAddFavorite() {
		try {
			Episode item = mPlayer.getCurrentData().getCurrentEpisode();
			getMainActivity().createFavorite(item.getId());
		} catch (Exception e) {

		}
	}

	/**
	 * The progress dialog opens before the branch. kakao_t closes it at once and skips the login
	 * check, and other networks close it in onLoginCheck. mSnsName must be set before the check
	 * because the callback reads it.
	 */
	@Override
	public void selectSNS(String snsName) {
		mProgress = KProgressDialog.show(getActivity(),
				getString(R.string.main_str14), getString(R.string.main_str15),
				getFragmentManager(), "sns_select");
		mSnsName = snsName;
		try {
			if (mSnsName.equals("kakao_t")) {
				mProgress.dismiss();
				showWriteDialog();
			} else {
				getSNSManager().isSNSLoginCheck(this);
			}

		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

	}

	private KProgressDialog mProgress;
	private String mSnsName;

	/**
	 * A null result shows only an alert. Names other than facebook and twitter leave sns null, so
	 * a login is attempted. An existing session opens the write dialog directly.
	 */
	@Override
	public void onLoginCheck(ISNSData result) {
		if (mProgress != null)
			mProgress.dismiss();
		SNSResultData.SNSObject sns = null;

		if (result != null) {
			if (mSnsName.equals("facebook"))
				sns = result.getFacebook();
			else if (mSnsName.equals("twitter"))
				sns = result.getTwitter();

			if (sns != null) {
				loginSuccess = true;
				showWriteDialog();
			} else {
				try {
					getSNSManager().login(mSnsName, getBaseActivity(), this);
				} catch (Exception e) {
					BaseLog.e(e);
				}
			}
		} else {
			new KAlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.main_str17))
					.setMessage(getString(R.string.main_str18))
					.setPositiveButton(getString(R.string.main_str19), null)
					.show(getFragmentManager(), "alert");
		}
	}

	private boolean loginSuccess;

	/**
	 * This only records the outcome and does not open the write dialog.
	 */
	@Override
	public void onLoginResult(String snsName, boolean result) {
		loginSuccess = result;
	}

	@Override
	public void onWriteResult(String snsName, boolean result, ISNSResult data) {
	}

	/**
	 * For hot clips the dialog receives mCurrentEpisode rather than mCurrentData.
	 */
	@Override
	public void showWriteDialog() {
		try {
			SNSFeedDialogFragment dialog = new SNSFeedDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putString("snsName", mSnsName);
			if (mCurrentData instanceof HotClipItem)
				bundle.putSerializable("playerData", mCurrentEpisode);
			else
				bundle.putSerializable("playerData", mCurrentData);
			dialog.setArguments(bundle);
			dialog.show(getFragmentManager(), "sns_feed");
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * The paid-content prompt appears only for Episode data whose stream reports conpia. Hot clips
	 * in landscape show the completion layout, and other cases show the replay button.
	 */
	@Override
	public void onComplete(LiveStream url) {
		if (mCurrentData instanceof Episode) {
			Episode ep = mCurrentData.getCurrentEpisode();
			// these group codes never ask about paid content
			if (!ep.getGroupCode().equals("I0000-0561")
					&& !ep.getGroupCode().equals("I0000-0961"))
				if (url.isConpia())
					askConpia();
		}
		if (mCurrentData instanceof HotClipItem) {
			if (isLand()) {
				if (mControllerView != null) {
					((KMediaControllerView) mControllerView)
							.completeLayoutShow();
				} else
					((KMediaControllerView) mControllerView).setReplayButton();
			} else {
				((KMediaControllerView) mControllerView).setReplayButton();
			}
		} else {
			((KMediaControllerView) mControllerView).setReplayButton();
		}

	}

	private void askConpia() {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.non_free_title)
					.setMessage(R.string.after_non_free_od_text)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String url = getHelpUrl();
									Intent intent = new Intent(
											"android.intent.action.VIEW",
											Uri.parse(url));
									startActivity(intent);
								}
							})
					.setNegativeButton(android.R.string.cancel, null)
					.show(getChildFragmentManager(), "askConpia");
		} catch (NotAttachedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This appends "program/episode" to the CMS base for broadcast_conpia_episode_read, e.g. base
	 * + "P1" + "/" + "E2". Hot clips use their cp_ program and episode codes instead.
	 */
	public String getHelpUrl() {
		String url = ((IClientInitInfo.ApiUrl) AppEnvironmentFactory
				.getDefaultEnvironment().getUrlGetter().getCmsApi().get(
						"broadcast_conpia_episode_read")).getUrl();
		if (mCurrentData instanceof HotClipItem) {
			url += ((HotClipItem) mCurrentData).getCp_program_code() + "/"
					+ ((HotClipItem) mCurrentData).getCp_episode_id();
		} else
			url += mCurrentData.getCurrentEpisode().getProgramCode() + "/"
					+ mCurrentData.getCurrentEpisode().getId();
		return url;
	}

	boolean afterResumeStart = false;

	/**
	 * The two listed group codes skip the prompt and report false. Otherwise fromLastPos is reset
	 * to false before the dialog opens, and only the positive button sets it. The answer is sent
	 * on dismiss, so cancelling or pressing back reports false.
	 */
	@Override
	public void onLastPosition(PlayerData data, int lastPos) {
		try {
			Episode ep = data.getCurrentEpisode();
			if (ep != null && ep.getGroupCode() != null
					&& (ep.getGroupCode().equals("I0000-0561") || ep
							.getGroupCode().equals("I0000-0961"))) {
				mPlayer.onPostLastPositionAsk(false);
			} else {
				fromLastPos = false;
				new KAlertDialog.Builder(getBaseActivity())
						.setTitle(
								data.isVideo() ? getString(R.string.simp_str1)
										: getString(R.string.simp_str2))
						.setMessage(
								data.isVideo() ? getString(R.string.simp_str3)
										: getString(R.string.simp_str4))
						.setNegativeButton(
								data.isVideo() ? getString(R.string.simp_str5)
										: getString(R.string.simp_str6), null)
						.setPositiveButton(
								data.isVideo() ? getString(R.string.simp_str7)
										: getString(R.string.simp_str8),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										fromLastPos = true;
									}
								})
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								mPlayer.onPostLastPositionAsk(fromLastPos);

							}
						}).show(getChildFragmentManager(), "askConpia");
			}
		} catch (NotAttachedException e) {

		}

	}

	/**
	 * This starts as true and is set back to true when a playlist completes.
	 */
	boolean fromLastPos = true;

	public void downloadZzim() {
		new ZzimTask().execute();
	}

	/**
	 * AsyncTask.cancel keeps a cancelled task's onPostExecute from running, so only the latest
	 * request delivers. From Honeycomb on, execute() runs tasks one after another, and the thread
	 * pool lets this task run alongside others.
	 */
	private void getReviewEpisodeList(String episodeId, int checkedId) {
		if (reviewTask != null) {
			reviewTask.cancel(true);
		}
		reviewTask = new GetEpisodeTask();
		reviewTask.checkedId = checkedId;
		reviewTask.lastId = episodeId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			reviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			reviewTask.execute();
		}
	}

	private void changeReviewTab(int checkedId) {
		reviewCheckedId = checkedId;
		reviewAllView.resetRefresh();
		reviewAllView.performRefresh();
	}

	/**
	 * The play list is always hidden. The best zzim list appears only when depth control allows
	 * review zzim.
	 */
	public void showBestZzimList() {
		playListContainer.setVisibility(View.GONE);
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		DepthControl dc = ae.getDepthControl();
		if (dc.isReviewZzim()) {
			bestZzimContainer.setVisibility(View.VISIBLE);
		} else {
			bestZzimContainer.setVisibility(View.GONE);
		}
	}

	public void showPlayList() {
		playListContainer.setVisibility(View.VISIBLE);
		bestZzimContainer.setVisibility(View.GONE);
	}

	private int landPageCount = 1;

	/**
	 * Hot clip data is ignored here. The params are passed through unchanged as the task
	 * arguments.
	 */
	private void executeTask(int type, PlayerData data, Integer... params) {
		// hot clips are loaded through executeGenreTask instead
		if (!(data instanceof HotClipItem)) {

			if (mDownloadLastEpisodeTask != null) {
				mDownloadLastEpisodeTask.cancel(true);
			}

			mDownloadLastEpisodeTask = new DownloadLastEpisodeListTask();
			mDownloadLastEpisodeTask.data = data;
			mDownloadLastEpisodeTask.type = type;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mDownloadLastEpisodeTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								params);
			} else {
				mDownloadLastEpisodeTask.execute(params);
			}
		}

	}

	/**
	 * The task arguments are the page number as text (starting at "1"), the genre code and "k1".
	 * data must be a HotClipItem or the cast throws.
	 */
	private void executeGenreTask(int type, PlayerData data) {
		if (clipGenreList != null) {
			clipGenreList.cancel(true);
		}

		clipGenreList = new GetClipGenreList();
		clipGenreList.type = type;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			clipGenreList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					String.valueOf(landPageCount),
					((HotClipItem) data).getProgram_genre_code(), "k1");
		} else {
			clipGenreList.execute(String.valueOf(landPageCount),
					((HotClipItem) data).getProgram_genre_code(), "k1");
		}

	}

	GetClipGenreList clipGenreList;

	/**
	 * A live channel counts only when it has multi-stream items and depth control enables live
	 * segments.
	 */
	public boolean isSegment() {
		if (mCurrentData == null) {
			return false;
		}
		return mCurrentData instanceof Segment
				|| (mCurrentData instanceof ChannelItem
						&& ((ChannelItem) mCurrentData).getMultiStreamItems() != null && mDepth
							.isLiveSegment());
	}

	@Override
	public void onCompletePlaylist(Playlist mCurrentPlaylist) {
		try {
			fromLastPos = true;
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(getString(R.string.simp_str9))
					.setMessage(getString(R.string.simp_str10))
					.setPositiveButton(android.R.string.ok, null)
					.show(getChildFragmentManager(), "onCompletePlaylist_dialog");
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * Each bounds check drops clicks on positions no longer present in the adapter. Here
	 * landProgramInfoList relies on getHotClipItem alone. Items that are not hot clips are treated
	 * as episodes and need a signed-in user. The click is always reported as handled.
	 */
	@Override
	public boolean onItemClick(HorizontalPagingScrollView parent, View view,
			int position) {

		try {
			isAddToBackStack = false;
			updateMenuBackButton();
			switch (parent.getId()) {
			case R.id.bestZzimView:
				if (bestZzimAdapter != null && position >= 0
						&& position < bestZzimAdapter.getCount()) {
					ZzimItem item = bestZzimAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playZzim(item);
				}
				break;
			case R.id.playListView:
				if (mPlayListAdapter != null && position >= 0
						&& position < mPlayListAdapter.getCount()) {
					showPlayList();
					getMainActivity().playPlaylist(mCurrentPlaylist, position);
				}
				break;
			case R.id.reviewAllView:
				if (mReviewAdapter != null && position >= 0
						&& position < mReviewAdapter.getCount()) {
					Episode item = mReviewAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.lastProgramListView:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.landProgramInfoList:
				if (mLandLastProgramAdapter != null) {
					PlayerData item = mLandLastProgramAdapter
							.getHotClipItem(position);
					showBestZzimList();
					if (item instanceof HotClipItem) {
						getMainActivity().playHotClip((HotClipItem) item);
					} else {
						// Without a login only the dialog is shown, and nothing starts playing.
						if (!MainApp.app.getLoginManager().isLogin()) {
							// episodes need a signed-in user
							showLoginDialog(null);
						} else {
							getMainActivity().playOnDemand((Episode) item);
						}
					}
				}
				break;
			default:
				break;
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
		return true;
	}

	/**
	 * Only touch-down events in landscape or multi-window hide the menu.
	 */
	@Override
	public void onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				if (isLand() || isMultiWindow()) {
					getMainActivity().setMenuVisiblity(false);
				}
			} catch (NotAttachedException e1) {
			}
		}
	}

	@Override
	public void on3GErrorWhilePlaying() {
		showNeed3GEnablePopUp();
	}

	/**
	 * This marks a start that arrived while the fragment was not resumed. The flag is only set
	 * here, never cleared.
	 */
	@Override
	public void onStartPlay(LiveStream url) {
		if (mControllerView != null) {
			mControllerView.setLiveStreamInfo(url);
		}

		if (!isResumed()) {
			afterResumeStart = true;
		}
	}

	@Override
	public void onDomesticError() {

		try {
			mControllerView.showErrorMessage(getBaseActivity().getString(
					R.string.domestic_error));
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}

	}

	@Override
	public void onResultAlert(String resultAlert) {
		try {
			new KAlertDialog.Builder(getBaseActivity())
					.setTitle(R.string.app_name).setMessage(resultAlert)
					.setNeutralButton(android.R.string.ok, null)
					.show(getChildFragmentManager(), "onResultAlert");
		} catch (Exception e) {
			BaseLog.e(e);
		}
	}

	/**
	 * This assumes the current data is a ChannelItem, and the cast throws otherwise. Playback
	 * stops and restarts so the new stream index takes effect. A 3G restriction shows the enable
	 * prompt.
	 */
	@Override
	public void onMultiChannelClick(int index) {
		ChannelItem ci = (ChannelItem) mPlayer.getCurrentData();
		ci.setMultiStreamIndex(index);
		mPlayer.setData(ci);
		mPlayer.stop();
		try {
			mPlayer.start();
		} catch (PlayerService.Player3GException e) {
			showNeed3GEnablePopUp();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			switch (parent.getId()) {
			case R.id.bestZzimView:
				if (bestZzimAdapter != null && position >= 0
						&& position < bestZzimAdapter.getCount()) {
					ZzimItem item = bestZzimAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playZzim(item);
				}
				break;
			case R.id.playListView:
				if (mPlayListAdapter != null && position >= 0
						&& position < mPlayListAdapter.getCount()) {
					showPlayList();
					getMainActivity().playPlaylist(mCurrentPlaylist, position);
				}
				break;
			case R.id.reviewAllView:
				if (mReviewAdapter != null && position >= 0
						&& position < mReviewAdapter.getCount()) {
					Episode item = mReviewAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.lastProgramListView:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			case R.id.landProgramInfoList:
				if (mLastProgramAdapter != null && position >= 0
						&& position < mLastProgramAdapter.getCount()) {
					Episode item = mLastProgramAdapter.getItem(position);
					showBestZzimList();
					getMainActivity().playOnDemand(item);
				}
				break;
			default:
				break;
			}
		} catch (NotAttachedException e) {
			BaseLog.e(e);
		}
	}

	/**
	 * The link stays null for data types not listed. API 11 and later use ClipData, and older
	 * versions use the text-only ClipboardManager.
	 */
	@Override
	public void selectLinkCopy() {
		try {
			AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
			ApiUrlGetter getter = ae.getUrlGetter();
			String link = null;
			if (mCurrentData instanceof ChannelItem) {
				link = getter.getLiveLinkUrl(
						((ChannelItem) mCurrentData).getId(), false);
			} else if (mCurrentData instanceof Episode) {
				link = getter.getReviewLinkUrl(
						((Episode) mCurrentData).getId(), false);
			} else if (mCurrentData instanceof HotClipItem) {
				link = getter.getHotclipLinkUrl(
						((HotClipItem) mCurrentData).getShortclip_id(), false);
			}
			// Build.VERSION_CODES.HONEYCOMB is 11, matching the task checks above.
			if (Build.VERSION.SDK_INT >= 11) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Clip", link);
				clipboard.setPrimaryClip(clip);
			} else {
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(link);
			}
			Toast.makeText(
					getActivity(),
					getActivity().getString(R.string.sns_url_copy_text),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
