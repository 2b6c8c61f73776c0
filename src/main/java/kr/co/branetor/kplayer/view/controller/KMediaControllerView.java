/*
 * Holds the player's controls as layers in one RelativeLayout, with the media view always at child
 * index 0 and every other layer drawn over it. The player pushes state in through setPlayerData,
 * setCurrentEpisode, setCurrentPosition, setStatus, setOrientation and the ad methods.
 * setPlayerButtons then recomputes the visible buttons from the current item's type, the episode,
 * and the fullscreen flag. Input flows back out through one OnControllerActionListener, fed by the
 * click, checked-change, seek, volume, brightness and gesture handlers. A Handler runnable hides
 * the controls, and touches reset its timer. init builds every view before any setter can run, and
 * the setters rely on those lookups.
 */
package kr.co.branetor.kplayer.view.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.AdInfo;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.StreamItem;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.CheckableImageButton;
import kr.co.branetor.kplayer.view.CustomSeekBar;
import kr.co.branetor.kplayer.view.FixedRatioView;
import kr.co.branetor.kplayer.view.ImagePlayerView;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * 일반 모드 플레이어(MainPlayerFragment)의 미디어 컨트롤러.
 * 위에서부터 상단바(media_controller_top), 광고(media_controller_ad), 가운데 버튼(media_controller_center),
 * 하단 버튼(media_controller_buttons)을 영상 위에 겹쳐 놓고, 누른 버튼은 OnControllerActionListener로 넘긴다.
 * 버튼은 재생 중인 종류(라이브 채널, 다시보기, 핫클립)에 맞는 것만 보이고, 6초 동안 손대지 않으면 숨는다.
 */
public class KMediaControllerView extends RelativeLayout implements IMediaControllerView
{
    public static final String TAG = "KMediaControllerView";

    /**
     * 컨트롤러를 숨기기까지의 시간(ms).
     */
    static final long HIDE_DELAY = 6000;

    /**
     * Both constructors run init, so a controller built in code or from a layout gets the same
     * layers and listeners.
     */
    public KMediaControllerView(Context context)
    {
        super(context);
        init();
    }

    public KMediaControllerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    // 변수 선언
    protected OnControllerActionListener mListener;
    private GestureDetector gd;
    /**
     * Created on the thread that builds the view, so hideRunnable runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the fade-out runs. It stops a second hide from starting another animation, and
     * showController clears it.
     */
    private boolean inHiding;
    /**
     * Set from startVideoAd until startVideo or completeVideoAd. While set, it keeps the centre
     * controls hidden and makes setVolume(int) ignore updates.
     */
    private boolean isVideoAd = false;

    private View top;
    private View center;
    /**
     * Found inside the center layer. Only this inner part fades in and out, while the center layer
     * itself stays.
     */
    private View centerControlLayout;
    private View buttons;
    private View adControlView;
    /**
     * Holds the id mediaView. The other layers align to that id, so setMediaView removes the old
     * view before giving the id to the new one.
     */
    private View mediaView;
    private ImageView logoView;
    /**
     * Created on the first error message and removed when status 3 (playing) arrives.
     */
    private TextView errorTv;
    private ProgressBar progress;

    private TextView channelTitle;
    private TextView programTitle;
    private CustomSeekBar seekBar;
    private TextView curTimeText;
    private TextView durationText;
    private CheckableImageButton playAndPause;
    private CheckableImageButton playAndPause2;
    private CheckableImageButton lockOrientation;
    private CheckableImageButton boraButton;
    private CheckableImageButton subtitleButton;
    private CheckableImageButton playerLikebutton;
    private CheckableImageButton oneLine;
    private ImageButton expandOrShrink;
    private IProgressBar audioControl;
    private IProgressBar brightnessControl;
    private View landProgramInfoContainer;
    private LinearLayout multiChannelLayout;
    private WebImageView mediaAd;

    /**
     * Configuration orientation value. Together with mMultiWindow it decides isFull, which lets
     * the media view fill the whole controller.
     */
    private int mOrientation;
    private boolean mMultiWindow;
    private boolean mReviewHorizontal;
    /**
     * Set by completeLayoutShow and cleared by playStart and status 3. While it is set, fullscreen
     * shows the program info container.
     */
    private boolean mCompleteShown;
    /**
     * Its runtime type selects the button set. ChannelItem means live, HotClipItem means hot clip,
     * and anything else, including null, counts as on-demand.
     */
    private PlayerData mCurrentData;
    /**
     * Once set, it takes precedence over the item's own episode for the title, and hasQuality
     * reads it.
     */
    private Episode mCurrentEpisode;
    private AdInfo mAdInfo;

    /**
     * Five chapter marks at most. Markers past the fifth are not shown.
     */
    private static final int[] CHAPTER_IDS = { R.id.chapter_mark_1, R.id.chapter_mark_2, R.id.chapter_mark_3,
            R.id.chapter_mark_4, R.id.chapter_mark_5 };

