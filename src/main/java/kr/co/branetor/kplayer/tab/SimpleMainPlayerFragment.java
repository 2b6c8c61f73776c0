/*
 * Runs a simplified player screen. It hosts a media controller view in a player layout, turns
 * player-service callbacks (new data, playlists, status, ads) into view updates, and sends button,
 * controller and voice commands back to the bound player binder or the main activity. A
 * main-thread Handler drives three timers: a one-second progress loop for on-demand items, a
 * one-minute loop for live channels, and a one-shot channel refresh timed from the current
 * episode's end. The binder arrives through reserveService and must be set before most control
 * paths, which call mPlayer directly. A background task loads the voice channel list that spoken
 * channel names are matched against.
 */
package kr.co.branetor.kplayer.tab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KSpeechDialog;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ChannelItemV3;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.DepthControl;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelInfo;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelList;
import kr.co.branetor.kplayer.dto.StreamItem.CaptionStreamItem;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerService.Player3GException;
import kr.co.branetor.kplayer.service.PlayerService.PlayerBinder;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.kplayer.view.controller.IProgressBar;
import kr.co.branetor.kplayer.view.controller.KSimpleMediaControllerView;

public class SimpleMainPlayerFragment extends MainFragment implements PlayerUpdateListener, IMediaControllerView.OnControllerActionListener, KSpeechDialog.SpeechRecognitionResultListener {

    /**
     * Also the fragment-manager tag that getInstance looks up, so an instance must be added under
     * this tag for later lookups to find it again.
     */
    public static final String TAG = "SimpleMainPlayer";
    /**
     * Speech action codes are grouped by hundreds: volume, channel, playback, caption. They key
     * mSpeechActionMap, getMatchAction returns one of them, and FAIL_SPEECH (-1) means no fixed
     * phrase matched.
     */
    static final int VOLUME_UP_SPEECH = 101;
    static final int VOLUME_DOWN_SPEECH = 102;
    static final int CHANNEL_UP_SPEECH = 201;
    static final int CHANNEL_DOWN_SPEECH = 202;
    static final int PLAYER_PAUSE_SPEECH = 301;
    static final int PLAYER_PLAY_SPEECH = 302;
    static final int PLAYER_CAPTION_ON_SPEECH = 401;
    static final int PLAYER_CAPTION_OFF_SPEECH = 402;
    static final int FAIL_SPEECH = -1;
    /**
     * Static reference set in onCreateView to the fragment whose view was created most recently;
     * nothing in this class clears it.
     */
    public static SimpleMainPlayerFragment fragment;
    IMediaControllerView mControllerView;
    /**
     * Bound player binder, set through reserveService. A null argument there is ignored, so an
     * existing binder is kept.
     */
    PlayerService.PlayerBinder mPlayer;
    View bgLogo;
    AppEnvironment ae;
    Playlist mCurrentPlaylist;
    PlayerData mCurrentData;
    Episode mCurrentEpisode;
    DepthControl mDepth;
    ImageView mChannelUpBtn, mChannelDownBtn, mVolumeUpBtn, mVolumeDownBtn;
    /**
     * Handler message codes. Both progress codes are cleared and re-posted in
     * onUpdatePlayerStatus; the channel code is scheduled by setNextUpdate and cancelled by
     * updateIfNeed.
     */
    public static final int MESSAGE_UPDATE_CHANNEL = 0;
    public static final int MESSAGE_UPDATE_LIVE_PROGRESS = 10;
    public static final int MESSAGE_UPDATE_ON_DEMAND_PROGRESS = 20;
    AudioManager am;
    /**
     * Last status seen by onUpdatePlayerStatus, used to detect a change into STATUS_STOP rather
     * than a repeated stop.
     */
    private int mCurStatus;
    /**
     * Resource id of the last tab handled by changeTab. It starts at -1 so the first call with a
     * real view id always acts.
     */
    private int lastId = -1;
    /**
     * Answer to the resume-from-saved-position dialog. onLastPosition sets it false, the positive
     * button sets it true, and the dismiss listener hands the value to the binder.
     */
    private boolean fromLastPos = true;
    private ImageView mTvTabBtn, mRadioTabBtn;
    /**
     * Holds a Configuration orientation (portrait or landscape), not an ActivityInfo
     * screen-orientation value; isLand compares against it.
     */
    private int mOrientation;
    /**
     * Set when playback starts while the fragment is not resumed, or when the fragment is paused
     * during a video ad. onResume then restarts the player and clears the flag; onPause clears it
     * first.
     */
    private boolean afterResumeStart;
    private FrameLayout playerLayout;
    private KSpeechDialog mSpeechDialog;
    private SimpleVoiceChannelListTask mVoiceListTask;
    /**
     * Filled by SimpleVoiceChannelListTask on success. It stays null if the request failed, and
     * voice channel matching then finds nothing.
     */
    SimpleVoiceChannelList mVoiceChannelList;
    /**
     * Returns the instance already registered under TAG, or a fresh one that is not yet attached;
     * the caller must add a fresh one with TAG to keep lookups working.
     */
    public static SimpleMainPlayerFragment getInstance(FragmentManager fm) {
        SimpleMainPlayerFragment frag = (SimpleMainPlayerFragment) fm.findFragmentByTag(TAG);
        if (frag == null) {
            frag = new SimpleMainPlayerFragment();
        }
        return frag;
    }

    /**
     * Maps each speech action code to its accepted phrases, filled in initSpeechAction.
     * SparseArray keeps keys sorted, so getMatchAction tries volume codes before channel, playback
     * and caption codes.
     */
    SparseArray<String[]> mSpeechActionMap = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ae = AppEnvironmentFactory.getDefaultEnvironment();
        mDepth = ae.getDepthControl();
        fragment = this;
        View v = inflater.inflate(R.layout.frag_simple_main_player, container, false);
        try {
            am = (AudioManager) getBaseActivity().getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            BaseLog.e(e);
        }
        startVoiceChannelListTask();
        initCommonView(v);


        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared ad flag each time this screen comes back to the foreground.
        Vast2StaticVariables.FROM_EXT_PLAYER = false;

        // A null mCurrentData means no data has arrived yet, so the view, tab and episode-end
        // checks are skipped.
        if (mCurrentData != null) {
            updateView(mCurrentData);
            updateInfoFragments(mCurrentPlaylist, mCurrentData);
            updateIfNeed(mCurrentData);
        }

        changeLayoutByOrientation();
        if (afterResumeStart) {
            afterResumeStart = false;
            try {
                mPlayer.stop();
                mPlayer.start();
            } catch (Player3GException e) {
            }
        }

