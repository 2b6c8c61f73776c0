package kr.co.branetor.kplayer.tab;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.kplayer.R;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.KMediaControllerView;
import kr.co.branetor.sns.SNSManager;

/**
 * Connects player service and ad callbacks to the media controller view, and loads episode and hot
 * clip details for the current PlayerData.
 */
public class MainPlayerFragment extends MainFragment  implements PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener, MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback, HotClipConst, AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener {

    DownloadEpisodeInfoTask infoTask;
    DownloadHotclipTask hotinfoTask;
    PlayerData mCurrentData;

    IMediaControllerView mControllerView;

    PlayerService.PlayerBinder mPlayer;

    boolean isVideoAd = false;


    /**
     * 본영상 재생 시작
     */
    @Override
    public void startVideo() {
        try {
            isVideoAd = false;

            // The controller view is touched only on the UI thread. Failures, such as the fragment
            // being detached, are logged and dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.startVideo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 선행 광고 시작
     * 스킵이 가능하면 스킵 버튼을 표시하고 활성화한다
     */
    @Override
    public void startVideoAd(final String title, final String clickUrl, final String clickCall) {
        // Stays true from the start of a pre-roll until startVideo clears it. completeVideoAd does
        // not reset it.
        isVideoAd = true;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);

                            //광고 클릭 콜백
                            mPlayer.clickPreRollAd();
                            // After a click-through, the pre-roll is ended on screen before the
                            // shared click and skip flags are set.
                            completeVideoAd();
                            Vast2StaticVariables.PreRollAdIndex.setClickedPreRollAd(true);
                            Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(true);
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askMoveExternalLink");
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        };

        View.OnClickListener clickCallListener = null;
        mControllerView.startVideoAd(clickUrl, clickListener, clickCallListener);

        // The skip countdown and button appear only when the shared flag is set. The flag is then
        // cleared, so it applies to this one ad start.
        if (Vast2StaticVariables.PreRollAdIndex.isEnableProllSkip()) {
            // The skip countdown starts at 2.
            int adsCount = 2;
            showPreRollAdSkipWithSeconds(adsCount);
            enablePreRollAdSkip();

            //스킵가능플래그 초기화
            Vast2StaticVariables.PreRollAdIndex.enableProRollSkipButton(false);
        }
    }