    /**
     * Runs HIDE_DELAY after the last restartHideTimer. The visibility check skips the hide if the
     * buttons were hidden in the meantime.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run()
        {
            if (buttons.getVisibility() == View.VISIBLE)
            {
                hideController();
            }
        }
    };

    // 이벤트 리스너

    /**
     * 버튼을 누르면 그 종류에 맞는 콜백으로 넘긴다. 광고 배너는 광고주 페이지도 연다.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {
            // Without a listener every click is dropped, so the ad banner does not open its page
            // either.
            if (mListener == null)
            {
                return;
            }
            switch (v.getId())
            {
            case R.id.rwButton:
                mListener.onRWClick(v);
                break;
            case R.id.ffButton:
                mListener.onFFClick(v);
                break;
            case R.id.stopButton:
                mListener.onStopClick(v);
                break;
            case R.id.media_ad:
                mListener.onClick(v);
                // The listener is told first. Then the advertiser page opens from mAdInfo.
                openAdPage();
                break;
            // Chapter marks arrive here too. Their tag holds the ChapterMarker set by
            // setChapterMarkers.
            default:
                mListener.onClick(v);
                break;
            }
        }
    };

    CheckableImageButton.OnCheckedChangeListener checkedChanged = new CheckableImageButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CheckableImageButton buttonView, boolean isChecked)
        {
            // Without a listener, a checkable button still flips on screen but nothing else
            // happens.
            if (mListener == null)
            {
                return;
            }
            switch (buttonView.getId())
            {
            case R.id.playAndPause:
            case R.id.playAndPause2:
                // 두 버튼은 같은 상태를 보인다.
                setPlayAndPause(isChecked);
                mListener.onPlayAndPauseCheckedChanged(buttonView, isChecked);
                break;
            case R.id.lockOrientation:
                mListener.onLockOrientationCheckedChanged(buttonView, isChecked);
                break;
            case R.id.boraButton:
                mListener.onBoraButtonCheckedChanged(buttonView, isChecked);
                break;
            default:
                mListener.onCheckedChanged(buttonView, isChecked);
                break;
            }
        }
    };

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Returning true on down is what lets GestureDetector go on to report taps and double taps
        // for the gesture.
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        // Fires only after the double-tap timeout passes with no second tap, so a double tap never
        // also toggles the controls.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            if (mListener != null)
            {
                mListener.onPlayerSingleTab();
            }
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
        public boolean onDoubleTap(MotionEvent e)
        {
            if (mListener != null)
            {
                mListener.onPlayerDoubleTab();
            }
            return true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The media view's touch listener also routes here, so taps on the video toggle the
        // controls.
        return gd.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // 조작하는 동안은 숨기기를 미룬다.
        if (buttons != null && buttons.getVisibility() == View.VISIBLE)
        {
            restartHideTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drops a pending hide so the runnable does not run after the view is detached.
        mHandler.removeCallbacks(hideRunnable);
    }

    // 내부에서 사용하는 메서드
    private void init()
    {
        // An id set by a layout or by code is kept. Only a view without an id gets controllerView.
        if (this.getId() == View.NO_ID)
        {
            this.setId(R.id.controllerView);
        }

        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.logo_loding);
        logoView.setScaleType(ScaleType.FIT_CENTER);
        logoView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(logoView, logoParams);

        top = View.inflate(getContext(), R.layout.media_controller_top, null);
        // The topView id is what the media view's BELOW rule points at in portrait.
        if (top.getId() == View.NO_ID)
        {
            top.setId(R.id.topView);
        }
        this.addView(top, createTopLayout());

        adControlView = View.inflate(getContext(), R.layout.media_controller_ad, null);
        // The ad and centre layers span from the media view's top edge to its bottom edge, so they
        // cover the video only.
        this.addView(adControlView, createMediaAlignedLayout());

        center = View.inflate(getContext(), R.layout.media_controller_center, null);
        this.addView(center, createMediaAlignedLayout());
        // Looked up after center is attached, since findViewById searches only attached children.
        centerControlLayout = findViewById(R.id.centerControlLayout);

        buttons = View.inflate(getContext(), R.layout.media_controller_buttons, null);
        if (buttons.getId() == View.NO_ID)
        {
            buttons.setId(R.id.bottomView);
        }
        // The bottom buttons align to the media view's bottom edge and overlay the lower part of
        // the video.
        this.addView(buttons, createButtonLayout());

        // The spinner is added after the other layers of init, so it draws over them.
        progress = new ProgressBar(getContext());
        progress.setId(R.id.progress);
        progress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(progress, progressParams);

        // These lookups expect the three inflated layouts to contain each id. A missing id makes
        // init fail when its listener is set below.
        channelTitle = (TextView) findViewById(R.id.channelTitle);
        programTitle = (TextView) findViewById(R.id.programTitle);
        seekBar = (CustomSeekBar) findViewById(R.id.seekBar);
        curTimeText = (TextView) findViewById(R.id.curTimeText);
        durationText = (TextView) findViewById(R.id.durationText);
        playAndPause = (CheckableImageButton) findViewById(R.id.playAndPause);
        playAndPause2 = (CheckableImageButton) findViewById(R.id.playAndPause2);
        lockOrientation = (CheckableImageButton) findViewById(R.id.lockOrientation);
        boraButton = (CheckableImageButton) findViewById(R.id.boraButton);
        subtitleButton = (CheckableImageButton) findViewById(R.id.subtitleButton);
        playerLikebutton = (CheckableImageButton) findViewById(R.id.playerLikebutton);
        oneLine = (CheckableImageButton) findViewById(R.id.oneLine);
        expandOrShrink = (ImageButton) findViewById(R.id.expandOrShrink);
        audioControl = (IProgressBar) findViewById(R.id.audioControl);
        brightnessControl = (IProgressBar) findViewById(R.id.brightnessControl);
        landProgramInfoContainer = findViewById(R.id.land_program_info_container);
        multiChannelLayout = (LinearLayout) findViewById(R.id.multiChannelLayout);
        mediaAd = (WebImageView) findViewById(R.id.media_ad);

        // Plain buttons that all report through clickListener. Any id not handled in its switch
        // reaches the listener's generic onClick.
        int[] clickIds = { R.id.menuButton, R.id.searchButton, R.id.menuBack, R.id.rightMenuButton, R.id.rwButton,
                R.id.ffButton, R.id.stopButton, R.id.expandOrShrink, R.id.quality_button, R.id.shareButton,
                R.id.addButton, R.id.subtitlesButton, R.id.media_ad };
        for (int id : clickIds)
        {
            findViewById(id).setOnClickListener(clickListener);
        }
        for (int id : CHAPTER_IDS)
        {
            findViewById(id).setOnClickListener(clickListener);
        }
        // These report through checkedChanged instead. Three of them have their own callbacks, and
        // the rest use the generic onCheckedChanged.
        CheckableImageButton[] checkables = { playAndPause, playAndPause2, lockOrientation, boraButton,
                subtitleButton, playerLikebutton, oneLine };
        for (CheckableImageButton c : checkables)
        {
            c.setOnCheckedChangeListener(checkedChanged);
        }

        // 손을 뗀 위치로 한 번만 이동한다.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser)
            {
                // Only user drags change the label here. Progress set by setCurrentPosition writes
                // the label itself.
                if (fromUser)
                {
                    curTimeText.setText(formatTime(value));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar)
            {
                if (mListener != null)
                {
                    // The field seekBar is passed as the source. It is the same bar the callback
                    // received.
                    mListener.onSeekTo(seekBar, bar.getProgress());
                }
            }
        });
        audioControl.setOnProgressChangeListener(new IProgressBar.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(IProgressBar bar, int value)
            {
                if (mListener != null)
                {
                    mListener.onVolumeControl(bar, value);
                }
            }
        });
        brightnessControl.setOnProgressChangeListener(new IProgressBar.OnProgressChangeListener() {

            @Override
            public void onProgressChanged(IProgressBar bar, int value)
            {
                if (mListener != null)
                {
                    mListener.onBrightnessControl(bar, value);
                }
            }
        });

        // With no item yet, isOnDemand is true. The first layout therefore shows rewind,
        // fast-forward and an enabled seek bar, while stop, add, share, like and oneLine stay
        // hidden.
        setPlayerButtons();

        // 영상이 오기 전에는 비율만 잡는 빈 뷰를 둔다.
        setMediaView(new FixedRatioView(getContext()));

        gd = new GestureDetector(getContext(), gestureListener);
        // Registering the double-tap listener is what makes onSingleTapConfirmed and onDoubleTap
        // fire.
        gd.setOnDoubleTapListener(gestureListener);
    }

    private RelativeLayout.LayoutParams createTopLayout()
    {
        // No position rule, so the bar sits at the controller's top edge.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 영상과 같은 높이: 광고와 가운데 버튼 층.
     */
    private RelativeLayout.LayoutParams createMediaAlignedLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.mediaView);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);
        return params;
    }

    private RelativeLayout.LayoutParams createButtonLayout()
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaView);
        return params;
    }

    private RelativeLayout.LayoutParams createMediaViewLayout()
    {
        // Portrait layout: full width below the top bar, with the height left to the media view
        // itself, such as FixedRatioView's 16:9.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.topView);
        return params;
    }

    private RelativeLayout.LayoutParams createLandMediaViewLayout()
    {
        // Fullscreen layout: the media view fills the controller, and the top bar, drawn later,
        // overlays it.
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    private boolean isLand()
    {
        return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isFull()
    {
        // Multi-window counts as full even in portrait.
        return isLand() || mMultiWindow;
    }

    /**
     * 라이브 채널이 아니면 되감기·빨리 감기·이동을 쓸 수 있다. 항목을 모르는 외부 재생(KPlayer)도 그렇다.
     */
    private boolean isOnDemand()
    {
        return !(mCurrentData instanceof ChannelItem);
    }

    /**
     * 재생 중인 종류와 화면 방향에 맞는 버튼만 보이게 한다.
     */
    private void setPlayerButtons()
    {
        // A null item is neither live nor hot clip, so it falls under on-demand.
        boolean live = mCurrentData instanceof ChannelItem;
        boolean hotClip = mCurrentData instanceof HotClipItem;
        boolean onDemand = isOnDemand();

        setVisible(R.id.rwButton, onDemand);
        setVisible(R.id.ffButton, onDemand);
        setVisible(R.id.stopButton, live);
        seekBar.setEnabled(onDemand);

        boolean bora = false;
        boolean oneSubtitle = false;
        boolean manySubtitles = false;
        if (live)
        {
            ChannelItem ci = (ChannelItem) mCurrentData;
            // The bora button shows only for a live channel that is not video and has bora. Its
            // checked state is still synced when it is hidden.
            bora = ci.hasBora() && !ci.isVideo();
            boraButton.setChecked(ci.isBoraEnabled());
            // Exactly one subtitle stream shows the toggle, and two or more show the picker
            // button. A non-video channel gets neither.
            if (ci.isVideo() && ci.hasSubtitle() && ci.getSubtitleStreams() != null)
            {
                oneSubtitle = ci.getSubtitleStreams().size() == 1;
                manySubtitles = ci.getSubtitleStreams().size() > 1;
            }
            subtitleButton.setChecked(ci.isSubtitleEnabled());
            playerLikebutton.setChecked(ci.isFavorite());
        }
        else
        {
            // Every item that is not live starts unliked, including hot clips, whose like button
            // is still shown.
            playerLikebutton.setChecked(false);
        }
        setVisible(R.id.boraButton, bora);
        setVisible(R.id.subtitleButton, oneSubtitle);
        setVisible(R.id.subtitlesButton, manySubtitles);
        setVisible(R.id.playerLikebutton, live || hotClip);
        // Add is offered for every item except hot clips. Share is offered for any loaded item.
        setVisible(R.id.addButton, mCurrentData != null && !hotClip);
        setVisible(R.id.shareButton, mCurrentData != null);
        setVisible(R.id.quality_button, hasQuality());
        setVisible(R.id.oneLine, isFull() && mCurrentData != null);
        setMultiChannelButtons();
        updateLandProgramInfo();
    }

    private void setVisible(int id, boolean visible)
    {
        // A view missing from the layout is skipped, so optional ids cause no error.
        View v = findViewById(id);
        if (v != null)
        {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 핫클립은 화질 목록이, 다시보기는 에센스 목록이 있을 때만 화질을 고를 수 있다.
     */
    private boolean hasQuality()
    {
        if (mCurrentData instanceof HotClipItem)
        {
            Episode ep = mCurrentEpisode;
            return ep instanceof HotClipItemImpl.HotClipEpisode && ((HotClipItemImpl.HotClipEpisode) ep).getQuality() != null
                    && ((HotClipItemImpl.HotClipEpisode) ep).getQuality().size() > 0;
        }
        Episode ep = mCurrentEpisode;
        // A live channel never has a quality choice, since isOnDemand is false for it.
        return isOnDemand() && ep != null && ep.getEssense() != null && ep.getEssense().size() > 0;
    }

    /**
     * 다중 화면 채널이면 스트림마다 버튼을 하나씩 만든다. 고른 스트림은 선택 상태로 보인다.
     */
    private void setMultiChannelButtons()
    {
        // Buttons are rebuilt from scratch on every setPlayerButtons, so earlier buttons,
        // listeners and selection are discarded.
        multiChannelLayout.removeAllViews();
        List<? extends StreamItem.MultiStreamInfo> items = null;
        // Default selected index when the item is not a channel.
        int selected = ChannelItem.NORMAL_MULTI_INDEX;
        if (mCurrentData instanceof ChannelItem)
        {
            items = ((ChannelItem) mCurrentData).getMultiStreamItems();
            selected = ((ChannelItem) mCurrentData).getMultiStreamIndex();
        }
        if (items == null || items.size() == 0)
        {
            multiChannelLayout.setVisibility(View.GONE);
            return;
        }
        multiChannelLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < items.size(); i++)
        {
            // A final copy of the loop index, so each button reports its own stream position.
            final int index = i;
            Button b = new Button(getContext());
            String label = items.get(i).getLabel();
            // Unlabelled streams are numbered from 1, so the third stream shows "3".
            b.setText(label != null ? label : String.valueOf(i + 1));
            b.setSelected(i == selected);
            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    // The selection moves on screen at once, before the listener switches the
                    // stream.
                    for (int j = 0; j < multiChannelLayout.getChildCount(); j++)
                    {
                        multiChannelLayout.getChildAt(j).setSelected(j == index);
                    }
                    if (mListener != null)
                    {
                        mListener.onMultiChannelClick(index);
                    }
                }
            });
            multiChannelLayout.addView(b);
        }
    }

    /**
     * 가로 화면에서만 회차/클립 목록을 영상 아래쪽에 띄운다.
     */
    private void updateLandProgramInfo()
    {
        // Needs fullscreen and one of three reasons: a horizontal review, a hot clip, or a
        // finished clip.
        boolean show = isFull() && (mReviewHorizontal || mCurrentData instanceof HotClipItem || mCompleteShown);
        landProgramInfoContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setChapterMarkers(List<? extends HotClipListImpl.ChapterMarker> markers)
    {
        for (int i = 0; i < CHAPTER_IDS.length; i++)
        {
            TextView mark = (TextView) findViewById(CHAPTER_IDS[i]);
            // A null list hides all five marks. A shorter list or a null entry hides the marks
            // from that position on, and their tags are cleared so clicks carry nothing stale.
            if (markers != null && i < markers.size() && markers.get(i) != null)
            {
                HotClipListImpl.ChapterMarker chapter = markers.get(i);
                mark.setTag(chapter);
                // Falls back to the 1-based position when the marker has no index text.
                mark.setText(chapter.chapter_marker_index != null ? chapter.chapter_marker_index : String.valueOf(i + 1));
                mark.setVisibility(View.VISIBLE);
            }
            else
            {
                mark.setTag(null);
                mark.setVisibility(View.GONE);
            }
        }
    }

    private void openAdPage()
    {
        if (mAdInfo != null && mAdInfo.getAdUrl() != null && mAdInfo.getAdUrl().length() > 0)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdInfo.getAdUrl()));
                // A non-Activity context has no task to start into, so NEW_TASK is needed there.
                if (!(getContext() instanceof android.app.Activity))
                {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
            }
            catch (Exception e)
            {
                // An address that cannot be opened is logged instead of ending the app.
                BaseLog.e(e);
            }
        }
    }

    /**
     * 광고 시작·끝 시각(초)이 숫자면 그 사이에서만 배너를 보이고, 아니면 재생 내내 보인다.
     */
    private void updateAdVisibility(int positionMs)
    {
        // Only setAdInfo sets mediaAd's tag, and only for a usable ad, so a null tag means no
        // banner.
        if (mAdInfo == null || mediaAd.getTag() == null)
        {
            mediaAd.setVisibility(View.GONE);
            return;
        }
        boolean show = true;
        try
        {
            float start = Float.parseFloat(mAdInfo.getAdStime());
            float end = Float.parseFloat(mAdInfo.getAdEtime());
            float sec = positionMs / 1000f;
            // With start 10 and end 30, the banner shows from 10 s to 30 s. When end is not after
            // start, as with 10 and 0, the banner shows from 10 s to the end of playback.
            show = sec >= start && (end <= start || sec <= end);
        }
        catch (Exception e)
        {
            // 시각이 없거나 숫자가 아니면 계속 보인다.
        }
        mediaAd.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 밀리초를 "m:ss"(한 시간이 넘으면 "h:mm:ss")로.
     */
    static String formatTime(int ms)
    {
        // Negative times show as 0:00. 3,725,000 ms gives 1:02:05, and 65,000 ms gives 1:05.
        int sec = Math.max(ms, 0) / 1000;
        int h = sec / 3600;
        int m = (sec % 3600) / 60;
        int s = sec % 60;
        if (h > 0)
        {
            return String.format("%d:%02d:%02d", h, m, s);
        }
        return String.format("%d:%02d", m, s);
    }

    /**
     * "HHmm"(뒤는 무시)를 자정부터의 분으로. 읽을 수 없으면 -1.
     */
    static int toMinutes(String hhmm)
    {
        if (hhmm == null || hhmm.length() < 4)
        {
            return -1;
        }
        try
        {
            int h = Integer.parseInt(hhmm.substring(0, 2));
            int m = Integer.parseInt(hhmm.substring(2, 4));
            // "2330" gives 23*60 + 30 = 1410, and "2330xx" gives the same.
            return h * 60 + m;
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    private static String minutesText(int minutes)
    {
        // Hours wrap past midnight, so 1530 minutes, the next day's 01:30, prints as 01:30.
        return String.format("%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    protected void setPlayAndPause(boolean paused)
    {
        // Both play buttons always carry the same flag, where true means paused.
        playAndPause.setChecked(paused);
        playAndPause2.setChecked(paused);
    }

    private void hideController()
    {
        // Already fading or already hidden, so there is nothing to do.
        if (inHiding || buttons.getVisibility() != View.VISIBLE)
        {
            return;
        }
        inHiding = true;
        // Cancels a pending timed hide so it cannot fire after this one.
        mHandler.removeCallbacks(hideRunnable);
        // In portrait the top bar sits above the video and stays visible. Only fullscreen fades
        // it.
        if (isFull())
        {
            fadeOut(top, null);
        }
        fadeOut(centerControlLayout, null);
        // inHiding is cleared only when the buttons' fade ends, so taps or the timer during the
        // fade cannot start another hide.
        fadeOut(buttons, new Runnable() {

            @Override
            public void run()
            {
                inHiding = false;
            }
        });
    }

    private void fadeOut(final View v, final Runnable end)
    {
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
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
                // The fade animation changes only drawing. Setting GONE at its end is what
                // actually removes the view from sight and touch.
                v.setVisibility(View.GONE);
                if (end != null)
                {
                    end.run();
                }
            }
        });
        v.startAnimation(a);
    }

    /**
     * 광고 중에는 가운데 버튼을 숨긴 채로 둔다.
     */
    private void showController()
    {
        inHiding = false;
        top.setVisibility(View.VISIBLE);
        // Top bar and buttons return even during a video ad. In that case only the centre controls
        // stay hidden, and no hide timer is started.
        buttons.setVisibility(View.VISIBLE);
        if (isVideoAd)
        {
            // INVISIBLE keeps the layout's space, so nothing shifts when the controls return.
            centerControlLayout.setVisibility(View.INVISIBLE);
            return;
        }
        centerControlLayout.setVisibility(View.VISIBLE);
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttons.startAnimation(a);
        centerControlLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
        restartHideTimer();
    }

    private void restartHideTimer()
    {
        mHandler.removeCallbacks(hideRunnable);
        // Removing first keeps one pending hide. Each call moves the hide to HIDE_DELAY from now.
        mHandler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    // 외부에서 사용하는 메서드

    /**
     * 일시 정지 해제를 누른 직후: 재생 상태로 보이고, 끝난 화면을 닫는다.
     */
    public void playStart()
    {
        setPlayAndPause(false);
        mCompleteShown = false;
        updateLandProgramInfo();
        // The spinner stays until setStatus reports stopped or playing.
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * 재생이 끝났을 때: 다시 누르면 처음부터 재생하도록 재생 버튼을 보인다.
     */
    public void setReplayButton()
    {
        setPlayAndPause(true);
        progress.setVisibility(View.GONE);
        // Shows the controls so the replay state is visible without a tap.
        showController();
    }

    /**
     * 가로 화면의 핫클립이 끝났을 때: 다시 재생 버튼과 함께 관련 클립 목록을 띄운다.
     */
    public void completeLayoutShow()
    {
        mCompleteShown = true;
        setReplayButton();
        // The flag is set before this call, so the program info list appears in fullscreen.
        updateLandProgramInfo();
    }

    /**
     * 핫클립 상세: 챕터 표시와 화질 버튼.
     */
    public void setPlayerDataDetail(HotClipItemImpl item)
    {
        if (item == null)
        {
            return;
        }
        setChapterMarkers(item.getChapter_markers());
        // Quality is re-checked against the current episode alone. Other buttons are left as they
        // are.
        setVisible(R.id.quality_button, hasQuality());
    }

    /**
     * 핫클립 광고: 사용("Y")으로 되어 있고 이미지가 있을 때만 배너를 띄운다.
     */
    public void setAdInfo(AdInfo adInfo)
    {
        mAdInfo = adInfo;
        // "Y" is matched ignoring case. An ad without an image gets no banner, even though mAdInfo
        // keeps it for click handling.
        if (adInfo != null && "Y".equalsIgnoreCase(adInfo.getUseYn()) && adInfo.getAdImage() != null
                && adInfo.getAdImage().length() > 0)
        {
            mediaAd.setURL(adInfo.getAdImage());
            mediaAd.setContentDescription(adInfo.getAdTitle());
            // The tag marks a usable banner for updateAdVisibility, and the ad's title becomes its
            // accessibility text.
            mediaAd.setTag(adInfo);
        }
        else
        {
            mediaAd.setTag(null);
        }
        // Position 0 applies the start time at once. An ad starting at 5 s stays hidden until
        // setCurrentPosition passes 5000 ms.
        updateAdVisibility(0);
    }

    @Override
    public void setOnControllerActionListener(OnControllerActionListener l)
    {
        mListener = l;
    }

    @Override
    public void setPlayerData(PlayerData data)
    {
        // 다른 항목으로 바뀌면 앞 핫클립의 챕터와 광고를 지운다.
        if (data != mCurrentData)
        {
            setChapterMarkers(null);
            setAdInfo(null);
        }
        mCurrentData = data;
        // A null item clears chapters and the ad, but leaves titles and buttons as they were.
        if (data == null)
        {
            return;
        }
        if (mediaView instanceof ImagePlayerView)
        {
            ImagePlayerView ipw = (ImagePlayerView) mediaView;
            if (data.getCurrentEpisode() != null)
            {
                // For image playback, the episode's images replace whatever the image view showed
                // before.
                ipw.setURLs(data.getCurrentEpisode().getImageUrls());
            }
            ipw.setBackgroundColor(Color.BLACK);
        }
        channelTitle.setText(data.getTitle());
        // setCurrentEpisode로 받은 회차가 data의 회차보다 먼저다.
        Episode ep = mCurrentEpisode != null ? mCurrentEpisode : data.getCurrentEpisode();
        if (ep == null)
        {
            // A channel without program info gets an empty live bar, since "0000" twice makes
            // start equal to end.
            programTitle.setText(R.string.no_program_info);
            if (data instanceof ChannelItem)
            {
                setLiveTimeProgress("0000", "0000");
            }
        }
        else if (data instanceof ChannelItem)
        {
            // Live items show "[channel name] program title". Other items show the episode title.
            programTitle.setText("[" + ((ChannelItem) data).getChannelName() + "] " + ep.getProgramTitle());
        }
        else
        {
            programTitle.setText(ep.getEpisodeTitle());
        }
        // Recomputed on every item or episode change, since the buttons depend on both.
        setPlayerButtons();
        // 흐르는 글자(marquee)는 선택 상태일 때만 움직인다.
        post(new Runnable() {

            @Override
            public void run()
            {
                programTitle.setSelected(true);
            }
        });
    }

    @Override
    public void setCurrentEpisode(Episode ep)
    {
        // Re-runs setPlayerData with the same item. Chapters and ad are therefore kept, while
        // titles and buttons follow the new episode.
        mCurrentEpisode = ep;
        if (mCurrentData != null)
        {
            setPlayerData(mCurrentData);
        }
    }

    @Override
    public void setReviewHorizontal(boolean horizontal)
    {
        mReviewHorizontal = horizontal;
        updateLandProgramInfo();
    }

    @Override
    public void setMediaView(View v)
    {
        if (v == null)
        {
            return;
        }
        if (mediaView != null)
        {
            if (mediaView.equals(v))
            {
                // The same view again only re-applies the layout for the current orientation.
                setOrientation(mOrientation);
                return;
            }
            this.removeView(mediaView);
        }
        // A view still attached to another parent is detached first, since a view can have only
        // one parent.
        if (v.getParent() instanceof ViewGroup)
        {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        mediaView = v;
        // This id carries the alignment rules of every layer laid over the video.
        mediaView.setId(R.id.mediaView);
        mediaView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if (mListener != null)
                {
                    mListener.onTouch(view, event);
                }
                // The listener sees each raw touch first. The gesture detector then decides taps,
                // and its result tells the media view whether the touch was consumed.
                return onTouchEvent(event);
            }
        });
        // 0번에 두어 다른 층이 모두 영상 위에 그려지게 한다.
        this.addView(mediaView, 0, isFull() ? createLandMediaViewLayout() : createMediaViewLayout());
        // Also re-runs setPlayerButtons and shows the controls.
        setOrientation(mOrientation);
    }

    @Override
    public void setVolume(int maxVol, int currVol)
    {
        audioControl.setMax(maxVol);
        audioControl.setProgress(currVol);
    }

    @Override
    public void setVolume(int volume)
    {
        // During a video ad the bar ignores volume updates.
        if (!isVideoAd)
        {
            audioControl.setProgress(volume);
        }
    }

    @Override
    public void setCurrentPosition(int curPos, int duration)
    {
        // A zero or negative duration keeps the previous maximum, so an unknown length does not
        // reset the bar's scale.
        if (duration > 0)
        {
            seekBar.setMax(duration);
        }
        seekBar.setProgress(curPos);
        curTimeText.setText(formatTime(curPos));
        durationText.setText(formatTime(duration));
        // Every position tick re-decides whether the ad banner shows.
        updateAdVisibility(curPos);
    }

    /**
     * 라이브는 방송 시작부터 지금까지를 진행바로 보인다. 자정을 넘는 방송은 끝 시각에 하루를 더한다.
     */
    @Override
    public void setLiveTimeProgress(String startTime, String endTime)
    {
        int start = toMinutes(startTime);
        int end = toMinutes(endTime);
        // Unreadable times or a zero-length slot give an empty bar with max 1 and no time labels.
        if (start < 0 || end < 0 || start == end)
        {
            seekBar.setMax(1);
            seekBar.setProgress(0);
            curTimeText.setText("");
            durationText.setText("");
            return;
        }
        // Crossing midnight: 2300 to 0100 becomes 1380 to 1500, a 120-minute bar.
        if (end < start)
        {
            end += 24 * 60;
        }
        Calendar now = Calendar.getInstance();
        int cur = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // A time before the start means after midnight. At 00:30, cur 30 becomes 1470, which is 90
        // of 120 on the bar above.
        if (cur < start)
        {
            cur += 24 * 60;
        }
        seekBar.setMax(end - start);
        // Clamped so the bar stays full once the slot's end has passed.
        seekBar.setProgress(Math.min(Math.max(cur - start, 0), end - start));
        curTimeText.setText(minutesText(start));
        durationText.setText(minutesText(end));
    }

    @Override
    public void setLiveStreamInfo(LiveStream ls)
    {
    }

    @Override
    public void setType(int type)
    {
    }

    /**
     * 0·1·20은 멈춤, 2는 준비 중(돌아가는 표시), 3은 재생 중.
     */
    @Override
    public void setStatus(int status)
    {
        switch (status)
        {
        case 0:
        case 20:
        case 1:
            setPlayAndPause(true);
            progress.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            break;
        case 2:
            setPlayAndPause(false);
            progress.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.GONE);
            break;
        case 3:
            // Playing removes any shown error and the finished-clip list, then shows pause.
            if (errorTv != null)
            {
                this.removeView(errorTv);
                errorTv = null;
            }
            mCompleteShown = false;
            updateLandProgramInfo();
            setPlayAndPause(false);
            progress.setVisibility(View.GONE);
            logoView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public void showErrorMessage(String msg)
    {
        if (errorTv == null)
        {
            // Created once and placed over the video area. Later errors only change its text.
            errorTv = (TextView) View.inflate(getContext(), R.layout.player_error, null);
            this.addView(errorTv, createMediaAlignedLayout());
        }
        errorTv.setText(msg);
        progress.setVisibility(View.GONE);
    }

    @Override
    public void setOrientation(int orientation)
    {
        setOrientationAndMultiWindow(orientation, mMultiWindow);
    }

    @Override
    public void setOrientationAndMultiWindow(int orientation, boolean isMultiWindow)
    {
        mOrientation = orientation;
        mMultiWindow = isMultiWindow;
        if (mediaView != null)
        {
            // New layout params move the media view between its place under the bar and full size.
            mediaView.setLayoutParams(isFull() ? createLandMediaViewLayout() : createMediaViewLayout());
        }
        // expandOrShrink's selected state mirrors fullscreen.
        expandOrShrink.setSelected(isFull());
        setPlayerButtons();
        // Every orientation change shows the controls and restarts the hide timer, unless a video
        // ad is running.
        showController();
    }

    // Getter methods

    @Override
    public TextView getProgramTitle()
    {
        return programTitle;
    }

    @Override
    public TextView getChannelTitle()
    {
        return channelTitle;
    }

    @Override
    public IProgressBar getSeekBar()
    {
        return seekBar;
    }

    @Override
    public CheckableImageButton getPlayAndPause()
    {
        return playAndPause;
    }

    @Override
    public CheckableImageButton getPlayAndPause2()
    {
        return playAndPause2;
    }

    @Override
    public CheckableImageButton getLockOrientation()
    {
        return lockOrientation;
    }

    @Override
    public CheckableImageButton getBoraButton()
    {
        return boraButton;
    }

    @Override
    public View getRwButton()
    {
        // These buttons are looked up on each call, since no field holds them.
        return findViewById(R.id.rwButton);
    }

    @Override
    public View getFfButton()
    {
        return findViewById(R.id.ffButton);
    }

    @Override
    public View getStopButton()
    {
        return findViewById(R.id.stopButton);
    }

    @Override
    public ImageButton getExpandOrShrink()
    {
        return expandOrShrink;
    }

    @Override
    public ImageView getPlayerStatus()
    {
        return (ImageView) findViewById(R.id.playerStatus);
    }

    @Override
    public ImageView getPlayerIcon()
    {
        return (ImageView) findViewById(R.id.menuButton);
    }

    @Override
    public ProgressBar getProgress()
    {
        return progress;
    }

    @Override
    public IProgressBar getAudioControl()
    {
        return audioControl;
    }

    @Override
    public IProgressBar getBrightnessControl()
    {
        return brightnessControl;
    }

    // AD Methods

    @Override
    public void startVideo()
    {
        isVideoAd = false;
        // Status 3 clears errors and the finished list and shows pause, as when playback starts.
        setStatus(3);
        showController();
    }

    /**
     * 선행 광고 동안에는 컨트롤러를 숨기고 광고 층이 누름을 받는다.
     */
    @Override
    public void startVideoAd(String clickUrl, OnClickListener clickListener, OnClickListener clickCallListener)
    {
        isVideoAd = true;
        // hideController fades only visible buttons. isVideoAd then keeps showController from
        // bringing the centre controls back.
        hideController();
        // Any earlier overlay banner and its close button are removed before the pre-roll.
        disableOverlayAd();
        View call = adControlView.findViewById(R.id.adVideoCall);
        if (clickCallListener != null)
        {
            call.setVisibility(View.VISIBLE);
            call.setOnClickListener(clickCallListener);
        }
        else
        {
            call.setVisibility(View.GONE);
        }
        // The whole ad layer takes taps while the ad plays.
        adControlView.setOnClickListener(clickListener);
    }

    @Override
    public void completeVideoAd()
    {
        isVideoAd = false;
        adControlView.setOnClickListener(null);
        // setOnClickListener(null) leaves a view clickable, so clickable is cleared too. Taps can
        // then reach the media view below again.
        adControlView.setClickable(false);
        adControlView.findViewById(R.id.adVideoCall).setVisibility(View.GONE);
        disablePreRollAdSkip();
    }

    /**
     * 광고를 받기 시작했을 때: 준비 중 표시.
     */
    @Override
    public void SetAdProgress()
    {
        progress.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.GONE);
    }

    @Override
    public void showPreRollAdSkipWithSeconds(int remainingSeconds)
    {
        // The message and count stay until enablePreRollAdSkip swaps them for the skip button.
        findViewById(R.id.adVideoSkipMessage).setVisibility(View.VISIBLE);
        TextView seconds = (TextView) findViewById(R.id.adVideoSkipAvailSeconds);
        seconds.setVisibility(View.VISIBLE);
        seconds.setText(String.valueOf(remainingSeconds));
    }

    @Override
    public void enablePreRollAdSkip(OnClickListener clickListener)
    {
        findViewById(R.id.adVideoSkipMessage).setVisibility(View.GONE);
        findViewById(R.id.adVideoSkipAvailSeconds).setVisibility(View.GONE);
        View skip = findViewById(R.id.adVideoSkip);
        skip.setVisibility(View.VISIBLE);
        skip.setOnClickListener(clickListener);
    }

    @Override
    public void disablePreRollAdSkip()
    {
        findViewById(R.id.adVideoSkipMessage).setVisibility(View.GONE);
        TextView seconds = (TextView) findViewById(R.id.adVideoSkipAvailSeconds);
        seconds.setVisibility(View.GONE);
        // Returns every skip part to its hidden, empty state for the next ad.
        seconds.setText(null);
        View skip = findViewById(R.id.adVideoSkip);
        skip.setVisibility(View.GONE);
        skip.setOnClickListener(null);
    }

    @Override
    public void startOverlayAd(Bitmap image, String clickUrl, OnClickListener clickListener)
    {
        ImageView banner = (ImageView) findViewById(R.id.adOverlayBanner);
        banner.setImageBitmap(image);
        banner.setVisibility(View.VISIBLE);
        // The banner itself takes the click. The close button is added separately by
        // enableOverlayAdClose.
        banner.setOnClickListener(clickListener);
    }

    @Override
    public void enableOverlayAdClose(OnClickListener clickListener)
    {
        ImageView banner = (ImageView) findViewById(R.id.adOverlayBanner);
        // 배너가 떠 있을 때만 닫기 버튼을 보인다.
        if (banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null)
        {
            View close = findViewById(R.id.adOverlayClose);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(clickListener);
        }
    }

    @Override
    public void disableOverlayAdClose()
    {
        View close = findViewById(R.id.adOverlayClose);
        close.setVisibility(View.GONE);
        close.setOnClickListener(null);
    }

    @Override
    public void disableOverlayAd()
    {
        // The close button goes first, so none is left over an empty spot.
        disableOverlayAdClose();
        ImageView banner = (ImageView) findViewById(R.id.adOverlayBanner);
        banner.setVisibility(View.GONE);
        banner.setOnClickListener(null);
    }
}
