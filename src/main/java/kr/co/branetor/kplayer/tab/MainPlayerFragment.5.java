package kr.co.branetor.kplayer.tab;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.Person;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipConst;
import kr.co.branetor.kplayer.service.PlayerService;
import kr.co.branetor.kplayer.service.PlayerUpdateListener;
import kr.co.branetor.kplayer.view.HorizontalPagingScrollView;
import kr.co.branetor.kplayer.view.WebImageView;
import kr.co.branetor.kplayer.view.controller.IMediaControllerView;
import kr.co.branetor.sns.SNSManager;
import kr.co.branetor.util.Utils;

public class MainPlayerFragment extends MainFragment implements PlayerUpdateListener,
	IMediaControllerView.OnControllerActionListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
	MyKAddDialogFragment.OnAddListener, SNSSelectDialogFragment.OnSNSListener, SNSManager.OnSNSCallback,
	HotClipConst, AdapterView.OnItemClickListener, HorizontalPagingScrollView.OnItemClickListener{

    /**
     * Last built program info view. setEpisode replaces it each time the episode changes.
     */
    private View mProgramInfoView;

    /**
     * Only read by isHotclipButtonVisibility, so the hot clip button stays hidden while this is
     * false.
     */
    private boolean isEpisodeClip = false;

	PlayerData mCurrentData;
	
	/**
	 * 채널 코드로 채널명을 알기 위해 필요한 데이터
	 */
	Channels mChannels;
	
	/**
	 * 현재 에피소드 정보
	 */
	Episode mCurrentEpisode;

	/**
	 * 핫 클립 프로그램 정보뷰 레이아웃
	 */
	LinearLayout hotClipInfoLayout;

	IMediaControllerView mControllerView;

	PlayerService.PlayerBinder mPlayer;

	OneLineCommentFragment oneLineFrag;

	/**
	 * 横の1行コメント
	 */
	OneLineCommentFragment oneLineInLand;	
	
    
    private String getLastTitleText(PlayerData item, boolean hasHotClip){
	
	// Non-video items get main_str8. Video items get a section header chosen by group code, and
	// the top-VOD header when a hot clip is present.
	String lastText = getString(R.string.main_str13);
	
		if(item.isVideo()){
		    Episode e = item.getCurrentEpisode();
		    if(e != null && e.getGroupCode() != null){
			if(e.getGroupCode().equals("I0000-0561")){
			    lastText = getString(R.string.program_info_header_live_web_section);
			}else if(e.getGroupCode().equals("I0000-0961")){			    
			    lastText = getString(R.string.program_info_header_live_yettie_section);
			}else{
			    if(hasHotClip){
				lastText = getString(R.string.program_info_header_live_top_vod);
			    }else{
				lastText = getString(R.string.program_info_header_live_tv_section);
			    }
			}
		    } else {
		    	// A video with no episode or no group code falls back to the TV section header.
		    	lastText = getString(R.string.program_info_header_live_tv_section);
		    }
		}else{
		    lastText = getString(R.string.main_str8);
		}
		return lastText;
		
	}

    /**
     * 프로그램 정보를 생성하여 리턴
     */
    private View getProgramInfoView(View v, final ViewGroup container, LayoutInflater inflater, PlayerData currentData){
	
	    View fragment_view = (View) inflater.inflate(R.layout.program_base_info, container, false);

	    final View programmingLayout = (View) fragment_view.findViewById(R.id.programmingLayout);
	    View peopleLayout = (View) fragment_view.findViewById(R.id.peopleLayout);
	    final View storyLayout = (View) fragment_view.findViewById(R.id.storyLayout);
	    View infoLayout = (View) fragment_view.findViewById(R.id.infoLayout);

	    /** 핫클립 **/
	    View programStatusLayout = (View) fragment_view.findViewById(R.id.program_status_layout);
	    View shortStroyLayout = (View) fragment_view.findViewById(R.id.short_story_layout);	    
	    TextView episode_name = (TextView) fragment_view.findViewById(R.id.episode_name);
	    ImageView homepage_url = (ImageView) fragment_view.findViewById(R.id.homepage_url);
	    final ImageView hotclip_homepage = (ImageView) fragment_view.findViewById(R.id.hotclip_homepage_url);
	    TextView programming = (TextView) fragment_view.findViewById(R.id.programming);
	    TextView people = (TextView) fragment_view.findViewById(R.id.people);
	    final TextView story = (TextView) fragment_view.findViewById(R.id.story);
	    TextView programStatus = (TextView) fragment_view.findViewById(R.id.program_status);	   
	    TextView shortStroy = (TextView) fragment_view.findViewById(R.id.short_story);
	    final WebImageView channel_logo = (WebImageView)fragment_view.findViewById(R.id.channel_logo);
	    final CheckBox moreButton = (CheckBox)fragment_view.findViewById(R.id.more_btn);
	    final CheckBox hotclipMoreButton = (CheckBox)fragment_view.findViewById(R.id.hotclip_more_btn);

	    ImageView join_url = (ImageView) fragment_view.findViewById(R.id.join_url);
	   
	    //왠만하면 보이게
	    
	    homepage_url.setVisibility(View.VISIBLE);


	    if(null != currentData){

		// A homepage on the current episode wins over the link carried by the played item. Only
		// then is the per-type link chosen below.
		if(mCurrentEpisode != null && mCurrentEpisode.getHomePageUrl() != null && mCurrentEpisode.getHomePageUrl().length() > 0){
		    // 프로그램 홈페이지 링크 표시

		    if(currentData instanceof ChannelItem) {
			// 라이브
			channel_logo.setVisibility(View.VISIBLE);
			channel_logo.setURL(((ChannelItem)currentData).getChannelImageUrl(3));
		    } else if(currentData instanceof Episode) {
			/* 주문형 채널
			 * */
			channel_logo.setVisibility(View.VISIBLE);
			ChannelItem ci = mChannels.getChannelByCode(((Episode)currentData).getChannelCode());
			if(ci != null)
			    channel_logo.setURL(ci.getChannelImageUrl(3));
			
		    }

		    final String homepageUrl = mCurrentEpisode.getHomePageUrl();
		    
		    homepage_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Any failure to launch, such as no app handling the link, is ignored, so a tap
			    // never crashes the player.
			    try {
				Intent intent;
				if(homepageUrl != null && !"".equals(homepageUrl)){
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));				    
				}else{
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://broadcaster.example/"));
				}
				
				startActivity(intent);
			    } catch(Exception e) {
			    }
			}
		    });

		}else{

		    if(currentData instanceof ChannelItem) {
			// 라이브
			channel_logo.setVisibility(View.VISIBLE);
			channel_logo.setURL(((ChannelItem)currentData).getChannelImageUrl(3));
			
			ChannelItem ci = ((ChannelItem)currentData);


			if(ci.getHomepageUrl() != null && !ci.getHomepageUrl().isEmpty()){
			    // 프로그램 홈페이지 링크 표시

			     final String homepageUrl = ci.getHomepageUrl() != null && !ci.getHomepageUrl().isEmpty() 
				    ? ci.getHomepageUrl() 
					    : ci.getId().contains("N9") ? "http://www.cable-channel.example" : "http://www.broadcaster.example";
			    
			    homepage_url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					startActivity(intent);
				    } catch(Exception e) {
				    }
				}
			    });
			}

			// For this channel id the homepage icon is replaced by the join icon. The join icon
			// opens the channel's homepage link, or the default page when that link is empty.
			if(ci.getId().equals("kn017")){
			    homepage_url.setVisibility(View.GONE);
			    join_url.setVisibility(View.VISIBLE);


			    final String url = ci.getHomepageUrl();
			    join_url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    try {
					Intent intent;
					if(url != null && !"".equals(url)){
					    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}else{
					    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://broadcaster.example/"));
					}
					startActivity(intent);			    
				    } catch(Exception e) {
				    }
				}
			    });
			}else{
			    join_url.setVisibility(View.GONE);
			}
		    } else if(currentData  instanceof Episode) {
			/* 주문형 채널
			 * */
			
			
			final Episode ei = ((Episode)currentData);
			final String homepageUrl = ei != null && ei.getHomePageUrl() != null && !ei.getHomePageUrl().isEmpty()
				? ei.getHomePageUrl()
					: "http://www.broadcaster.example";
					
				 homepage_url.setOnClickListener(new View.OnClickListener() {
				     @Override
				     public void onClick(View v) {
					 try {
					     Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					     startActivity(intent);
					 } catch(Exception e) {
					 }
				     }
				 });
			
			channel_logo.setVisibility(View.VISIBLE);
			ChannelItem ci = mChannels.getChannelByCode(((Episode)currentData).getChannelCode());
			if(ci != null)
			    channel_logo.setURL(ci.getChannelImageUrl(3));
		    } else if(currentData  instanceof ZzimItem) {
			channel_logo.setVisibility(View.GONE);
		    } else {
			//default
			homepage_url.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				try {
				    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.broadcaster.example"));
				    startActivity(intent);
				} catch(Exception e) {
				}
			    }
			});
		    }
		}

		// With null data only the episode block below runs, so the info layout keeps its inflated
		// visibility.
		Episode e = currentData.getCurrentEpisode();

		if(e != null){
		    if (currentData instanceof Segment) {
			episode_name.setText(KTextUtils.makeSegmentTitle(getActivity(),(Segment)currentData));	    
		    } else if (e.getEpisodeSequenceNumber() != null && e.getEpisodeSequenceNumber().length() > 0) {
			// 에피소드 회차정보가 없으면 회차 붙이지 않는다.
			if(currentData instanceof HotClipItem || e.getGroupCode().equals("I0000-0961")){
			    episode_name.setText(e.getEpisodeTitle());
			}else{
			    episode_name.setText(e.getEpisodeTitle() + " " + e.getEpisodeSequenceNumber() + "회");
			}
		    }else {
			episode_name.setText(e.getEpisodeTitle());
		    }


		    // The programming row is hidden only when both the channel name and the date are
		    // missing.
		    if(e.getChannelName() == null && e.getProgrammingDate() == null){
			    programmingLayout.setVisibility(View.GONE);
		    }else {
			if(currentData instanceof HotClipItem){
			    programmingLayout.setVisibility(View.GONE);
			    storyLayout.setVisibility(View.GONE);
			    programStatusLayout.setVisibility(View.VISIBLE);
			    shortStroyLayout.setVisibility(View.VISIBLE);
			    homepage_url.setVisibility(View.VISIBLE);

			    HotClipItem hi = ((HotClipItem)currentData);
			    episode_name.setText(hi.getProgram_title());
			    episode_name.setVisibility(View.VISIBLE);
			    
			    ChannelItem ci = mChannels.getChannelByCode(hi.getCp_channel_code());
				if(ci != null)
				    channel_logo.setURL(ci.getChannelImageUrl(3));
			    
			    // When the episode carries a like count, the hot clip story comes from the
			    // episode. Otherwise it comes from the clip's own short story. The play-count line
			    // is the same in both cases.
			    if(mCurrentEpisode != null && mCurrentEpisode.getLike_count() != null){
				String hotclip_text =  getString(R.string.main_info_hotclip_programming, Utils.getMakeNumberComma(hi.getPlay_count()));
				String date = Utils.getDayCalc(getActivity(), hi.getRegistration_date_time());
				if(date != null && !"".equals(date)){
				    hotclip_text += " / " + date; 
				}
				programStatus.setText(hotclip_text);
				shortStroy.setText(mCurrentEpisode.getStory());
				setMoreButton(shortStroy, hotclipMoreButton);
				
			    }else{
				String hotclip_text =  getString(R.string.main_info_hotclip_programming, Utils.getMakeNumberComma(hi.getPlay_count()));
				String date = Utils.getDayCalc(getActivity(), hi.getRegistration_date_time());
				if(date != null && !"".equals(date)){
				    hotclip_text += " / " + date;
				}
				programStatus.setText(hotclip_text);
				shortStroy.setText(hi.getShortclip_story());
				setMoreButton(shortStroy, hotclipMoreButton);
			    }
			    hotclip_homepage.setVisibility(View.VISIBLE);
			    final String homepageUrl = hi != null && hi.getProgram_url_homepage() != null && !hi.getProgram_url_homepage().isEmpty() 
				    ? hi.getProgram_url_homepage()
					    : "http://www.broadcaster.example";
					    
				hotclip_homepage.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
					try {
					    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepageUrl));
					    startActivity(intent);
					} catch(Exception e) {
					}
				    }
				});
				
			}else{
			    programming.setText(getString(R.string.main_info_program_programming, e.getChannelName(), KTextUtils.dateFormat(e.getProgrammingDate(), e.getServiceStartTime())));
			    programmingLayout.setVisibility(View.VISIBLE);
			}
		    }
		    infoLayout.setVisibility(View.VISIBLE);
		}else{
		    episode_name.setText(getResources().getString(R.string.no_program_info));
		    storyLayout.setVisibility(View.GONE);
		    infoLayout.setVisibility(View.GONE);
		}
	    }

	    // This block runs last, so for a known episode its title, story and people settings
	    // override anything set above from currentData.
	    if(mCurrentEpisode == null){
		peopleLayout.setVisibility(View.GONE);
		storyLayout.setVisibility(View.GONE);
	    }else{
		
		if(currentData instanceof ZzimItem) {
		    // 찜..또는 방금 본 영상..
		    programming.setText(getString(R.string.main_info_program_programming, mCurrentEpisode.getChannelName(), KTextUtils.dateFormat(mCurrentEpisode.getProgrammingDate(), mCurrentEpisode.getServiceStartTime())));
		    programmingLayout.setVisibility(View.VISIBLE);			
		}
		
		if(mCurrentEpisode instanceof Segment){
		    episode_name.setText(KTextUtils.makeSegmentTitle(getActivity(),(Segment)mCurrentEpisode));		    
		}else if(	mCurrentEpisode.getEpisodeSequenceNumber() != null && 
		    	mCurrentEpisode.getEpisodeSequenceNumber().length() > 0 &&
		    	!mCurrentEpisode.getGroupCode().equals("I0000-0961")){

		    episode_name.setText(mCurrentEpisode.getEpisodeTitle() + " " + mCurrentEpisode.getEpisodeSequenceNumber() + "회");
		}else{
		    episode_name.setText(mCurrentEpisode.getEpisodeTitle());
		}
		// 방송 프로그램 출연자 없으면 출연자 영역 감춘다.

		List<? extends Person> peopleData = mCurrentEpisode.getBroadcastPeople();

		if(peopleData != null && peopleData.size() > 0){
		    Comparator<Person> comparator = new Comparator<Person>() {

			@Override
			public int compare(Person lhs, Person rhs) {
			    // Only role codes that start with "C" and have at least two characters are ranked;
			    // every other person, including a null entry, keeps Integer.MAX_VALUE.
			    boolean lC = lhs != null
				&& lhs.getRoleCode() != null
				&& lhs.getRoleCode().length() > 1 
				&& lhs.getRoleCode().substring(0, 1).equals("C")
				? true
					: false;

				boolean rC = rhs != null
				&& rhs.getRoleCode() != null
				&& rhs.getRoleCode().length() > 1
				&& rhs.getRoleCode().substring(0, 1).equals("C")
				? true
					: false;

				int l_role = Integer.MAX_VALUE;
				int r_role = Integer.MAX_VALUE;

				if(lC) {
				    try {
					// The whole code is read as hexadecimal, so "C1" becomes 193 and "C2" becomes
					// 194. A code that fails to parse, such as "CZ", is logged and keeps
					// Integer.MAX_VALUE.
					l_role = Integer.parseInt(lhs.getRoleCode(), 16);
				    } catch(Exception e) {
					BaseLog.e(e);
				    }
				}
				if(rC) {
				    try {
					r_role = Integer.parseInt(rhs.getRoleCode(), 16);
				    } catch(Exception e) {
					BaseLog.e(e);
				    }
				}
				// Sorts in descending order, so "C2" (194) comes before "C1" (193). Unranked
				// people (MAX_VALUE) come ahead of every ranked one, and ties keep their list
				// order because Collections.sort is stable.
				return l_role > r_role ? -1 : l_role < r_role ? 1 : 0;
			}
		    };

		    // Sorts the episode's own list in place, so the new order stays on mCurrentEpisode
		    // after this view is built.
		    Collections.sort(peopleData,  comparator);
		    // 분류코드가 08번인 출연자만 보여준다.
		    StringBuilder sb = new StringBuilder();
		    // Stays true when no person has classification "08". The names text is then empty and
		    // the people row is hidden.
		    boolean first = true;
		    for(int i = 0; i < peopleData.size(); i++){
			Person person = peopleData.get(i);
			if(person.getClassificationCode() != null && person.getClassificationCode().equals("08")){
			    if(first){
				first = false;
				sb.append(person.getKoreanName());
			    }else{
				sb.append(", ").append(person.getKoreanName());
			    }
			}
		    }
		    people.setText(sb.toString());
		    if(first){
			peopleLayout.setVisibility(View.GONE);
		    }else{

			peopleLayout.setVisibility(View.VISIBLE);
		    }

		}else{
		    peopleLayout.setVisibility(View.GONE);
		}

		String storyData = mCurrentEpisode.getStory();

		if(storyData != null && storyData.length() > 0){
		    story.setText(storyData);
		    setMoreButton(story, moreButton);
		    storyLayout.setVisibility(View.VISIBLE);
		}else{
		    storyLayout.setVisibility(View.GONE);
		}

		// Hot clips never show the long story, even when the episode has one. The title is also
		// reset to the episode title, without a sequence number.
		if(	mCurrentData instanceof HotClipItem){
		    storyLayout.setVisibility(View.GONE);

		    episode_name.setText(mCurrentEpisode.getEpisodeTitle());	
		}
	    }

	
	    return fragment_view;
    }

    private void setMoreButton(final TextView textView, final CheckBox moreBtn){
		ViewTreeObserver vto = textView.getViewTreeObserver(); 
		// The text layout only exists after a layout pass, so the check waits for it. The listener
		// is never removed, so it runs again on every layout of the tree and attaches the toggle
		// again each time.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
		    @Override 
		    public void onGlobalLayout() {
			try {
			// TextView.getMaxLines needs API 16. Older devices get no toggle and a fixed limit of
			// five lines.
			if(Build.VERSION.SDK_INT < 16 ){
			    moreBtn.setVisibility(View.GONE);
			    textView.setMaxLines(5);
			}else{
			
		if(null != textView && null != textView.getLayout()){
		    Layout layout = textView.getLayout();
		    int lines = layout.getLineCount();
		    if(lines > 0){
			// Looks only at the last visible line. A positive ellipsis count there means the text
			// was cut.
			int ellipsisCount = layout.getEllipsisCount(lines-1);

			// The maxLines check keeps the button visible after the text has been expanded to five
			// lines, so it can still be collapsed.
			if(ellipsisCount > 0 || textView.getMaxLines() == 5 ){ 
			    moreBtn.setVisibility(View.VISIBLE);//...이 보이면 펼치기가 필요함.
			    moreBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					    // Toggles between one line and five lines. Any other limit, including the
					    // initial one, collapses to one line first.
					    if(textView.getMaxLines() == 1){
						textView.setMaxLines(5);
					    }else{
						textView.setMaxLines(1);
					    }
					}
			    });
			}else{//...이 보이지 않으면 더보기 숨기고...
			    moreBtn.setVisibility(View.GONE);
			}
		    }
		    }
		}
		
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    } 
		});
		
    }


    /**
     * Hides the title for the same two group codes that get their own section header in
     * getLastTitleText. All other items keep it visible.
     */
    private boolean isLastTitleViewVisibility(PlayerData item){
	boolean visibilityFlag = true;
	if(item.isVideo()){
	    Episode e = item.getCurrentEpisode();
	    if(e != null && e.getGroupCode() != null && 
		    (e.getGroupCode().equals("I0000-0561") ||
			    e.getGroupCode().equals("I0000-0961"))){
		visibilityFlag = false;
	    }
	}
	
	return visibilityFlag;
	
    }

    private boolean isHotclipButtonVisibility(PlayerData item){
	// Shown only for on-demand episodes or saved items that are video and only while isEpisodeClip
	// is set.
	return (item instanceof Episode || item instanceof ZzimItem) && item.isVideo() && isEpisodeClip ;
    }



    @Override
    public boolean onBackPressed() {
	return true;
    }


    public void setEpisode(Episode episode){
	mCurrentEpisode = episode;
	
	// The controller is updated before the info view, so it has the new episode even when the view
	// rebuild fails.
	if(mControllerView != null) {
	    mControllerView.setCurrentEpisode(mCurrentEpisode);
	}
	
	    try{
	    // Old children are removed before the context is requested. If the fragment is not
	    // attached, the exception is swallowed and the layout is left empty until the next call.
	    hotClipInfoLayout.removeAllViews();
	    mProgramInfoView = getProgramInfoView(mProgramInfoView, hotClipInfoLayout, LayoutInflater.from(getBaseActivity()), mCurrentData);
	    
	    if(mProgramInfoView != null)
		hotClipInfoLayout.addView(mProgramInfoView);		
	    
	    }catch(BaseFragment.NotAttachedException e){}

	if(oneLineFrag != null) {
	    if(oneLineFrag.isResumed() || oneLineFrag.isAdded()){
		oneLineFrag.setEpisode(mCurrentEpisode);
	    } else {
		oneLineFrag.setEpisode(mCurrentEpisode);
	    }
	}
	
	if(oneLineInLand != null){
	    // A landscape fragment that is not yet added gets the data through its arguments. If
	    // setting them fails, for example because its state is already saved, the episode is
	    // pushed directly instead.
	    if(!oneLineInLand.isResumed() && !oneLineInLand.isAdded()){
		try{
		    
		    Bundle params = oneLineInLand.getArguments();
		    if(params == null){
			params = new Bundle();	    
		    }
		    params.putSerializable("data", mCurrentData);
		    params.putSerializable("episode", episode);		
		    oneLineInLand.setArguments(params);		
		}catch(Exception e){
		    oneLineInLand.setEpisode(mCurrentEpisode);
		}
		
	    } else {
		
		oneLineInLand.setEpisode(mCurrentEpisode);
		
	    }
	}
    }


    private void updateOnDemandProgress(){
	// A missing or unbound player shows up as an exception that is only logged, and the controller
	// keeps its last position.
	try{
	int curPos = 0; 
	int duration = 0;
	
	    curPos = mPlayer.getCurrentPosition();
	    duration = mPlayer.getDuration();

	    mControllerView.setCurrentPosition(curPos, duration);
	}catch(Exception e){
	    BaseLog.e(e);
	}
    }
    
    private void updateLiveProgress(){
	Episode e = mCurrentData.getCurrentEpisode();
	
	// Without a current episode there are no service times, and the live progress is left
	// unchanged.
	if(e != null){
	    String startTime = e.getServiceStartTime();
	    String endTime = e.getServiceEndTime();
	
	    try{
		// progress time
		mControllerView.setLiveTimeProgress(startTime, endTime);
			    
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	}
    }



    
}