        // Stores the present orientation as a fixed lock and asks the activity to apply it, so
        // this screen does not rotate freely once resumed.
        try{
            if(isLand()){
                getSetting().input("orientation",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                getSetting().input("orientation",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            getBaseActivity().returnDefaultOrientation();

            setMultiButtonVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        afterResumeStart = false;
        try {
            if (!isVideoAd) {
                if (mCurrentData != null) {
                    if (mCurrentData.isVideo()) {
                        mPlayer.stop();
                    } else {
                        if (!getSetting().getBoolean("bg_play", true)) {
                            mPlayer.stop();
                        } else {
                            if ((mCurrentData instanceof ChannelItem) && !mCurrentData.isVideo()) {
                                // Bora is disabled on the data item before stopping, so the stored
                                // item no longer reports Bora enabled when it is handled again.
                                if (((ChannelItem) mCurrentData).hasBora() && ((ChannelItem) mCurrentData).isBoraEnabled()) {
                                    ((ChannelItem) mCurrentData).setBoraEnable(false);
                                    mPlayer.stop();
                                }
                            }
                        }
                    }
                }
            } else {
                afterResumeStart = true;
                mPlayer.stop();
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onDestroyView() {

        try {
            removeMedia();
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
            }
        } catch (NotAttachedException e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mVoiceListTask != null) {
            mVoiceListTask.cancel(true);
        }
        mHandler.removeMessages(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
        mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        try {
            if (getMainActivity() != null) {
                getMainActivity().askClose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    private KSimpleMediaControllerView createControllerview() throws NotAttachedException {
        return new KSimpleMediaControllerView(getBaseActivity());
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        mOrientation = orientation;
        if (isResumed()) {
            changeLayoutByOrientation();
        }
    }

    @Override
    public void onUpdateData(PlayerData currentData) {
        if (getView() != null) {
            try {
                updateView(currentData);
                updateInfoFragments(null, currentData);

                if (currentData instanceof ChannelItem) {
                    setNextUpdate((ChannelItem) currentData);
                }
                // Example: channel "A" replaced by a new item for channel "A" while the media view
                // exists returns early, so the media view is not reattached.
                if (mPlayer.isMediaViewCreated() && mCurrentData instanceof ChannelItem && currentData instanceof ChannelItem) {
                    String lastChCode = ((ChannelItem) mCurrentData).getId();
                    String newChCode = ((ChannelItem) currentData).getId();
                    if (lastChCode != null && lastChCode.equals(newChCode)) {
                        if (!mCurrentData.isVideo() && ((ChannelItem) mCurrentData).hasBora() && ((ChannelItem) mCurrentData).isBoraEnabled() && !((ChannelItem) currentData).hasBora()) {
                            // Clearing mCurrentData makes checkUpdate report a change next time,
                            // and the next update skips the same-channel shortcut and reattaches a
                            // view.
                            mCurrentData = null;
                            mPlayer.stop();
                            mPlayer.start();
                        } else {
                            mCurrentData = currentData;
                        }
                        return;
                    }
                }
                if (currentData.isVideo()) {
                    setMedia();
                } else {
                    if (currentData instanceof ChannelItem) {
                        ChannelItem ci = (ChannelItem) currentData;
                        if (ci.isBoraEnabled()) {
                            setMedia();
                        } else {
                            setAudio();
                        }
                    } else {
                        setAudio();
                    }
                }
                mCurrentData = currentData;
            } catch (Exception e) {
                BaseLog.e(e);
            }
        } else {
            mCurrentData = currentData;
            mCurrentEpisode = null;
        }

    }

    @Override
    public void onUpdatePlaylist(Playlist list, PlayerData currentData) {
        if (isResumed()) {
            try {
                updateView(currentData);
                updateInfoFragments(list, currentData);

                if (currentData instanceof ChannelItem) {
                    setNextUpdate((ChannelItem) currentData);
                }
                if (currentData.isVideo()) {
                    setMedia();
                } else {
                    if (currentData instanceof ChannelItem) {
                        ChannelItem ci = (ChannelItem) currentData;
                        if (ci.isBoraEnabled()) {
                            setMedia();
                        } else {
                            setAudio();
                        }
                    } else {
                        setAudio();
                    }
                }
                mCurrentData = currentData;
            } catch (Exception e) {
                BaseLog.e(e);
            }
        } else {
            mCurrentData = currentData;
            mCurrentEpisode = null;
        }
    }

    @Override
    public void onUpdatePlayerStatus(int status) {
        if (mControllerView != null) {
            mControllerView.setStatus(status);
        }
        mHandler.removeMessages(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
        mHandler.removeMessages(MESSAGE_UPDATE_LIVE_PROGRESS);
        if (status == PlayerService.STATUS_PLAYING) {
            if (mCurrentData instanceof Episode) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
            } else if (mCurrentData instanceof ChannelItem) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_LIVE_PROGRESS);
            } else if (mCurrentData instanceof ZzimItem) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
            } else if (mCurrentData instanceof HotClipItem) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
            }
        }
        if (status == PlayerService.STATUS_STOP && mCurStatus != status) {
            if (mCurrentData instanceof Episode) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
            } else if (mCurrentData instanceof HotClipItem) {
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_ON_DEMAND_PROGRESS);
            }
        }
        mCurStatus = status;
    }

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
    public void onComplete(LiveStream url) {
        if (mCurrentData instanceof Episode) {
            if (url.isConpia()) {
                askConpia();
            }
        } else if (mCurrentData instanceof HotClipItem) {
            askConpia();
        }
    }

    @Override
    public void onLastPosition(PlayerData data, int lastPos) {
        try {
            fromLastPos = false;
            new KAlertDialog.Builder(getBaseActivity()).setTitle(data.isVideo() ? getString(R.string.simp_str1) : getString(R.string.simp_str2)).setMessage(data.isVideo() ? getString(R.string.simp_str3) : getString(R.string.simp_str4)).setNegativeButton(data.isVideo() ? getString(R.string.simp_str5) : getString(R.string.simp_str6), null).setPositiveButton(data.isVideo() ? getString(R.string.simp_str7) : getString(R.string.simp_str8), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fromLastPos = true;
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mPlayer.onPostLastPositionAsk(fromLastPos);
                }
            }).show(getChildFragmentManager(), "askConpia");
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void reserveService(PlayerBinder binder) {
        if (binder != null) {
            mPlayer = binder;
        }
    }

    @Override
    public Looper getLooper() throws NotAttachedException {
        Looper mainLooper = null;
        try {
            mainLooper = getBaseActivity().getMainLooper();
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
        return mainLooper;
    }

    @Override
    public void onCompletePlaylist(Playlist mCurrentPlaylist) {
        try {
            fromLastPos = true;
            new KAlertDialog.Builder(getBaseActivity()).setTitle(getString(R.string.simp_str9)).setMessage(getString(R.string.simp_str10)).setPositiveButton(android.R.string.ok, null).show(getChildFragmentManager(), "onCompletePlaylist_dialog");
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onDomesticError() {
        try {
            mControllerView.showErrorMessage(getBaseActivity().getString(R.string.domestic_error));
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void on3GErrorWhilePlaying() {
        showNeed3GEnablePopUp();
    }

    @Override
    public void onResultAlert(String resultAlert) {
        try {
            new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(resultAlert).setNeutralButton(android.R.string.ok, null).show(getChildFragmentManager(), "onResultAlert");
        } catch (Exception e) {
            BaseLog.e(e);
        }

    }

    @Override
    public void onPlayAndPauseCheckedChanged(Checkable button, boolean checked) {
        if (checked) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void onFFClick(View view) {
        ff();
    }

    @Override
    public void onRWClick(View view) {
        rw();
    }

    @Override
    public void onStopClick(View view) {
        stop();
    }

    @Override
    public void onVolumeControl(IProgressBar progressBar, int progress) {
        setVolume(progress, true);
    }

    @Override
    public void onBrightnessControl(IProgressBar progressBar, int progress) {
    }

    @Override
    public void onSeekTo(IProgressBar progressBar, int progress) {
        mPlayer.seekTo(progress);
    }

    @Override
    public void onPlayerSingleTab() {
    }

    @Override
    public void onPlayerDoubleTab() {
    }

    @Override
    public void onUpdateChannelInfomation(Channels newChannels, List<ChannelItem> favChannels, FavoriteChannelList favInfo) {
        super.onUpdateChannelInfomation(newChannels, favChannels, favInfo);
        if (favChannels != null) {
            try {
                if (getLoginManager().isLogin()) {
                    if (mCurrentData instanceof ChannelItem) {
                        String curCode = ((ChannelItem) mCurrentData).getId();
                        for (Object obj : favChannels.toArray()) {
                            ChannelItem item = (ChannelItem) obj;
                            if (item.getId().equals(curCode)) {
                                item.setFavorite(true);
                                mControllerView.setPlayerData(item);
                                return;
                            }
                        }
                        ChannelItem ci = newChannels.getChannelByCode(curCode);
                        ci.setFavorite(false);
                        mControllerView.setPlayerData(ci);
                    }
                }
            } catch (NotAttachedException e) {
                //ignore
            }
        }
    }

    @Override
    public void onLockOrientationCheckedChanged(Checkable checkable, boolean checked) {
        try {
            if(checked){
                if(isLand()){
                    getSetting().input("orientation",ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    getSetting().input("orientation",ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }else{
                getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            getBaseActivity().returnDefaultOrientation();
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    @Override
    public void onBoraButtonCheckedChanged(CheckableImageButton checkable, boolean checked) {
    }

    @Override
    public void onCheckedChanged(CheckableImageButton checkable, boolean checked) {
        if (mCurrentData != null && mCurrentData instanceof ChannelItem) {
            ((ChannelItem) mCurrentData).setSubtitleEnable(checked, 0);
            mPlayer.setData(mCurrentData);
            mPlayer.stop();
            try {
                mPlayer.start();
            } catch (Player3GException e) {
                showNeed3GEnablePopUp();
            }
        }

    }

    @Override
    public void onTouch(View v, MotionEvent event) {
    }

    @Override
    public void onMultiChannelClick(int index) {
        ChannelItem ci = (ChannelItem) mPlayer.getCurrentData();
        ci.setMultiStreamIndex(index);
        mPlayer.setData(ci);
        mPlayer.stop();
        try {
            mPlayer.start();
        } catch (Player3GException e) {
            showNeed3GEnablePopUp();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.expandOrShrink:
                    //fullscreen
                    expandAndShrink();
                    break;
                case R.id.tvTap:
                case R.id.radioTap:
                    changeTab(v.getId());
                    break;
                case R.id.volume_up_btn:
                    volumeUp();
                    break;
                case R.id.volume_down_btn:
                    volumeDown();
                    break;
                case R.id.channel_up_btn:
                    channelUp();
                    break;
                case R.id.channel_down_btn:
                    channelDown();
                    break;
                case R.id.orientation_btn:
                    //fullscreen
                    expandAndShrink();
                    break;
                case R.id.general_mode_btn:
                    setGeneralMode();
                    break;
            }
        } catch (NotAttachedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Each progress case refreshes once, then re-posts itself only while
     * mCurrentData is still the matching type, so a data change of type ends the loop after one
     * more tick. The channel case runs once per scheduling.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MESSAGE_UPDATE_CHANNEL:
                    try {
                        updateChannelInfomation(true);
                    } catch (NotAttachedException e) {
                        BaseLog.e(e);
                    }
                    break;
                case MESSAGE_UPDATE_LIVE_PROGRESS:
                    updateLiveProgress();
                    if (mCurrentData instanceof ChannelItem) {
                        // Live progress is shown against episode start and end times, so a
                        // one-minute refresh (60000 ms) is enough.
                        sendEmptyMessageDelayed(MESSAGE_UPDATE_LIVE_PROGRESS, 60000);
                    }

                    break;

                case MESSAGE_UPDATE_ON_DEMAND_PROGRESS:
                    updateOnDemandProgress();
                    if ((mCurrentData instanceof Episode) || (mCurrentData instanceof ZzimItem) || (mCurrentData instanceof HotClipItem)) {
                        // On-demand position changes each second, so it refreshes every 1000 ms.
                        sendEmptyMessageDelayed(MESSAGE_UPDATE_ON_DEMAND_PROGRESS, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Shared listener for the tab, volume, channel and voice buttons and the controller's own
     * clicks; any exception is printed and dropped.
     */
    private View.OnClickListener SimpleControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.tvTap:
                    case R.id.radioTap:
                        changeTab(v.getId());
                        break;
                    case R.id.volume_up_btn:
                        volumeUp();
                        break;
                    case R.id.volume_down_btn:
                        volumeDown();
                        break;
                    case R.id.channel_up_btn:
                        channelUp();
                        break;
                    case R.id.channel_down_btn:
                        channelDown();
                        break;
                    case R.id.rec_button:
                        // stop playback so the microphone can listen
                        stop();
                        // Opens a new recognition dialog after playback has stopped; its result or
                        // error callbacks restart playback.
                        showSpeechRecognitionDialog();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the controller, seeds it with the current and maximum music volume, status and
     * orientation, adds it to playerLayout and wires the buttons. The order matters: the
     * controller must exist before its listeners are set. initSpeechAction runs last, so any
     * earlier exception leaves the speech map empty and every voice phrase falls through to
     * channel matching.
     */
    private void initCommonView(View v) {
        try {
            int currVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mOrientation = getResources().getConfiguration().orientation;
            bgLogo = v.findViewById(R.id.list_bg_logo);
            mControllerView = createControllerview();
            mControllerView.setFocusable(true);
            mControllerView.setContentDescription(getString(R.string.blank_label));
            // Hides the controller's right menu button on this screen.
            mControllerView.findViewById(R.id.rightMenuButton).setVisibility(View.GONE);
            mControllerView.setStatus(mCurStatus);
            mControllerView.setVolume(maxVol, currVol);
            mControllerView.setOnControllerActionListener(SimpleMainPlayerFragment.this);
            mControllerView.setOrientation(mOrientation);
            ((KSimpleMediaControllerView) mControllerView).setMainActivity(getMainActivity());
            ((KSimpleMediaControllerView) mControllerView).setOnClickListener(SimpleControlClickListener);
            playerLayout = (FrameLayout) v.findViewById(R.id.playerLayout);
            playerLayout.addView((View) mControllerView);

            mTvTabBtn = (ImageView) v.findViewById(R.id.tvTap);
            mRadioTabBtn = (ImageView) v.findViewById(R.id.radioTap);

            mVolumeUpBtn = (ImageView) v.findViewById(R.id.volume_up_btn);
            mVolumeDownBtn = (ImageView) v.findViewById(R.id.volume_down_btn);
            mChannelUpBtn = (ImageView) v.findViewById(R.id.channel_up_btn);
            mChannelDownBtn = (ImageView) v.findViewById(R.id.channel_down_btn);

            mVolumeUpBtn.setContentDescription(getString(R.string.simple_volume_up_button_description));
            mVolumeDownBtn.setContentDescription(getString(R.string.simple_volume_down_button_description));
            mChannelUpBtn.setContentDescription(getMainActivity().getUpChannelDescription());
            mChannelDownBtn.setContentDescription(getMainActivity().getDownChannelDescription());

            mTvTabBtn.setOnClickListener(SimpleControlClickListener);
            mRadioTabBtn.setOnClickListener(SimpleControlClickListener);
            mVolumeUpBtn.setOnClickListener(SimpleControlClickListener);
            mVolumeDownBtn.setOnClickListener(SimpleControlClickListener);
            mChannelUpBtn.setOnClickListener(SimpleControlClickListener);
            mChannelDownBtn.setOnClickListener(SimpleControlClickListener);
            v.findViewById(R.id.rec_button).setOnClickListener(SimpleControlClickListener);
            v.findViewById(R.id.rec_button).setContentDescription(getString(R.string.simple_voice));
            initSpeechAction();
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * Attaches the binder's video-capable view; used for video items and Bora-enabled audio
     * channels.
     */
    private void setMedia() throws NotAttachedException {
        View mediaView = mPlayer.getMediaView(getBaseActivity());
        mControllerView.setMediaView(mediaView);
    }

    /**
     * Attaches the binder's audio view for plain audio items.
     */
    private void setAudio() throws NotAttachedException {
        View mediaView = mPlayer.getAudioView(getBaseActivity());
        mControllerView.setMediaView(mediaView);
    }

    /**
     * Removes whichever view type matches mCurrentData: the media view for video, otherwise the
     * audio view. A null view is skipped.
     */
    private void removeMedia() throws NotAttachedException {
        View mediaView;
        if (mCurrentData != null && mCurrentData.isVideo()) {
            mediaView = mPlayer.getMediaView(getBaseActivity());
        } else {
            mediaView = mPlayer.getAudioView(getBaseActivity());
        }
        if (mediaView != null) {
            mControllerView.removeView(mediaView);
        }
    }

    /**
     * Pushes the item to the controller and refreshes the channel buttons' accessibility text,
     * which depends on the activity's current neighbours; a null item changes nothing.
     */
    private void updateView(PlayerData item) {
        if (item != null) {
            mControllerView.setPlayerData(item);
            try {
                mChannelUpBtn.setContentDescription(getMainActivity().getUpChannelDescription());
                mChannelDownBtn.setContentDescription(getMainActivity().getDownChannelDescription());

            } catch (NotAttachedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When checkUpdate reports a new item or episode, it clears the cached playlist and episode
     * and the controller's episode. It then selects the TV tab for video and the radio tab
     * otherwise, and re-binds the voice button. A null data or missing view raises an exception
     * that is logged.
     */
    private void updateInfoFragments(Playlist list, PlayerData data) {
        try {
            if (checkUpdate(list, data)) {
                mCurrentPlaylist = null;
                mCurrentEpisode = null;
                if (mControllerView != null) {
                    mControllerView.setCurrentEpisode(null);
                }
            }

            if(data.isVideo()) {
                mTvTabBtn.setSelected(true);
                mRadioTabBtn.setSelected(false);
            } else {
                mTvTabBtn.setSelected(false);
                mRadioTabBtn.setSelected(true);
            }

            getView().findViewById(R.id.rec_button).setOnClickListener(SimpleControlClickListener);
        } catch (Exception e) {
            BaseLog.e(e);
        }
    }

    /**
     * Compares the current episode's end time with now. The first 8 characters of the programming
     * date (yyyyMMdd) are joined to the end-time string (HHmm) and parsed with yyyyMMddHHmm. If
     * the result is not before now, nothing happens. The end time is used whole, so a longer
     * string changes what is parsed. Missing fields, short strings or a null parse leave
     * nextUpdateTime at Long.MAX_VALUE, and no refresh is requested.
     */
    private void updateIfNeed(PlayerData data) {
        if (data != null) {
            long nextUpdateTime = Long.MAX_VALUE;
            Episode e = data.getCurrentEpisode();
            String regExp = "yyyyMMddHHmm";
            if (e != null) {
                String eDate = e.getProgrammingDate();
                String eTime = e.getServiceEndTime();
                if (eTime != null && eDate != null && eDate.length() >= 8 && eTime.length() >= 4) {
                    eDate = eDate.substring(0, 8);
                    Calendar c = KCalendarGetter.parseText(regExp, eDate + eTime);
                    if (c != null) {
                        long episodeEndMill = c.getTimeInMillis();
                        if (episodeEndMill < nextUpdateTime) {
                            nextUpdateTime = episodeEndMill;
                        }
                    }
                }
            }
            // Only when the current episode has already ended is any queued channel refresh
            // dropped and an immediate refresh requested.
            if (nextUpdateTime < Long.MAX_VALUE) {
                if ((nextUpdateTime - System.currentTimeMillis()) <= 0) {
                    mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
                    try {
                        getMainActivity().updateChannelInfomation(true);
                    } catch (NotAttachedException e1) {
                    }
                }
            }
        }
    }

    /**
     * Landscape or multi-window fills the parent in both directions; portrait fills the width and
     * wraps the height. The cast requires the player view's parent to be a RelativeLayout.
     */
    private void resetPlayerLayoutParams(View player, int orientation) throws NotAttachedException {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        if (isLand(orientation) || isMultiWindow()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            player.setLayoutParams(params);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            player.setLayoutParams(params);
        }
    }

    /**
     * Skipped entirely during a video ad. Otherwise it tells the controller the orientation and
     * multi-window state, re-finds and rewires the buttons in portrait, and resizes playerLayout.
     * Errors are printed.
     */
    private void changeLayoutByOrientation() {
        try {
            if (!isVideoAd) {
                if (isAdded() && mControllerView != null) {
                    mControllerView.setOrientationAndMultiWindow(mOrientation, isMultiWindow());
                }
                if (!isLand()) {
                    initButton();
                }

                if (playerLayout != null) {
                    resetPlayerLayoutParams(playerLayout, mOrientation);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the button views up again from the current view, resets descriptions and listeners,
     * and selects the tab from mCurrentData: radio for audio, TV for video or when no data has
     * arrived yet.
     */
    private void initButton() {
        try {
            View view = getView();
            if (view != null) {
                mTvTabBtn = (ImageView) view.findViewById(R.id.tvTap);
                mRadioTabBtn = (ImageView) view.findViewById(R.id.radioTap);

                mVolumeUpBtn = (ImageView) view.findViewById(R.id.volume_up_btn);
                mVolumeDownBtn = (ImageView) view.findViewById(R.id.volume_down_btn);
                mChannelUpBtn = (ImageView) view.findViewById(R.id.channel_up_btn);
                mChannelDownBtn = (ImageView) view.findViewById(R.id.channel_down_btn);

                mVolumeUpBtn.setContentDescription(getString(R.string.simple_volume_up_button_description));
                mVolumeDownBtn.setContentDescription(getString(R.string.simple_volume_down_button_description));
                mChannelUpBtn.setContentDescription(getMainActivity().getUpChannelDescription());
                mChannelDownBtn.setContentDescription(getMainActivity().getDownChannelDescription());

                mTvTabBtn.setOnClickListener(SimpleControlClickListener);
                mRadioTabBtn.setOnClickListener(SimpleControlClickListener);
                mVolumeUpBtn.setOnClickListener(SimpleControlClickListener);
                mVolumeDownBtn.setOnClickListener(SimpleControlClickListener);
                mChannelUpBtn.setOnClickListener(SimpleControlClickListener);
                mChannelDownBtn.setOnClickListener(SimpleControlClickListener);
                if(mCurrentData != null) {
                    if(!mCurrentData.isVideo()) {
                        //라디오 탭 On
                        mTvTabBtn.setSelected(false);
                        mRadioTabBtn.setSelected(true);
                    }else {
                        //tv 탭 On
                        mTvTabBtn.setSelected(true);
                        mRadioTabBtn.setSelected(false);
                    }
                }else {
                    //tv 탭 On
                    mTvTabBtn.setSelected(true);
                    mRadioTabBtn.setSelected(false);
                }
                view.findViewById(R.id.rec_button).setOnClickListener(SimpleControlClickListener);
                view.findViewById(R.id.rec_button).setContentDescription(getString(R.string.simple_voice));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the one-shot channel refresh after the episode ends, offset by a fixed start and a
     * random spread. It does nothing when both configured values are zero. Delay = end +
     * start*1000 + random part of duration*1000 - now. Example: start 10, duration 60, end two
     * minutes away gives 130 to 190 seconds. A non-positive delay or an unknown end time falls
     * back to 300000 ms (five minutes). Earlier pending refreshes are removed first so only one is
     * queued.
     */
    private void setNextUpdate(ChannelItem item) {
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        int startTime = ae.getAndroid_player_refresh_start_time();
        int durationTime = ae.getAndroid_player_refresh_duration_time();
        if (startTime != 0 || durationTime != 0) {

            long nextUpdateTime = Long.MAX_VALUE;
            Episode e = item.getCurrentEpisode();
            String regExp = "yyyyMMddHHmm";
            if (e != null) {
                String eDate = e.getProgrammingDate();
                String eTime = e.getServiceEndTime();
                if (eTime != null && eDate != null && eDate.length() >= 8 && eTime.length() >= 4) {
                    eDate = eDate.substring(0, 8);
                    Calendar c = KCalendarGetter.parseText(regExp, eDate + eTime);
                    if (c != null) {
                        long episodeEndMill = c.getTimeInMillis();
                        if (episodeEndMill < nextUpdateTime) {
                            nextUpdateTime = episodeEndMill;
                        }
                    }
                }
            }
            if (nextUpdateTime < Long.MAX_VALUE) {
                mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
                long dt = nextUpdateTime + (startTime * 1000) + ((int) (durationTime * 1000 * Math.random())) - System.currentTimeMillis();
                if (dt <= 0) {
                    dt = 300000;
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
            } else {
                mHandler.removeMessages(MESSAGE_UPDATE_CHANNEL);
                long dt = 300000;
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_CHANNEL, dt);
            }
        }
    }

    /**
     * Reports a change unless the previous item equals the new one and both have equal non-null
     * current episodes. A first item, a different item, or a missing episode on either side all
     * count as changed. The list argument is not read.
     */
    private boolean checkUpdate(Playlist list, PlayerData data) {
        return mCurrentData == null || !mCurrentData.equals(data) || mCurrentData.getCurrentEpisode() == null || data.getCurrentEpisode() == null || !mCurrentData.getCurrentEpisode().equals(data.getCurrentEpisode());
    }

    /**
     * Sends the episode's start and end time strings to the controller's live bar; without an
     * episode, nothing is drawn.
     */
    private void updateLiveProgress() {
        Episode ep = mCurrentData.getCurrentEpisode();
        if (ep != null) {

            String startTime = ep.getServiceStartTime();
            String endTime = ep.getServiceEndTime();
            mControllerView.setLiveTimeProgress(startTime, endTime);
        }
    }

    /**
     * Reads position and duration from the binder and shows them; any failure, such as an unbound
     * binder, is printed and skipped for this tick.
     */
    private void updateOnDemandProgress() {
        try {
            int curPos = mPlayer.getCurrentPosition();
            int duration = mPlayer.getDuration();
            mControllerView.setCurrentPosition(curPos, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pause is implemented as a binder stop, so a later start begins playback again rather than
     * resuming.
     */
    void pause() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Seeks 5000 ms ahead of the current position. Example: at 12000 it seeks to 17000; bounds are
     * left to the binder.
     */
    void ff() {
        if (mPlayer != null) {
            mPlayer.seekTo(mPlayer.getCurrentPosition() + 5000);
        }
    }

    /**
     * Seeks 5000 ms back. Example: at 3000 this passes -2000 to the binder as is.
     */
    void rw() {
        if (mPlayer != null) {
            mPlayer.seekTo(mPlayer.getCurrentPosition() - 5000);
        }
    }

    void seekTo(int position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Returns true only when the binder reports a successful start. A 3G exception shows the popup
     * and returns false, as does a missing binder.
     */
    boolean start() {
        if (mPlayer != null) {
            try {
                if (mPlayer.start()) {
                    return true;
                }
            } catch (Player3GException e) {
                showNeed3GEnablePopUp();
            }
        }
        return false;
    }

    private void showNeed3GEnablePopUp() {
        try {
            getMainActivity().showNeed3GEnablePopUp();
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    /**
     * Returns 0 when the AudioManager could not be obtained.
     */
    public int getVolume() {
        return am != null ? am.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    /**
     * Raises the music volume by one and announces the clamped new level. The button description
     * then gives the level after one more press. Example: max 15 at 7 announces 8, describes 9 and
     * sets 8. At 15 the target 16 is out of range, so setVolume ignores it while 15 is announced.
     */
    public void volumeUp() {
        if (getView() != null) {
            int vol = getVolume() + 1;
            viewAnnounceForAccessibility(mVolumeUpBtn, "" + getVolmueValue(vol));
            mVolumeUpBtn.setContentDescription(getString(R.string.simp_str11) + (getVolmueValue(vol) + 1));
            setVolume(vol);
        }
    }

    /**
     * Lowers the volume by one. Example: at 1, the target is 0; the announcement clamps to 1, the
     * description reads 0, and setVolume sets 0. At 0 the target -1 is ignored.
     */
    public void volumeDown() {
        if (getView() != null) {
            int vol = getVolume() - 1;
            viewAnnounceForAccessibility(mVolumeDownBtn, "" + getVolmueValue(vol));
            mVolumeDownBtn.setContentDescription(getString(R.string.simp_str11) + (getVolmueValue(vol) - 1));
            setVolume(vol);
        }
    }

    /**
     * Clamps a level for spoken feedback to the range 1..max. With max 15: -1 and 0 give 1, 8
     * gives 8, 20 gives 15.
     */
    private int getVolmueValue(int vol) {
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (vol <= 0) {
            max = 1;
        } else {
            if (vol < max) {
                max = vol;
            }
        }
        return max;

    }

    /**
     * Public entry that also moves the controller's slider; any exception is logged rather than
     * thrown.
     */
    public void setVolume(int volume) {
        try {
            setVolume(volume, false);
        } catch (Exception e) {
            BaseLog.e(e);
        }

    }

    /**
     * Levels outside 0..max are ignored. While the controller's audio control is visible, the
     * volume is set without flags; otherwise the change plays a sound and vibrates as feedback.
     * The slider is updated only when the call did not come from it.
     */
    private void setVolume(int volume, boolean fromView) {
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (volume <= max && volume >= 0) {
            if (mControllerView.getAudioControl().getVisibility() == View.VISIBLE) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            } else {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
            }
            if (!fromView) {
                mControllerView.setVolume(volume);
            }
        }
    }

    /**
     * Announces the activity's description of the next channel before switching, then delegates
     * the switch to the activity.
     */
    private void channelUp() throws NotAttachedException {
        viewAnnounceForAccessibility(mChannelUpBtn, getMainActivity().getUpChannelDescription());
        getMainActivity().simpleUpChannel();
    }

    private void channelDown() throws NotAttachedException {
        viewAnnounceForAccessibility(mChannelDownBtn, getMainActivity().getDownChannelDescription());
        getMainActivity().simpleDownChannel();
    }


    /**
     * Offers the help page after the item ends; OK opens the URL from getHelpUrl in an external
     * viewer through ACTION_VIEW.
     */
    private void askConpia() {
        try {
            new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage(R.string.after_non_free_od_text).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = getHelpUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askConpia");
        } catch (NotAttachedException e) {
            BaseLog.e(e);
        }
    }

    /**
     * Builds the page URL from the "broadcast_conpia_episode_read" CMS entry plus program code, a
     * slash and episode id. A HotClipItem uses its cp codes; other items use the current episode's
     * program code and id. Example: base + "P1" + "/" + "E9". Without a current episode, the else
     * branch fails.
     */
    public String getHelpUrl() {
        String url = ((IClientInitInfo.ApiUrl) AppEnvironmentFactory.getDefaultEnvironment().getUrlGetter().getCmsApi().get("broadcast_conpia_episode_read")).getUrl();
        if (mCurrentData instanceof HotClipItem) {
            url += ((HotClipItem) mCurrentData).getCp_program_code() + "/" + ((HotClipItem) mCurrentData).getCp_episode_id();
        } else {
            url += mCurrentData.getCurrentEpisode().getProgramCode() + "/" + mCurrentData.getCurrentEpisode().getId();
        }

        return url;
    }

    /**
     * Confirms leaving accessibility mode. On OK it stores accessibility off, tells the activity,
     * unlocks orientation to SENSOR, and replays the current channel by code so playback continues
     * in the general player. The replay cast assumes the ChannelItem is a ChannelItemV3.
     */
    private void setGeneralMode() {
        new KAlertDialog.Builder(getActivity()).setTitle(R.string.alert_title).setIcon(R.drawable.img_channel_exclamation).setMessage(R.string.simple_general_mode_alert_text).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    getSetting().input("accessibility", false);
                    getMainActivity().setAccessibiltyMode(false);
                    PlayerData currentData = mPlayer.getCurrentData();
                    getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    getBaseActivity().returnDefaultOrientation();
                    if (currentData instanceof ChannelItem) {
                        if (getMainActivity() != null) {
                            ChannelItemV3 item = (ChannelItemV3) currentData;
                            getMainActivity().playChannel(item.channel_code.value);
                        }
                    }
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.cancel, null).show(getFragmentManager(), "SimpleMainPlayer");
    }

    /**
     * Based on the last recorded Configuration orientation, not the stored orientation setting.
     */
    private boolean isLand() {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Toggles the stored orientation lock: landscape becomes portrait and portrait becomes
     * landscape. When the setting is unlocked (SENSOR or any other value), it locks to the
     * opposite of what is shown and checks the controller's lock button. In every branch the
     * activity then applies the stored value.
     */
    private void expandAndShrink() throws NotAttachedException {
        int ori = getSetting().getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (ori == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getBaseActivity().returnDefaultOrientation();
        } else if (ori == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getBaseActivity().returnDefaultOrientation();
        } else {

            if (isLand()) {
                getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mControllerView.getLockOrientation().setChecked(true);

            } else {

                getSetting().input("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mControllerView.getLockOrientation().setChecked(true);
            }
            getBaseActivity().returnDefaultOrientation();
        }
    }

    /**
     * Ignores a repeat of the last tab. For a new tab it updates the selection and asks the
     * activity to play that type's default channel: "TV" for the TV tab, "RADIO" for the radio
     * tab, and an empty string for any other id. lastId is updated even when the activity call
     * failed.
     */
    public void changeTab(int checkedId) {
        if(lastId != checkedId) {
            if (checkedId == R.id.tvTap) {
                mTvTabBtn.setSelected(true);
                mRadioTabBtn.setSelected(false);
            } else {
                mTvTabBtn.setSelected(false);
                mRadioTabBtn.setSelected(true);
            }
            try {
                String channelType = "";
                if (checkedId == R.id.tvTap) {
                    channelType = "TV";
                } else if (checkedId == R.id.radioTap) {
                    channelType = "RADIO";
                }
                getMainActivity().defaultChannelPlay(channelType);
            } catch (NotAttachedException e) {
                e.printStackTrace();
            }

            lastId = checkedId;
        }
    }

    /**
     * Shows a caption notice unless that caption type was closed for today. The negative button
     * records today's close for the type, and every failure is silently dropped.
     */
    private void checkCaptionAlert(List<CaptionStreamItem> captionList, int i) {
        try {
            final CaptionStreamItem caption = captionList.get(i);
            if (caption.isAlertEnabled() && !getSetting().isCaptionNotiCloseToday(caption.getCaptionType())) {
                new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.app_name).setMessage(caption.getAlertText()).setPositiveButton(caption.getAlertCloseButtonText(), null).setNegativeButton(caption.getAlertNoShowButtonText(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            getSetting().setCaptionNotiCloseToday(caption.getCaptionType());
                        } catch (NotAttachedException e) {
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Row adapter for caption streams: each row loads its icon from the item's image URL, and the
     * row whose position equals the channel's subtitle index is drawn bold in the highlight
     * colour.
     */
    private class SubtitleAdapter extends ArrayAdapter<CaptionStreamItem> {
        ChannelItem xItem;

        public SubtitleAdapter(Context c, List<CaptionStreamItem> items, ChannelItem item) {
            super(c, R.layout.subtitle_spinner_item, android.R.id.text1, items);
            xItem = item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            CaptionStreamItem item = getItem(position);
            WebImageView icon = (WebImageView) v.findViewById(R.id.icon);
            icon.setURL(item.getImageUrl());
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            if (xItem.getSubTitleIndex() == position) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);

                tv.setTextColor(0xff23b2fa);
            } else {

                tv.setTypeface(Typeface.DEFAULT);

                tv.setTextColor(0xff3d3d3d);
            }
            return v;
        }
    }

    /**
     * Starts at most one download at a time. onPostExecute clears the field, so a later call can
     * fetch again.
     */
    private void startVoiceChannelListTask() {
        if (mVoiceListTask == null) {
            mVoiceListTask = new SimpleVoiceChannelListTask();
            mVoiceListTask.execute(new Void[0]);
        }
    }

    /**
     * Fetches the voice channel list in the background. A failed request returns null and leaves
     * any earlier list in place. onPostExecute runs on the main thread, where the field is
     * written.
     */
    class SimpleVoiceChannelListTask extends AsyncTask<Void, Object, HttpResultDTO<SimpleVoiceChannelList>> {
        @Override
        protected HttpResultDTO<SimpleVoiceChannelList> doInBackground(Void... params) {
            HttpResultDTO<SimpleVoiceChannelList> simpleVoiceChannelList = null;
            try {
                simpleVoiceChannelList = getDataGetter().getSimpleVoiceChannelList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return simpleVoiceChannelList;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<SimpleVoiceChannelList> result) {
            super.onPostExecute(result);
            if (result != null && result.getObject() != null) {
                mVoiceChannelList = result.getObject();
            }
            mVoiceListTask = null;
        }
    }

    /**
     * Loads the phrase arrays for each action code; runs once from initCommonView.
     */
    private void initSpeechAction() {
        mSpeechActionMap.put(VOLUME_UP_SPEECH, getResources().getStringArray(R.array.volume_up_speech));
        mSpeechActionMap.put(VOLUME_DOWN_SPEECH, getResources().getStringArray(R.array.volume_down_speech));
        mSpeechActionMap.put(CHANNEL_UP_SPEECH, getResources().getStringArray(R.array.channel_up_speech));
        mSpeechActionMap.put(CHANNEL_DOWN_SPEECH, getResources().getStringArray(R.array.channel_down_speech));
        mSpeechActionMap.put(PLAYER_PAUSE_SPEECH, getResources().getStringArray(R.array.player_control_pause));
        mSpeechActionMap.put(PLAYER_PLAY_SPEECH, getResources().getStringArray(R.array.player_control_play));
        mSpeechActionMap.put(PLAYER_CAPTION_ON_SPEECH, getResources().getStringArray(R.array.player_caption_control_on));
        mSpeechActionMap.put(PLAYER_CAPTION_OFF_SPEECH, getResources().getStringArray(R.array.player_caption_control_off));
    }

    /**
     * Dismisses any open speech dialog first so only one dialog and listener exist, then starts
     * listening.
     */
    private void showSpeechRecognitionDialog() {
        if (mSpeechDialog != null) {
            mSpeechDialog.dismiss();
            mSpeechDialog = null;
        }
        mSpeechDialog = new KSpeechDialog(getActivity());
        mSpeechDialog.setSpeechRecognitionResultListener(this);
        mSpeechDialog.showSpeechRecognition();
    }

    /**
     * Same replacement step, then shows the help dialog with the voice channel list, which may
     * still be null.
     */
    private void showSpeechRecognitionInfoDialog() {
        if (mSpeechDialog != null) {
            mSpeechDialog.dismiss();
            mSpeechDialog = null;
        }
        mSpeechDialog = new KSpeechDialog(getActivity());
        mSpeechDialog.setSpeechRecognitionResultListener(this);
        mSpeechDialog.setVoiceChannelList(mVoiceChannelList);
        mSpeechDialog.showSpeechInfoRecognition();
    }

    @Override
    public void onSpeechRecognitionResult(ArrayList<String> result) {
        start();
        //action execute
        int actionCode = getMatchAction(result);
        if (actionCode == FAIL_SPEECH) {
            //채널명, 채널명 + 번호, 채널번호
            String channelCode = getMatchChannelCode(result);
            if (channelCode != null) {
                startChanneCode(channelCode);
            } else {
                showSpeechRecognitionInfoDialog();
            }
        } else {
            startSpeechAction(actionCode);
        }
    }

    /**
     * Normalizes both sides by trimming, removing all whitespace and lowercasing. Recognizer
     * alternatives are tried in order, the first phrase hit wins, and action codes are scanned in
     * ascending key order.
     */
    private int getMatchAction(ArrayList<String> searchList) {
        for (String search : searchList) {
            search = search.trim().replaceAll("\\s", "").toLowerCase();
            for (int i = 0; i < mSpeechActionMap.size(); i++) {
                String[] list = mSpeechActionMap.valueAt(i);
                for (String action : list) {
                    action = action.trim().replaceAll("\\s", "").toLowerCase();
                    if (TextUtils.equals(search, action)) {
                        return mSpeechActionMap.keyAt(i);
                    }
                }
            }
        }
        return FAIL_SPEECH;
    }

    /**
     * For each recognized string, with the same normalization, it checks the TV, RADIO, THEMA and
     * COUNTRY lists in that order and returns the first matching channel code. It returns null
     * when the list is not loaded or nothing matches.
     */
    private String getMatchChannelCode(ArrayList<String> searchList) {
        String s = null;
        if (mVoiceChannelList != null) {
            for (String search : searchList) {
                search = search.trim().replaceAll("\\s", "").toLowerCase();

                if (mVoiceChannelList.getTVList() != null) {
                    for (SimpleVoiceChannelInfo infoList : mVoiceChannelList.getTVList()) {
                        for (String cmd : infoList.getCmd()) {
                            String word = cmd.trim().replaceAll("\\s", "").toLowerCase();
                            if (TextUtils.equals(word, search)) {
                                return infoList.getCode();
                            }
                        }
                    }
                }

                if (mVoiceChannelList.getRADIOList() != null) {
                    for (SimpleVoiceChannelInfo infoList : mVoiceChannelList.getRADIOList()) {
                        for (String cmd : infoList.getCmd()) {
                            String word = cmd.trim().replaceAll("\\s", "").toLowerCase();
                            if (TextUtils.equals(word, search)) {
                                return infoList.getCode();
                            }
                        }
                    }
                }

                if (mVoiceChannelList.getTHEMAList() != null) {
                    for (SimpleVoiceChannelInfo infoList : mVoiceChannelList.getTHEMAList()) {
                        for (String cmd : infoList.getCmd()) {
                            String word = cmd.trim().replaceAll("\\s", "").toLowerCase();
                            if (TextUtils.equals(word, search)) {
                                return infoList.getCode();
                            }
                        }
                    }
                }

                if (mVoiceChannelList.getCOUNTRYList() != null) {
                    for (SimpleVoiceChannelInfo infoList : mVoiceChannelList.getCOUNTRYList()) {
                        for (String cmd : infoList.getCmd()) {
                            String word = cmd.trim().replaceAll("\\s", "").toLowerCase();
                            if (TextUtils.equals(word, search)) {
                                return infoList.getCode();
                            }
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Each action runs in its own try block so a failure is printed and not thrown to the
     * recognizer; unknown codes do nothing.
     */
    private void startSpeechAction(int action) {

        switch (action) {
            case VOLUME_UP_SPEECH:
                try {
                    volumeUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case VOLUME_DOWN_SPEECH:
                try {
                    volumeDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CHANNEL_UP_SPEECH:
                try {
                    channelUp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CHANNEL_DOWN_SPEECH:
                try {
                    channelDown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PLAYER_PAUSE_SPEECH:
                try {
                    startPlayerPause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PLAYER_PLAY_SPEECH:
                try {
                    startPlayerPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PLAYER_CAPTION_ON_SPEECH:
                try {
                    // Captions need the concrete controller to reach its caption button.
                    if (mControllerView instanceof KSimpleMediaControllerView) {
                        setCaptionOnOff(((KSimpleMediaControllerView) mControllerView).getCaptionButton(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PLAYER_CAPTION_OFF_SPEECH:
                try {
                    if (mControllerView instanceof KSimpleMediaControllerView) {
                        setCaptionOnOff(((KSimpleMediaControllerView) mControllerView).getCaptionButton(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Announces text for screen readers on API 14 and later; a missing method on older builds is
     * logged.
     */
    private void viewAnnounceForAccessibility(View view, String text) {
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                view.announceForAccessibility(text);
            }
        }catch(NoSuchMethodError e){
            BaseLog.e(e);
        }
    }

    /**
     * Selects the tab matching the channel type before playing. When the tab changes, changeTab
     * first starts that type's default channel, and simplePlaychannelCode then switches to the
     * requested code.
     */
    private void startChanneCode(String channelCode) {
        try {
            ChannelItem item = getMainActivity().getChannelItem(channelCode);
            if (TextUtils.equals(item.getChannelType(), "RADIO")) {
                changeTab(R.id.radioTap);
            } else {
                changeTab(R.id.tvTap);
            }
            getMainActivity().simplePlaychannelCode(channelCode);
        } catch (NotAttachedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts only when idle, so a repeated "play" command does not restart the stream.
     */
    private void startPlayerPlay() {
        if (!mPlayer.isPlaying()) {
            start();
        }
    }

    /**
     * Stops only when playing; like pause(), this is a full stop.
     */
    private void startPlayerPause() {
        if (mPlayer.isPlaying()) {
            pause();
        }
    }

    /**
     * Acts only on a video ChannelItem with at least one subtitle stream. It sets subtitle enable
     * with index 0 and restarts through the binder, as the caption button handler does. The
     * checkable parameter is not read.
     */
    private void setCaptionOnOff(CheckableImageButton checkable, boolean checked) throws NotAttachedException {
        if (mCurrentData instanceof ChannelItem && mCurrentData.isVideo()) {
            ChannelItem ci = (ChannelItem) mCurrentData;
            List<CaptionStreamItem> captionList = new ArrayList<>(ci.getSubtitleStreams());
            if (captionList.size() != 0) {
                ((ChannelItem) mCurrentData).setSubtitleEnable(checked, 0);
                mPlayer.setData(mCurrentData);
                mPlayer.stop();
                try {
                    mPlayer.start();
                } catch (Player3GException e) {
                    showNeed3GEnablePopUp();
                }
            }
        }
    }

    @Override
    public void onError(int error) {
        if (error == SpeechRecognizer.ERROR_NO_MATCH) {
            showSpeechRecognitionInfoDialog();
        } else {
            start();
        }
    }

    /**
     * True from startVideoAd until completeVideoAd. While set, onPause stops playback and flags a
     * restart, and orientation layout changes are skipped.
     */
    boolean isVideoAd = false;

    @Override
    public void startVideo() {
        try {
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

    @Override
    public void startVideoAd(final String title, final String clickUrl, final String clickCall) {
        isVideoAd = true;
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Load AD Page
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);
                            mPlayer.clickPreRollAd(); //광고 중 클릭 이벤트 발생
                            completeVideoAd();
                        }
                    }).setNegativeButton(android.R.string.cancel, null).show(getChildFragmentManager(), "askMoveExternalLink");
                } catch (NotAttachedException e) {
                    e.printStackTrace();
                }
            }
        };
        View.OnClickListener clickCallListener = null;
        mControllerView.startVideoAd(clickUrl, clickListener, clickCallListener);
    }

    @Override
    public void completeVideoAd() {
        isVideoAd = false;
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

    @Override
    public void enablePreRollAdSkip() {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mControllerView.disablePreRollAdSkip();
                mPlayer.clickSkipButton();
            }
        };
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enablePreRollAdSkip(clickListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    @Override
    public void startOverlayAd(final Bitmap resource, final String clickUrl) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Load AD Page
                try {
                    new KAlertDialog.Builder(getBaseActivity()).setTitle(R.string.non_free_title).setMessage("광고주 페이지로 이동하시겠습니까?").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                            startActivity(intent);
                            mPlayer.clickOverlayAd();
                            mPlayer.isLoadedOverlayAd();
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
                    mControllerView.startOverlayAd(resource, clickUrl, clickListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableOverlayAdClose() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mControllerView.enableOverlayAdClose(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
     * Hides only the overlay's close control, on the UI thread; the overlay itself stays.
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

    @Override
    public void onSetAdProgress() {
    }
}
