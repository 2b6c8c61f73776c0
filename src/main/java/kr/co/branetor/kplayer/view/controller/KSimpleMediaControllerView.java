/*
 * Builds and drives a player overlay in a RelativeLayout: a media view at child index 0, with a
 * top title bar, an ad layer, a center control layer, a bottom button bar inflated per
 * orientation, a volume readout, a loading logo and a spinner stacked above it. Taps reach a
 * GestureDetector: a confirmed single tap toggles the controls and a double tap is forwarded, and
 * most button clicks go to an OnControllerActionListener. A background TimerThread counts 100 ms
 * ticks and messages a main-thread Handler that hides the controls; touches and showController
 * reset the count, and the thread runs from attach to detach. Orientation changes rebuild the
 * button bar and media layout. Video-ad mode, entered through startVideoAd, suppresses the
 * controls and the volume readout until completeVideoAd or startVideo clears it.
 */
package kr.co.branetor.kplayer.view.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.CustomSeekBar;
import kr.co.branetor.kplayer.view.FixedRatioView;
import kr.co.branetor.kplayer.view.ImagePlayerView;
import kr.co.branetor.util.DisplayUtil;

/**
 * 하단의 미디어 컨트롤 컨테이너
 * 
 */
public class KSimpleMediaControllerView extends RelativeLayout implements IMediaControllerView
{
    /**
     * True from startVideoAd until completeVideoAd or startVideo; while set, showController hides
     * the center layer (and the top bar in landscape) instead of animating them in, and setVolume
     * shows no readout.
     */
    private boolean isVideoAd = false;

    public static final String TAG = "KSimpleMediaControllerView";

    /**
     * Found in init after the center layout is inflated and before setMediaView runs, because
     * setMediaView reaches showController, which fades this view in and out.
     */
    View centerControlLayout;

    /**
     * Number overlay shown by showVolumeInfo; mVolumTimerThread is created on the first volume
     * change with a 30-tick limit, and mVolumeHandler hides the overlay when that timer fires.
     * onDetachedFromWindow kills the thread.
     */
    private RelativeLayout mVolumeInfoLayout;
    private TextView mVolumeInfo;
    private TimerThread mVolumTimerThread;
    // 객체 생성자

    public KSimpleMediaControllerView(Context context)
    {
        // All three constructors call init, so the whole child tree exists as soon as construction
        // returns, before the view is attached.
        super(context);
        init();
    }

    public KSimpleMediaControllerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public KSimpleMediaControllerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    // 이벤트 리스너

    private GestureDetector gd;

    /**
     * onDown returns true so the ACTION_DOWN is consumed through onTouchEvent and the view keeps
     * receiving the rest of the gesture; without that the detector never sees the up event and no
     * tap is recognised. Scroll and fling return false and are left unconsumed.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }
    };

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes with no second tap, so a
     * double tap is forwarded without also toggling the controls.
     */
    private GestureDetector.OnDoubleTapListener onDoubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (mListener != null)
            {
                mListener.onPlayerSingleTab();
            }