    @Override
    public void completeVideoAd() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.completeVideoAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 선행 광고 스킵까지 남은 시간 표시
     */
    @Override
    public void showPreRollAdSkipWithSeconds(final int remainingSeconds) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.showPreRollAdSkipWithSeconds(remainingSeconds);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스킵 버튼 활성화
     */
    @Override
    public void enablePreRollAdSkip() {
        final View.OnClickListener skipListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControllerView.disablePreRollAdSkip();
                mPlayer.clickSkipButton();
            }
        };

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enablePreRollAdSkip(skipListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스킵 버튼 비활성화
     */
    @Override
    public void disablePreRollAdSkip() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disablePreRollAdSkip();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 오버레이 광고 시작
     * 광고 이미지와 광고주 페이지 URL로 오버레이 광고를 표시한다
     */
    @Override
    public void startOverlayAd(final Bitmap adImageBitmap, final String clickUrl) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);

                            //광고 클릭 콜백
                            mPlayer.clickOverlayAd();


                            //광고 완료 콜백
                            mPlayer.isLoadedOverlayAd();

                            // The completion time is stored in whole seconds, e.g. 12345678 ms
                            // becomes 12345.
                            Vast2StaticVariables.OVERLAY_ADS_COMPLETION_TIME = System.currentTimeMillis()/1000L;
                            Vast2StaticVariables.IS_OVERLAY_ADS_COMPLETION = true;


                        }
                    }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askMoveExternalLink");
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        };

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.startOverlayAd(adImageBitmap, clickUrl, clickListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 광고 닫기 버튼 ( x ) 활성화
     */
    @Override
    public void enableOverlayAdClose() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enableOverlayAdClose(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing hides the overlay and then reports completion to the player,
                            // the same call used after a click-through.
                            disableOverlayAd();
                            mPlayer.isLoadedOverlayAd();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 광고 닫기 버튼 ( x ) 비활성화
     */
    public void disableOverlayAdClose() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disableOverlayAdClose();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 오버레이 광고 종료
     */
    @Override
    public void disableOverlayAd() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.disableOverlayAd();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other callbacks, this calls the controller directly, so it must be invoked on the
     * UI thread.
     */
    @Override
    public void onSetAdProgress()   {
        mControllerView.SetAdProgress();
    }


    /**
     * Loads hot clip details for the id in params[0]. On success it replaces mCurrentData and
     * hands the current episode to the controller.
     */
    class DownloadHotclipTask extends AsyncTask<String, Void, HotClipResultDTO<HotClipItemform>> {
        String item;
        KProgressDialog pd;

        @Override
        protected HotClipResultDTO<HotClipItemform> doInBackground(String... params) {
            item = params[0];
            try {
                HotClipResultDTO<HotClipItemform> hotClipItem = getDataGetter().getHotClipItem(item);
                return hotClipItem;
            } catch (Exception e) {
                e.printStackTrace();
                return new HotClipResultDTO<HotClipItemform>("E0001", "");
            }
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipItemform> result) {
            super.onPostExecute(result);
            // The task reference is cleared before the result is checked, so a new request can
            // start even when this result is rejected.
            hotinfoTask = null;

            if(pd != null){
                pd.dismiss();
            }

            // Only a non-null result with code "E0001" and a non-null object goes on; anything
            // else clears the controller's episode.
            if (result == null || !"E0001".equals(result.getResult_code()) || result.getObject() == null ) {
                mControllerView.setCurrentEpisode(null);
                return;
            }

            if(result.getObject().getData() == null || result.getObject().getData().getCurrentEpisode() == null){
                mControllerView.setCurrentEpisode(null);
            }else{
                // 새 데이터로 바꿔도 기존 tCode, tTitle은 유지
                String tcode="",ttitle="";
                // If the previous data was not a HotClipItemImpl, tCode and tTitle are set to
                // empty strings.
                if (mCurrentData instanceof HotClipItemImpl) {
                    HotClipItemImpl hotClipImle = ((HotClipItemImpl) mCurrentData);
                    tcode = hotClipImle.tCode;
                    ttitle = hotClipImle.tTitle;
                }
                mCurrentData = result.getObject().getData();
                HotClipItemImpl hotClipImle = ((HotClipItemImpl) mCurrentData);
                hotClipImle.tCode = tcode;
                hotClipImle.tTitle = ttitle;
                setEpisode(result.getObject().getData().getCurrentEpisode());

                // Only a KMediaControllerView receives the clip detail and its ad info.
                if(mControllerView instanceof KMediaControllerView && mCurrentData instanceof HotClipItemImpl){
                    ((KMediaControllerView)mControllerView).setPlayerDataDetail((HotClipItemImpl)mCurrentData);
                    ((KMediaControllerView)mControllerView).setAdInfo(((HotClipItemImpl)mCurrentData).getAdInfo());
                }

            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hotinfoTask = null;
        }
    }


    @SuppressLint("NewApi")
    class DownloadEpisodeInfoTask extends AsyncTask<Void, Void, HttpResultDTO<Episode>> {
        PlayerData mData;

        public DownloadEpisodeInfoTask(PlayerData data) {
            this.mData = data;
        }


        @Override
        protected HttpResultDTO<Episode> doInBackground(Void... params) {
            try {
                // Segments are fetched by segment id. Any other data must carry a current episode.
                // If it is null, the exception is caught and the task reports result 1.
                if (mData instanceof Segment)
                    return MainPlayerFragment.this.getDataGetter().getSegmentDetail(((Segment) mData).getSegmentId());
                else {
                    String progrmCode = mData.getCurrentEpisode().getProgramCode();
                    String episodeId = mData.getCurrentEpisode().getId();
                    DataGetter dg = MainPlayerFragment.this.getDataGetter();
                    return dg.getEpisodeDetail(progrmCode, episodeId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return new HttpResultDTO<Episode>(1, "");
            }
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Episode> result) {
            super.onPostExecute(result);
            infoTask = null;

            if (isCancelled())
                return;

            // Any nonzero result, including the 1 returned after an exception in the background
            // step, clears the controller's episode.
            if (result.getResult() != 0) {
                mControllerView.setCurrentEpisode(null);
                return;
            }

            // mCurrentData is replaced before the checks below, so it holds the requested data
            // even when the episode is rejected.
            mCurrentData = mData;
            Episode e = result.getObject();
            // The fetched episode is applied only when its id matches the id of the data this task
            // was started with. A response with a missing program code or id, or a mismatched one,
            // clears the controller's episode instead.
            if (e == null || e.getProgramCode() == null || mCurrentData == null || mCurrentData.getCurrentEpisode() == null || e.getId() == null || !e.getId().equals(mCurrentData.getCurrentEpisode().getId())) {
                mControllerView.setCurrentEpisode(null);
            } else {
                setEpisode(e);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            infoTask = null;
        }

        /**
         * A cancelled task still runs onPostExecute, which clears infoTask and then returns at the
         * isCancelled check, so the episode is never applied.
         */
        @Override
        protected void onCancelled(HttpResultDTO<Episode> result) {
            super.onCancelled(result);
            onPostExecute(result);
        }
    }

    interface AsyncResponse {
        void likeFinished(String result);
    }

    /**
     * Reports an ad view for the current hot clip's short clip id.
     */
    class AdViewCountTask extends AsyncTask<String,Void, HotClipResultDTO<HotClipItemform>> {

        @Override
        protected HotClipResultDTO<HotClipItemform> doInBackground(String... params) {
            try {
                // No request is made unless the current data is a hot clip. The same placeholder
                // result is returned as on failure.
                if (mCurrentData == null || !(mCurrentData instanceof HotClipItemImpl))
                    return new HotClipResultDTO<HotClipItemform>("E0001", "");

                return getDataGetter().adViewCount(((HotClipItemImpl)mCurrentData).getShortclip_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new HotClipResultDTO<HotClipItemform>("E0001", "");
        }


    }

}