            // The button bar's visibility is the toggle state; hideController sets it GONE only
            // when the fade-out ends, so a tap during the fade still reads it as VISIBLE.
            if (buttons.getVisibility() == View.VISIBLE)
            {
                hideController();
            }
            else
            {
                showController();
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (mListener != null)
            {
                mListener.onPlayerDoubleTab();
            }
            return true;
        }
    };

    /**
     * Polling countdown: after each 100 ms sleep the counter rises until it equals limitTime, then
     * one TIMER_EXECUTE message is sent and the counter steps past the limit so nothing more is
     * sent until reset() sets it back to 0. The default limit of 60 gives about 6 s of idle time;
     * the loop runs until kill().
     */
    class TimerThread extends Thread
    {
        public static final int TIMER_EXECUTE = 1;
        int counter = 0;

        /**
         * Volatile so kill(), called on the main thread, is seen by the loop without a lock.
         */
        volatile boolean alive = true;
        int limitTime = 60;
        Handler xHandler;

        public TimerThread(Handler handler)
        {
            xHandler = handler;
        }

        public TimerThread(Handler handler, int time)
        {
            xHandler = handler;
            limitTime = time;
        }

        @Override
        public void run()
        {
            super.run();
            // The flag is checked once per tick, so after kill() the loop can run one more pass,
            // and that pass can still send a message.
            while (alive)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    // An interrupt only cuts the current sleep short and is logged; the loop goes
                    // on, so kill() is the only way to stop it.
                    e.printStackTrace();
                }

                // Shares this object's lock with reset(), so a reset from the main thread cannot
                // land between the comparison and the increment.
                synchronized (this)
                {
                    // Example with limitTime 60: ticks 1 to 60 raise the counter from 0 to 60,
                    // tick 61 sees 60, sends the message and moves to 61, and from then on neither
                    // branch matches. The message thus arrives about 6.1 s after the last reset,
                    // or about 3.1 s for the volume timer's limit of 30.
                    if (counter == limitTime)
                    {
                        // The view is only changed in the Handler; the Handler was built with no
                        // Looper argument, so it runs on the thread that constructed this view.
                        xHandler.sendEmptyMessage(TIMER_EXECUTE);
                        counter++;
                    }
                    else if (counter < limitTime)
                    {
                        counter++;
                    }
                }
            }
        }

        public synchronized void reset()
        {
            counter = 0;
        }

        public void kill()
        {
            alive = false;
        }
    }

    private TimerThread mTimerThread;
    /**
     * Hides the controls when the timer fires, but only if the button bar is still visible;
     * startVideoAd also sends this message directly to hide them at once.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == TimerThread.TIMER_EXECUTE)
            {
                if (buttons.getVisibility() == View.VISIBLE)
                {
                    hideController();
                }
            }
        }
    };

    /**
     * Hides the volume overlay when the volume timer fires, if it is still visible.
     */
    private Handler mVolumeHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == TimerThread.TIMER_EXECUTE)
            {
                if (mVolumeInfoLayout.getVisibility() == View.VISIBLE)
                {
                    hideVolumeInfo();
                }
            }
        }
    };

    private MainActivity activity;
    private ImageView mChannelUpBtn;
    private ImageView mChannelDownBtn;
    private ImageView mVolumeUpBtn;
    private ImageView mVolumeDownBtn;
    private ImageView mTvTabBtn;
    private ImageView mRadioTabBtn;

    /**
     * Routes clicks by view id; every branch is a no-op when no controller listener is set.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.stopButton:
                if (mListener != null)
                {
                    mListener.onStopClick(v);
                }
                break;
            // The two tab images act as a pair: the clicked one is marked selected and the other
            // cleared before the listener is told, so the listener sees the new state.
            case R.id.tvTap:
            case R.id.radioTap:
                if (v.getId() == R.id.tvTap)
                {
                    mTvTabBtn.setSelected(true);
                    mRadioTabBtn.setSelected(false);
                }
                else
                {
                    mTvTabBtn.setSelected(false);
                    mRadioTabBtn.setSelected(true);
                }
                if (mListener != null)
                {
                    mListener.onClick(v);
                }
                break;
            case R.id.subtitle_btn:
            {
                if (mListener != null)
                {
                    // Requires mCurrentData to be a non-null ChannelItem. The listener gets the
                    // inverse of the current subtitle flag and a null button; the icon here only
                    // changes when setPlayerData or setSimpleButtons runs again.
                    ChannelItem ci = ((ChannelItem) mCurrentData);
                    mListener.onCheckedChanged(null, !ci
                            .isSubtitleEnabled());
                }
            }
                break;
            case R.id.orientation_btn:
                if (mListener != null)
                {
                    mListener.onClick(v);
                }
                break;
            // Volume, channel, general-mode and any other ids wired to this listener end up here
            // and are forwarded unchanged.
            default:
                if (mListener != null)
                {
                    mListener.onClick(v);
                }
                break;
            }
        }
    };

    /**
     * Only the two play/pause ids reach the listener; init registers this on the button from
     * getPlayAndPause.
     */
    CheckableImageButton.OnCheckedChangeListener checkedChanged = new CheckableImageButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked)
        {
            switch (buttonView.getId())
            {
            case R.id.playAndPause:
            case R.id.playAndPause2:
                if (mListener != null)
                {
                    mListener.onPlayAndPauseCheckedChanged(buttonView, isChecked);
                }
                break;
            default:
                break;
            }
        };
    };

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event)
    {
        // Every event on this view, and on the media view through its touch listener, goes through
        // the gesture detector, whose result decides whether the event is consumed.
        return gd.onTouchEvent(event);
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Runs before any child handles the event, so any touch while the top bar is visible
        // restarts the hide countdown and the controls stay up while the user works them.
        if (mTimerThread != null && top.getVisibility() == View.VISIBLE)
        {
            mTimerThread.reset();
        }
        return super.dispatchTouchEvent(ev);
    };

    RadioGroup.OnCheckedChangeListener tabChanged = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
        }
    };

    // 변수 선언
    private View top;
    /**
     * The control fields below are filled on first use by the matching getter, through
     * findViewById over the whole subtree, and cached from then on.
     */
    private IProgressBar seekBar;
    private IProgressBar brightnessControl;
    private IProgressBar audioControl;
    /**
     * hideController does its work only while this is false; the end of the button bar's fade-out
     * sets it back to false.
     */
    private boolean inHiding;
    private ImageView playerStatus;
    private ImageView playerIcon;
    private View buttons;
    private ImageButton stopButton;
    private ProgressBar progress;
    private ImageButton expandOrShrink;
    private CheckableImageButton lockOrientation;
    private ImageView logoView;
    private TextView errorTv;

    /**
     * Last code given to setStatus.
     */
    private int mStatus;
    private View mediaView;
    private CheckableImageButton playAndPause;
    private CheckableImageButton playAndPause2;
    /**
     * Holds a Configuration.ORIENTATION_* value; it starts at 0, which isLand treats as portrait,
     * until setOrientation is called.
     */
    private int mOrientation;

    private View mSimpleOrientation;
    private View mSimpleModeChange;
    private OnControllerActionListener mListener;
    /**
     * Kept so setOrientation(int) can reapply the last multi-window flag.
     */
    private boolean mMultiWindow;
    private PlayerData mCurrentData;
    /**
     * Cleared by setStatus for codes 0, 1 and 20; checkUrl reports whether it is set.
     */
    private LiveStream mCurrentUrl;

    private TextView channelTitle;

    private View center;

    private TextView programTitle;

    /**
     * When set, it takes the place of the data's current episode for the program title in
     * setPlayerData.
     */
    private Episode mCurrentEpisode;

    // 외부에서 사용하는 메서드

    public void setOnCheckedListener(RadioGroup.OnCheckedChangeListener l)
    {
        mCheckedLister = l;
    }

    private OnClickListener mClickLister;
    private RadioGroup.OnCheckedChangeListener mCheckedLister;

    /**
     * The listener is also kept so setSimpleButtons can attach it to rec_button in the landscape
     * bar; a listener set after the bar is built reaches that button only when the bar is next
     * rebuilt.
     */
    @Override
    public void setOnClickListener(OnClickListener l)
    {
        super.setOnClickListener(l);
        mClickLister = l;
    };

    /**
     * A killed thread cannot be restarted, and detach kills and nulls this one, so each attach
     * after a detach starts a new thread; on a first attach with a thread already present, the
     * count is only reset.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (mTimerThread == null)
        {
            mTimerThread = new TimerThread(mHandler);
            mTimerThread.start();
        }
        else
        {
            mTimerThread.reset();
        }
    }

    /**
     * Stops both timer threads within about one tick so they no longer post hide messages for a
     * detached view, and nulls them so the next attach or volume change creates fresh ones.
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mTimerThread != null)
        {
            mTimerThread.kill();
            mTimerThread = null;
        }
        if (mVolumTimerThread != null)
        {
            mVolumTimerThread.kill();
            mVolumTimerThread = null;
        }
    };

    /**
     * Casts to ChannelItem before any null check, so data must be a non-null ChannelItem. When
     * subtitles are enabled the off selector is set on subtitle_btn, otherwise the on selector,
     * each in a land or port version chosen by isLand.
     */
    @Override
    public void setPlayerData(PlayerData data)
    {
        mCurrentData = data;
        ChannelItem ci = ((ChannelItem) mCurrentData);
        ImageView btn = (ImageView) findViewById(R.id.subtitle_btn);
        if (ci.isSubtitleEnabled())
        {
            btn.setImageResource(isLand() ? R.drawable.btn_easynaro_land_off_selector
                    : R.drawable.btn_easynaro_port_off_selector);
        }
        else
        {
            btn.setImageResource(isLand() ? R.drawable.btn_easynaro_land_on_selector
                    : R.drawable.btn_easynaro_port_on_selector);
        }
        // Any exception from the image player setup is swallowed, so the titles below are still
        // updated.
        try
        {
            if (mediaView != null && mediaView instanceof ImagePlayerView)
            {
                ImagePlayerView ipw = (ImagePlayerView) mediaView;
                if (mCurrentData != null && mCurrentData.getCurrentEpisode() != null)
                {
                    ipw.setURLs(mCurrentData.getCurrentEpisode().getImageUrls());
                }
                ipw.setBackgroundColor(Color.BLACK);
            }
        }
        catch (Exception e)
        {
        }
        getChannelTitle().setText(data.getTitle());
        // Episode used: mCurrentEpisode if set, otherwise the data's current one. With an episode
        // and ChannelItem data the title reads "[channel name] program title"; with no episode the
        // no-program string is shown.
        Episode ep = mCurrentEpisode;
        if (ep == null)
        {
            ep = data.getCurrentEpisode();
        }
        if (ep != null)
        {
            if (data instanceof ChannelItem)
            {
                getProgramTitle().setText(
                        "[" + ((ChannelItem) data).getChannelName() + "] " + ep.getProgramTitle());
            }
        }
        else
        {
            getProgramTitle().setText(R.string.no_program_info);
            setLiveTimeProgress("0000", "0000");
        }

        // Posted so it runs after the current pass; a TextView marquee scrolls only while the view
        // is selected.
        post(new Runnable() {

            @Override
            public void run()
            {
                getProgramTitle().setSelected(true);
            }
        });
    };

    /**
     * A non-null episode only rewrites the program title; null falls back to
     * setPlayerData(mCurrentData), which needs mCurrentData already set to a ChannelItem.
     */
    @Override
    public void setCurrentEpisode(Episode ep)
    {
        mCurrentEpisode = ep;
        if (mCurrentEpisode != null)
        {
            if (mCurrentData instanceof ChannelItem)
            {
                getProgramTitle().setText(
                        "[" + ((ChannelItem) mCurrentData).getChannelName() + "] "
                                + ep.getProgramTitle());
            }
        }
        else
        {
            setPlayerData(mCurrentData);
        }
    }

    @Override
    public void setReviewHorizontal(boolean horizontal)
    {
    }

    @Override
    public void setMediaView(View v)
    {
        // A null view is ignored. Passing the current view again only reapplies the orientation
        // layout; a new view replaces the old one.
        if (v != null)
        {
            if (mediaView != null)
            {
                if (mediaView.equals(v))
                {
                    setOrientation(mOrientation);
                    return;
                }
                this.removeView(mediaView);
            }
            mediaView = v;
            // The center, ad and button layers use rules aligned to R.id.mediaView, so any
            // replacement media view must carry this id for them to follow it.
            mediaView.setId(R.id.mediaView);
            // Touches on the media view go to the controller listener first and then to this
            // view's gesture detector, so tapping the video toggles the controls.
            mediaView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (mListener != null)
                    {
                        mListener.onTouch(v, event);
                    }
                    return onTouchEvent(event);
                }
            });
            if (isLand())
            {
                // Index 0 puts the media view beneath every overlay added in init.
                this.addView(mediaView, 0, createLandMediaViewLayout());
            }
            else
            {
                this.addView(mediaView, 0, createMediaViewLayout());
            }
            // Reapplies layout params, rebuilds the button bar and shows the controller.
            setOrientation(mOrientation);
        }
    }

    @Override
    public void setVolume(int maxVol, int currVol)
    {
        getAudioControl().setMax(maxVol);
        getAudioControl().setProgress(currVol);
    }

    @Override
    public void setCurrentPosition(int curPos, int duration)
    {
    }

    /*
     * Getter methods
     */
    @Override
    public ProgressBar getProgress()
    {
        // init assigns progress before any caller can get here, so the lookup runs only while the
        // field is null.
        if (progress == null)
        {
            progress = (CustomSeekBar) this.findViewById(R.id.progress);
        }
        return progress;
    }

    /**
     * No fast-forward, rewind, bora or caption control is exposed by this view; those getters
     * return null.
     */
    @Override
    public View getFfButton()
    {
        return null;
    }

    @Override
    public View getRwButton()
    {
        return null;
    }

    /**
     * Cached after the first lookup; findViewById searches all inflated layers, including the
     * button bar.
     */
    @Override
    public CheckableImageButton getPlayAndPause()
    {
        if (playAndPause == null)
        {
            playAndPause = (CheckableImageButton) this.findViewById(R.id.playAndPause);
        }
        return playAndPause;
    }

    @Override
    public CheckableImageButton getPlayAndPause2()
    {
        if (playAndPause2 == null)
        {
            playAndPause2 = (CheckableImageButton) this.findViewById(R.id.playAndPause2);
        }
        return playAndPause2;
    }

    @Override
    public View getStopButton()
    {
        if (stopButton == null)
        {
            stopButton = (ImageButton) this.findViewById(R.id.stopButton);
        }
        return stopButton;
    }

    @Override
    public ImageView getPlayerStatus()
    {

        if (playerStatus == null)
        {
            playerStatus = (ImageView) this.findViewById(R.id.playerStatus);
        }
        return playerStatus;
    }

    @Override
    public ImageView getPlayerIcon()
    {

        // Returns the top bar's menuButton, which init hides.
        if (playerIcon == null)
        {
            playerIcon = (ImageView) this.findViewById(R.id.menuButton);
        }
        return playerIcon;
    }

    @Override
    public CheckableImageButton getLockOrientation()
    {
        if (lockOrientation == null)
        {
            lockOrientation = (CheckableImageButton) this.findViewById(R.id.lockOrientation);
        }
        return lockOrientation;
    }

    @Override
    public TextView getProgramTitle()
    {
        if (programTitle == null)
        {
            programTitle = (TextView) this.findViewById(R.id.programTitle);
        }
        return programTitle;
    }

    @Override
    public TextView getChannelTitle()
    {
        if (channelTitle == null)
        {
            channelTitle = (TextView) this.findViewById(R.id.channelTitle);
        }
        return channelTitle;
    }

    @Override
    public Checkable getBoraButton()
    {
        return null;
    }

    @Override
    public IProgressBar getSeekBar()
    {
        // The control_pointer thumb is set once, on the first call; later calls return the cached
        // bar.
        if (seekBar == null)
        {
            CustomSeekBar csb = (CustomSeekBar) this.findViewById(R.id.seekBar);
            csb.setThumb(this.getResources().getDrawable(R.drawable.control_pointer));
            seekBar = csb;
        }
        return seekBar;
    }

    @Override
    public IProgressBar getAudioControl()
    {
        if (audioControl == null)
        {
            audioControl = (IProgressBar) this.findViewById(R.id.audioControl);
        }
        return audioControl;
    }

    @Override
    public IProgressBar getBrightnessControl()
    {
        if (brightnessControl == null)
        {
            brightnessControl = (IProgressBar) this.findViewById(R.id.brightnessControl);
        }
        return brightnessControl;
    }

    @Override
    public ImageButton getExpandOrShrink()
    {
        if (expandOrShrink == null)
        {
            expandOrShrink = (ImageButton) this.findViewById(R.id.expandOrShrink);
        }
        return expandOrShrink;
    }

    // Show or Hide UI

    @Override
    public void setOrientation(int orientation)
    {
        // Keeps the multi-window flag from the last call.
        this.setOrientationAndMultiWindow(orientation, mMultiWindow);
    }

    @Override
    public void setOrientationAndMultiWindow(int orientation, boolean isMultiWindow)
    {

        mOrientation = orientation;
        mMultiWindow = isMultiWindow;
        // Portrait without multi-window gives a wrap-content media view below the top bar and a
        // logo of size 116; landscape or multi-window fills the parent and uses 202. The button
        // bar is chosen by isLand alone, so portrait multi-window gets the full-size media layout
        // with the portrait bar.
        if (!isLand() && !isMultiWindow)
        {
            if (mediaView != null)
            {
                mediaView.setLayoutParams(createMediaViewLayout());
            }
            logoView.setLayoutParams(createLogoLayout(116));
        }
        else
        {
            if (mediaView != null)
            {
                mediaView.setLayoutParams(createLandMediaViewLayout());
            }
            logoView.setLayoutParams(createLogoLayout(202));
        }
        setSimpleButtons(isLand());
        // The top bar is forced visible after each orientation change, even if a landscape hide
        // had set it GONE.
        top.setVisibility(View.VISIBLE);
        top.setFocusable(false);

        if (mediaView != null && mediaView instanceof ImagePlayerView)
        {
            ImagePlayerView ipw = (ImagePlayerView) mediaView;
            if (mCurrentData != null && mCurrentData.getCurrentEpisode() != null)
            {
                ipw.setURLs(mCurrentData.getCurrentEpisode().getImageUrls());
            }
            ipw.setBackgroundColor(Color.BLACK);
        }
        // Also restarts the hide timer.
        showController();
    }

    private RelativeLayout.LayoutParams createTopLayout()
    {
        // Full width, with the height taken from the title_bar_height dimension.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                        R.dimen.title_bar_height));
        return params;
    }

    private RelativeLayout.LayoutParams createCenterLayout()
    {
        // Aligned to the media view's top and bottom so the layer covers its height;
        // showErrorMessage reuses these params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.mediaView);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);
        return params;
    }

    private RelativeLayout.LayoutParams createProgressLayout()
    {
        // Square of playerProgressWidth centered in this view.
        int size = getResources().getDimensionPixelSize(R.dimen.playerProgressWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        return params;
    }

    private RelativeLayout.LayoutParams createLogoLayout(int size)
    {
        // Both sides come from DisplayUtil.DPFromPixel applied to the given size, centered in the
        // parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtil
                .DPFromPixel(getContext(), size), DisplayUtil.DPFromPixel(getContext(), size));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private RelativeLayout.LayoutParams createButtonLayout()
    {
        // Spans from below the top bar to the media view's bottom; the volume overlay uses the
        // same band.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.topView);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);
        return params;
    }

    private RelativeLayout.LayoutParams createLandMediaViewLayout()
    {
        // Fills the whole view with no BELOW rule, so the top bar lies over the video.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        return params;
    }

    private RelativeLayout.LayoutParams createMediaViewLayout()
    {
        // Sits below the top bar and takes its content height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.topView);
        return params;
    }

    private void setSimpleButtons(boolean isLand)
    {
        // Removes the current bar before inflating the layout for the orientation; the catch below
        // prints any exception, so a layout lacking an expected id leaves the bar wired only up to
        // the failing step.
        if (buttons != null)
        {
            this.removeView(buttons);
        }
        try
        {
            if (isLand)
            {
                buttons = View.inflate(getContext(),
                        R.layout.media_controller_simple_buttons_land, null);
                this.addView(buttons, createButtonLayout());

                // Defaults to true while no data is set, which selects the TV tab.
                boolean isVideo = true;
                if (mCurrentData != null)
                {
                    isVideo = mCurrentData.isVideo();
                }
                initTabButtons(isVideo);
                initVolumeButtons();
                initChannelButtons();
                // rec_button is wired only when a listener was given to setOnClickListener before
                // this rebuild.
                if (mClickLister != null)
                {
                    findViewById(R.id.rec_button).setOnClickListener(mClickLister);
                    findViewById(R.id.rec_button).setContentDescription(
                            getContext().getString(R.string.simple_voice));
                }
            }
            else
            {
                buttons = View.inflate(getContext(),
                        R.layout.media_controller_simple_buttons_port, null);
                this.addView(buttons, createButtonLayout());
            }

            ImageView captionButton = (ImageView) findViewById(R.id.subtitle_btn);
            mSimpleOrientation = findViewById(R.id.orientation_btn);
            mSimpleModeChange = findViewById(R.id.general_mode_btn);
            // Same icon rule as setPlayerData; with no data the off selector is used.
            if (mCurrentData != null)
            {
                ChannelItem ci = ((ChannelItem) mCurrentData);
                if (ci.isSubtitleEnabled())
                {
                    captionButton
                            .setImageResource(isLand() ? R.drawable.btn_easynaro_land_off_selector
                                    : R.drawable.btn_easynaro_port_off_selector);
                }
                else
                {
                    captionButton
                            .setImageResource(isLand() ? R.drawable.btn_easynaro_land_on_selector
                                    : R.drawable.btn_easynaro_port_on_selector);
                }
            }
            else
            {
                captionButton
                        .setImageResource(isLand() ? R.drawable.btn_easynaro_land_off_selector
                                : R.drawable.btn_easynaro_port_off_selector);
            }
            captionButton.setOnClickListener(clickListener);
            mSimpleOrientation.setOnClickListener(clickListener);
            // 접근성에 따른 버튼 텍스트 수정
            // 세로모드 / 가로모드
            if (isLand())
            {
                mSimpleOrientation.setContentDescription(getContext().getString(
                        R.string.simple_orientation_button_text_land));
            }
            else
            {
                mSimpleOrientation.setContentDescription(getContext().getString(
                        R.string.simple_orientation_button_text_port));
            }

            // 일반/음성 일때
            if (checkSystemAccessibility())
            {
                mSimpleModeChange.setVisibility(View.GONE);
            }
            else
            {
                mSimpleModeChange.setOnClickListener(clickListener);
            }
            // The caption button is visible only for a ChannelItem that is video and has
            // subtitles; every other case leaves it INVISIBLE, which keeps its space in the bar.
            if (mCurrentData instanceof ChannelItem)
            {
                ChannelItem ci = ((ChannelItem) mCurrentData);
                if (mCurrentData.isVideo())
                {
                    if (ci.hasSubtitle())
                    {
                        captionButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        captionButton.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    captionButton.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                captionButton.setVisibility(View.INVISIBLE);
            }

            findViewById(R.id.rwButton).setVisibility(View.GONE);

            findViewById(R.id.ffButton).setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setType(int type)
    {
    }

    /**
     * The play/pause button is checked when paused. Codes 0, 1 and 20 clear mCurrentUrl and show
     * paused with the spinner and logo hidden; 2 shows playing with the spinner visible; 3 removes
     * any error text and shows playing with the spinner hidden. Other codes are only stored.
     */
    @Override
    public void setStatus(int status)
    {
        mStatus = status;

        switch (status)
        {
        case 0:
        case 20:
        case 1:
            mCurrentUrl = null;
            setPlayAndPause(true);
            getProgress().setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            break;
        case 2:
            setPlayAndPause(false);
            getProgress().setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            break;
        case 3:
            if (errorTv != null)
            {
                this.removeView(errorTv);
                errorTv = null;
            }
            setPlayAndPause(false);
            getProgress().setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * Checked is the paused state, as the player fragments read it.
     */
    private void setPlayAndPause(boolean paused)
    {
        getPlayAndPause().setChecked(paused);
    }

    @Override
    public void setLiveTimeProgress(String startTime, String endTime)
    {
    }

    @Override
    public void showErrorMessage(String msg)
    {
        // The error text is inflated once and placed over the media view; later calls only replace
        // its message, and setStatus(3) removes it.
        if (errorTv == null)
        {
            errorTv = (TextView) View.inflate(getContext(), R.layout.player_error, null);
            this.addView(errorTv, createCenterLayout());
        }
        errorTv.setText(msg);
    }

    @Override
    public void setLiveStreamInfo(LiveStream url)
    {
    }

    private boolean checkUrl()
    {
        return mCurrentUrl != null;
    }

    private boolean isLand()
    {
        // Any value other than landscape, including the initial 0, counts as portrait.
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // 내부에서 사용하는 메서드
    private void init()
    {

        // -1 is View.NO_ID; the controller gets a fixed id only if none was assigned.
        if (this.getId() == -1)
        {
            this.setId(R.id.controllerView);
        }

        // The logo starts hidden; mOrientation is still 0 here, so the 116 branch below is the one
        // taken, and setOrientation resizes it later.
        logoView = new ImageView(getContext());

        logoView.setImageResource(R.drawable.logo_loding);
        logoView.setScaleType(ScaleType.FIT_XY);

        logoView.setVisibility(View.GONE);
        if (isLand())
        {
            this.addView(logoView, createLogoLayout(202));
        }
        else
        {
            this.addView(logoView, createLogoLayout(116));
        }
        // Menu, search, multi and back controls in the top bar are hidden.
        top = View.inflate(getContext(), R.layout.media_controller_top, null);

        top.findViewById(R.id.menuButton).setVisibility(View.GONE);
        top.findViewById(R.id.searchButton).setVisibility(View.GONE);
        top.findViewById(R.id.multiButton).setVisibility(View.GONE);
        top.findViewById(R.id.multiLine).setVisibility(View.GONE);
        this.addView(top, createTopLayout());
        // createMediaViewLayout and createButtonLayout place views BELOW R.id.topView, so the bar
        // gets that id when the inflated layout gives none.
        if (top.getId() == -1)
        {
            top.setId(R.id.topView);
        }
        top.findViewById(R.id.menuBack).setVisibility(View.GONE);
        // Children added later draw above earlier ones, so the ad layer lies beneath the center
        // controls, the button bar, the volume overlay and the spinner.
        adControlView = View.inflate(getContext(), R.layout.media_controller_ad, null);
        this.addView(adControlView, createAdControlLayout());
        center = View.inflate(getContext(), R.layout.media_controller_center, null);
        this.addView(center, createCenterLayout());

        setSimpleButtons(isLand());

        mVolumeInfoLayout = createVolumeInfoLayout();
        this.addView(mVolumeInfoLayout, createButtonLayout());

        // Must be found here, before setMediaView below reaches showController.
        centerControlLayout = findViewById(R.id.centerControlLayout);

        // This spinner is what getProgress returns and what setStatus shows and hides.
        progress = new ProgressBar(getContext());
        progress.setId(R.id.progress);

        this.addView(progress, createProgressLayout());
        // INVISIBLE keeps these controls' space in their layouts while hiding them.
        getBrightnessControl().setVisibility(View.INVISIBLE);
        getAudioControl().setVisibility(View.INVISIBLE);
        getLockOrientation().setVisibility(View.INVISIBLE);

        // This goes through setOrientation. That rebuilds the buttons a second time and shows the
        // controller; the hide timer thread is started once the view is attached, in
        // onAttachedToWindow.
        setMediaView(new FixedRatioView(getContext()));

        // The gesture detector is created here, at the end of init; touches can only arrive after
        // construction, when it already exists.
        getPlayAndPause().setOnCheckedChangeListener(checkedChanged);
        gd = new GestureDetector(getContext(), gestureListener);
        gd.setOnDoubleTapListener(onDoubleTapListener);
    }

    /**
     * Selection mirrors the content type: TV when video, radio otherwise.
     */
    private void initTabButtons(boolean isVideo)
    {
        mTvTabBtn = (ImageView) findViewById(R.id.tvTap);
        mRadioTabBtn = (ImageView) findViewById(R.id.radioTap);

        mTvTabBtn.setSelected(isVideo);
        mRadioTabBtn.setSelected(!isVideo);

        if (clickListener != null)
        {
            mTvTabBtn.setOnClickListener(clickListener);
            mRadioTabBtn.setOnClickListener(clickListener);
        }
    }

    private void hideController()
    {
        // The views stay VISIBLE while their fade-outs run and become GONE only in each
        // animation's end callback.
        if (!inHiding)
        {
            // Send command to hide controller with animation.
            if (isLand())
            {
                Animation a = AnimationUtils.loadAnimation(getContext(),
                        R.anim.float_out_to_top);
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        top.setVisibility(View.GONE);

                    }
                });
                top.startAnimation(a);
            }
            else
            {
                top.setVisibility(View.VISIBLE);
            }

            Animation a = null;
            a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    buttons.setVisibility(View.GONE);
                    inHiding = false;
                }
            });
            buttons.startAnimation(a);
            a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    centerControlLayout.setVisibility(View.GONE);
                }
            });
            centerControlLayout.startAnimation(a);
        }
    }

    private void showController()
    {
        // In ad mode the center layer and, in landscape, the top bar are hidden outright; the
        // button bar and the hide timer are left alone.
        if (isVideoAd)
        {
            centerControlLayout.setVisibility(View.INVISIBLE);
            if (isLand())
            {
                this.top.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            Animation lastAnimation;
            Animation a = null;

            if (isLand())
            {

                // Cancel if it's animating.
                lastAnimation = top.getAnimation();
                // Animation.cancel() reports the end to the listener, so a running hide
                // animation's callback sets the view GONE here; the view is made VISIBLE only
                // after the cancel so the callback cannot hide it again.
                if (lastAnimation != null && lastAnimation.hasStarted())
                {
                    lastAnimation.cancel();
                }

                // Start animation showing programTitle and
                // channelTitle
                // from Top.
                top.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(getContext(), R.anim.float_in_from_top);
                top.startAnimation(a);

                // Cancel if it's animating.
                lastAnimation = buttons.getAnimation();
                if (lastAnimation != null && lastAnimation.hasStarted())
                {
                    lastAnimation.cancel();
                }

                centerControlLayout.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                centerControlLayout.startAnimation(a);

                // Start animation showing buttons.
                buttons.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                buttons.startAnimation(a);

                // Restart timer for hiding.
                if (mTimerThread == null && getWindowToken() != null)
                {
                    mTimerThread = new TimerThread(mHandler);
                    mTimerThread.start();
                }
                else if (mTimerThread != null)
                {
                    mTimerThread.reset();
                }
            }
            else
            {
                // Cancel if it's animating.
                lastAnimation = buttons.getAnimation();
                // Same cancel-then-show order as the landscape branch, applied to the button bar.
                if (lastAnimation != null && lastAnimation.hasStarted())
                {
                    lastAnimation.cancel();
                }

                if (mediaView != null)
                {
                    a = AnimationUtils.loadAnimation(getContext(), R.anim.float_in);
                }
                else
                {
                    a = AnimationUtils.loadAnimation(getContext(), R.anim.float_in);
                }

                centerControlLayout.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                centerControlLayout.startAnimation(a);

                buttons.setVisibility(View.VISIBLE);
                a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                buttons.startAnimation(a);

                // Restart timer for hiding.
                if (mTimerThread == null && getWindowToken() != null)
                {
                    mTimerThread = new TimerThread(mHandler);
                    mTimerThread.start();
                }
                else if (mTimerThread != null)
                {
                    mTimerThread.reset();
                }
            }
        }

    }

    @Override
    public void setOnControllerActionListener(OnControllerActionListener l)
    {
        mListener = l;
    }

    public void setMainActivity(MainActivity ma)
    {
        activity = ma;
    }

    /**
     * Both channel buttons get the same content description; their clicks reach the listener
     * through clickListener's default branch.
     */
    private void initChannelButtons()
    {
        mChannelUpBtn = (ImageView) findViewById(R.id.channel_up_btn);
        mChannelDownBtn = (ImageView) findViewById(R.id.channel_down_btn);

        mChannelUpBtn.setContentDescription(getContext().getString(
                R.string.simple_channel_button_description));

        mChannelDownBtn.setContentDescription(getContext().getString(
                R.string.simple_channel_button_description));

        if (clickListener != null)
        {
            mChannelUpBtn.setOnClickListener(clickListener);
            mChannelDownBtn.setOnClickListener(clickListener);
        }
    }

    private void initVolumeButtons()
    {
        // Volume clicks also go through clickListener's default branch to the listener.
        mVolumeUpBtn = (ImageView) findViewById(R.id.volume_up_btn);
        mVolumeDownBtn = (ImageView) findViewById(R.id.volume_down_btn);

        mVolumeUpBtn.setContentDescription(getContext().getString(
                R.string.simple_volume_up_button_description));

        mVolumeDownBtn.setContentDescription(getContext().getString(
                R.string.simple_volume_down_button_description));

        if (clickListener != null)
        {

            mVolumeUpBtn.setOnClickListener(clickListener);
            mVolumeDownBtn.setOnClickListener(clickListener);
        }
    }

    private RelativeLayout createVolumeInfoLayout()
    {
        // Builds the hidden volume overlay: white digits centered in a layer that init places over
        // the button band. The text size follows screen density but not the user's font-size
        // setting.
        RelativeLayout volumeLayout = new RelativeLayout(getContext());
        mVolumeInfo = new TextView(getContext());
        // The dp-converted size is passed to setTextSize in pixels.
        mVolumeInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics()));
        mVolumeInfo.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        volumeLayout.addView(mVolumeInfo, params);
        volumeLayout.setVisibility(View.INVISIBLE);
        return volumeLayout;
    }

    @Override
    public void setVolume(int volume)
    {
        // The readout is skipped during a video ad.
        if (!isVideoAd)
            showVolumeInfo(volume);
    }

    private void showVolumeInfo(int volume)
    {
        mVolumeInfo.setText(String.valueOf(volume));
        // Every call resets the 30-tick timer, so steady changes keep the number on screen until
        // about 3.1 s after the last one; this thread starts here, not on attach.
        mVolumeInfoLayout.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        mVolumeInfoLayout.setAnimation(a);
        // Restart timer for hiding.
        if (mVolumTimerThread == null)
        {
            mVolumTimerThread = new TimerThread(mVolumeHandler, 30);
            mVolumTimerThread.start();
        }
        else
        {
            mVolumTimerThread.reset();
        }
    }

    private void hideVolumeInfo()
    {
        // The overlay becomes GONE only when the fade-out ends.
        Animation a = null;
        a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        a.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mVolumeInfoLayout.setVisibility(View.GONE);
            }
        });
        mVolumeInfoLayout.startAnimation(a);

    }

    public boolean checkSystemAccessibility()
    {
        boolean result = false;
        // True only when accessibility is enabled and touch exploration is on; below API 14 it is
        // false. setSimpleButtons uses it to hide the mode-change button.
        if (Build.VERSION.SDK_INT >= 14)
        {
            // 14 미만의 경우는 AccessibilityManager가 지원되지 않음
            // Accessibility 서비스가 enabled되어있고 explore by touch가 enabled
            // 되어 있을 때 true 리턴
            AccessibilityManager am = (AccessibilityManager) getContext().getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            boolean isAccessibilityEnabled = am.isEnabled();
            boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();
            if (isAccessibilityEnabled && isExploreByTouchEnabled)
            {
                result = true;
            }
        }
        return result;
    }

    public CheckableImageButton getCaptionButton()
    {
        // The caption control here is subtitle_btn, an ImageView wired in setSimpleButtons, so no
        // checkable caption button is returned.
        return null;
    }

    // //////////////////////////////////////
    // AD Methods
    private View adControlView;
    /**
     * Ad child views are found by id on first use and cached.
     */
    private ImageView adVideoSkipMessage;
    private TextView adVideoSkipAvailSeconds;
    private ImageView adVideoSkip;
    private ImageView adOverlayBanner;
    private ImageView adOverlayClose;

    private RelativeLayout.LayoutParams createAdControlLayout()
    {
        // Spans the media view's height, the same as the center layer.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.mediaView);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);

        return params;
    }

    @Override
    public void startVideo()
    {
        // Leaves ad mode and applies status 3: playing state, spinner and logo hidden, any error
        // text removed. The controls are not shown here.
        isVideoAd = false;
        setStatus(3);
    }

    @Override
    public void startVideoAd(String clickUrl, OnClickListener clickListener,
            OnClickListener clickCallListener)
    {
        // The flag is set first so the hide message, which the main thread handles later, is not
        // followed by a showController that animates the controls back in.
        isVideoAd = true;
        // Hides the controls now rather than waiting for the timer; the handler acts only if the
        // button bar is visible.
        mHandler.sendEmptyMessage(TimerThread.TIMER_EXECUTE);
        disableOverlayAd();

        // set AdVideoCallButton
        if (adControlView == null)
        {
            adControlView = View.inflate(getContext(), R.layout.media_controller_ad, null);
        }
        // The call button is shown and wired only when a call listener is given.
        if (null != adControlView && null != clickCallListener)
        {
            View addVideoCallView = adControlView.findViewById(R.id.adVideoCall);
            if (addVideoCallView != null)
            {
                addVideoCallView.setVisibility(View.VISIBLE);
                addVideoCallView.setOnClickListener(clickCallListener);
            }
        }
        // setOnClickListener also makes the ad layer clickable, so taps on it go to the ad
        // listener.
        adControlView.setOnClickListener(clickListener);
    }

    @Override
    public void completeVideoAd()
    {
        isVideoAd = false;
        // Clearing the listener leaves the view clickable, so clickable is turned off separately
        // to stop the layer from taking taps.
        adControlView.setOnClickListener(null);
        adControlView.setClickable(false);
    }

    /**
     * Shows the skip notice and the seconds left before skipping is allowed.
     */
    @Override
    public void showPreRollAdSkipWithSeconds(int remainingSeconds)
    {
        if (adVideoSkipMessage == null)
        {
            adVideoSkipMessage = (ImageView) findViewById(R.id.adVideoSkipMessage);
        }
        if (adVideoSkipAvailSeconds == null)
        {
            adVideoSkipAvailSeconds = (TextView) findViewById(R.id.adVideoSkipAvailSeconds);
        }

        adVideoSkipMessage.setVisibility(View.VISIBLE);
        adVideoSkipAvailSeconds.setVisibility(View.VISIBLE);
        adVideoSkipAvailSeconds.setText(String.valueOf(remainingSeconds));
    }

    /**
     * Swaps the countdown for the skip button and wires its listener.
     */
    @Override
    public void enablePreRollAdSkip(OnClickListener clickListener)
    {
        if (adVideoSkipMessage == null)
        {
            adVideoSkipMessage = (ImageView) findViewById(R.id.adVideoSkipMessage);
        }
        if (adVideoSkipAvailSeconds == null)
        {
            adVideoSkipAvailSeconds = (TextView) findViewById(R.id.adVideoSkipAvailSeconds);
        }
        if (adVideoSkip == null)
        {
            adVideoSkip = (ImageView) findViewById(R.id.adVideoSkip);
        }

        adVideoSkipMessage.setVisibility(View.GONE);
        adVideoSkipAvailSeconds.setVisibility(View.GONE);
        adVideoSkip.setVisibility(View.VISIBLE);
        adVideoSkip.setOnClickListener(clickListener);
    }

    @Override
    public void disablePreRollAdSkip()
    {
        if (adVideoSkipMessage == null)
        {
            adVideoSkipMessage = (ImageView) findViewById(R.id.adVideoSkipMessage);
        }
        if (adVideoSkipAvailSeconds == null)
        {
            adVideoSkipAvailSeconds = (TextView) findViewById(R.id.adVideoSkipAvailSeconds);
        }
        if (adVideoSkip == null)
        {
            adVideoSkip = (ImageView) findViewById(R.id.adVideoSkip);
        }

        // The countdown is hidden at once; the skip button fades out only if visible, then turns
        // INVISIBLE and drops its listener when the fade ends.
        adVideoSkipMessage.setVisibility(View.GONE);
        adVideoSkipAvailSeconds.setVisibility(View.GONE);
        adVideoSkipAvailSeconds.setText(null);

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        if (adVideoSkip.getVisibility() == View.VISIBLE)
        {
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adVideoSkip.setVisibility(View.INVISIBLE);
                    adVideoSkip.setOnClickListener(null);
                }
            });
            adVideoSkip.startAnimation(a);
        }
    }

    @Override
    public void startOverlayAd(Bitmap resource, String clickUrl, OnClickListener clickListener)
    {
        if (adOverlayBanner == null)
        {
            adOverlayBanner = (ImageView) findViewById(R.id.adOverlayBanner);
        }

        // The bitmap is replaced on every call; the fade-in runs only if the banner is not yet
        // visible.
        adOverlayBanner.setImageBitmap(resource);
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        if (adOverlayBanner.getVisibility() != View.VISIBLE)
        {
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                // Visibility and the click listener are set only when the fade-in ends, so a later
                // call while the banner is visible swaps the bitmap but keeps the first listener.
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adOverlayBanner.setVisibility(View.VISIBLE);
                    adOverlayBanner.setOnClickListener(clickListener);
                }
            });
            adOverlayBanner.startAnimation(a);
        }
    }

    @Override
    public void enableOverlayAdClose(OnClickListener clickListener)
    {
        if (adOverlayClose == null)
        {
            adOverlayClose = (ImageView) findViewById(R.id.adOverlayClose);
        }
        if (adOverlayBanner == null)
        {
            adOverlayBanner = (ImageView) findViewById(R.id.adOverlayBanner);
        }

        // The close button is offered only over a visible banner that has a drawable, and its
        // listener is attached when its fade-in ends.
        if (adOverlayBanner.getVisibility() == View.VISIBLE
                && adOverlayBanner.getDrawable() != null)
        {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

            if (adOverlayClose.getVisibility() != View.VISIBLE)
            {
                a.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        adOverlayClose.setVisibility(View.VISIBLE);
                        adOverlayClose.setOnClickListener(clickListener);
                    }
                });
                adOverlayClose.startAnimation(a);
            }
        }
    }

    @Override
    public void disableOverlayAdClose()
    {
        if (adOverlayClose == null)
        {
            adOverlayClose = (ImageView) findViewById(R.id.adOverlayClose);
        }

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        // Fades the close button out only if visible, then sets it INVISIBLE and drops its
        // listener at the end.
        if (adOverlayClose.getVisibility() == View.VISIBLE)
        {
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adOverlayClose.setVisibility(View.INVISIBLE);
                    adOverlayClose.setOnClickListener(null);
                }
            });
            adOverlayClose.startAnimation(a);
        }
    }

    @Override
    public void disableOverlayAd()
    {
        // The close button is dismissed before the banner; startVideoAd calls this so a video ad
        // never runs under an overlay banner.
        disableOverlayAdClose();

        if (adOverlayBanner == null)
        {
            adOverlayBanner = (ImageView) findViewById(R.id.adOverlayBanner);
        }

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        if (adOverlayBanner.getVisibility() == View.VISIBLE)
        {
            a.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    adOverlayBanner.setVisibility(View.INVISIBLE);
                    adOverlayBanner.setOnClickListener(null);
                }
            });
            adOverlayBanner.startAnimation(a);
        }
    }

    @Override
    public void SetAdProgress()
    {
    }

}
