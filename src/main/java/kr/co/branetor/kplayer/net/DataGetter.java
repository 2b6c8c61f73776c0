package kr.co.branetor.kplayer.net;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.BbsData;
import kr.co.branetor.kplayer.dto.BbsDetailData;
import kr.co.branetor.kplayer.dto.BroadcastGenrePgList;
import kr.co.branetor.kplayer.dto.CategoryList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.CommentEvent;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.FAQ;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.HotClipAllListImpl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItemform;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipProgramCheckItem;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.ISNSResult;
import kr.co.branetor.kplayer.dto.ISNSSet;
import kr.co.branetor.kplayer.dto.InfoCollectImpl;
import kr.co.branetor.kplayer.dto.LastPosition;
import kr.co.branetor.kplayer.dto.LauncherItemList;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.LocationList;
import kr.co.branetor.kplayer.dto.LogCallback;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.PushRegi;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ShortenerUrl;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.UserKInfo;
import kr.co.branetor.kplayer.dto.VoidData;
import kr.co.branetor.kplayer.dto.Zzim;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.dto.parser.DataParser;
import kr.co.branetor.kplayer.hotclip.data.HotClipProgramResponse;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.sso.data.SSOAuotLoginResult;

/**
 * Abstract set of server data calls that subclasses implement. Most results come wrapped in
 * HttpResultDTO and the hot-clip calls in HotClipResultDTO, while the SSO calls and
 * getHotClipsProgram return their own types directly. Every call declares throws Exception, so
 * callers must catch or propagate it.
 */
public abstract class DataGetter {

	/**
	 * Values for the sortType arguments, such as getCategoryList, whose doc allows only desc or
	 * asc.
	 */
	public static final String DATA_SORTING_TYPE_ASC = "asc";
	public static final String DATA_SORTING_TYPE_DESC = "desc";

	/**
	 * One instance for the whole process. It is null until the first getInstance call and is never
	 * reset or replaced in this class afterwards.
	 */
	private static DataGetter instance;


	/**
	 * One DataParser per DataGetter, created with the object and shared by all subclass calls. It
	 * is not final, so a subclass may replace it.
	 */
	protected DataParser dp = new DataParser();
	/**
	 * Fixed at construction. Because of the shared instance, this is the environment from the
	 * first getInstance call.
	 */
	protected final AppEnvironment mEnvironment;
	/**
	 * Fixed at construction, like mEnvironment, and taken from the first getInstance call.
	 */
	protected final BaseHttpParser mParser;
	
	/**
	 * Protected, so only subclasses construct it; other code goes through getInstance. Both
	 * arguments are stored as given without a null check and kept for the life of the object.
	 */
	protected DataGetter(AppEnvironment ae, BaseHttpParser parser) {
		mEnvironment = ae;
		mParser = parser;
	}

	/**
	 * Only the first call builds the object, and it is always a DataGetterV3. The ae and parser
	 * passed on every later call are ignored, and the first instance is returned unchanged, so a
	 * different environment or parser cannot be obtained through this method once an instance
	 * exists.
	 */
	public static DataGetter getInstance(AppEnvironment ae, BaseHttpParser parser) {
		if (instance == null) {
			instance = new DataGetterV3(ae, parser);
		}
			
		return instance;
	}
	/**
	 * Package-private, and null until setLoginManager is called, so code reading it must allow for
	 * the unset case. getInstance hands out one shared object, so whichever caller sets this last
	 * affects every user of DataGetter.
	 */
	LoginManager mLoginManager;
	/**
	 * Overwrites any earlier manager without a check, so passing null clears it.
	 */
	public void setLoginManager(LoginManager loginManager) {
		mLoginManager = loginManager;
	}
	
	
//-------------------- 기초 정보 INIT ---------------------------
	
	/**
	 * 기초 정보를 가져오는 메소드
	 * @param platform
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<IClientInitInfo> getClientInitInfo(String platform) throws Exception;
	
	/**
	 * app의 채널 정보를 얻어오기 위하여 제공하는 데이터
	 * @param platform
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Channels> getChannels(String platform) throws Exception;
	
	/**
	 * 채널별 프로그램 리스트를 얻어오기 위하여 제공하는 데이터
	 * @param userId
	 * @param channelCode 채널 코드
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ProgramList> getSubscriptionList(String userId, String channelCode) throws Exception;
	
	/**
	 * 채널별 전국 전일 스케줄 리스트를 얻어오기 위하여 제공하는 데이터
	 * @param channelCode
	 * @param scheduleDate
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ScheduleList> getAllDaySchedule(String channelCode, String scheduleDate) throws Exception;
	
//-------------------- End of 기초 정보 INIT ---------------------------
	
	
//-------------------- User 영역 ---------------------------

	/**
	 * 사용자 로그인
	 * @param userId
	 * @param password
	 * @param deviceId
	 * @param pushToken
	 * @param platform
	 * @param version
	 * @param adid
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<UserInfo> login(String userId, String password, String deviceId, String pushToken, String platform, String version, String adid) throws Exception;
	
	/**
	 * SSO를 사용하기 위한 로그인 메소드
	 * @param userid
	 * @param password
	 * @param deviceId
	 * @param pushToken
	 * @param platform
	 * @param version
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<UserInfo> ssoLogin(String userid, String password, String deviceId, String pushToken, String platform, String version) throws Exception;
	
	/**
	 * 사용자 푸시정보등록
	 * @param userId
	 * @param pushToken
	 * @param channelCodes
	 * @param platform
	 * @param model
	 * @param appVersion
	 * @param osVersion
	 * @param pushSound
	 * @param adid
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<PushRegi> registerPush(String userId, String pushToken, String channelCodes, String platform, String model, String appVersion, String osVersion, String pushSound, String adid) throws Exception;

	/**
	 * 푸시 알림 설정
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<PushRegi> setPushAlarm(String userId, String pushToken, String channelCodes, String platform, String model, String appVersion, String osVersion, String pushSound) throws Exception;

	/**
	 * 푸시 알림 정보 확인
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<PushRegi> checkNoti(String userId, String pushToken, String platform, String deviceId) throws Exception;

	/**
	 * SNS 최초 로그인 정보 요청
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ISNSSet> getLoginSNSList(String userId) throws Exception;
	
	/**
	 * SNS 글쓰기
	 * @param userId
	 * @param snsType
	 * @param message
	 * @param imageUrl
	 * @param linkUrl
	 * @param accessToken
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ISNSResult> writeSNS(String userId, String snsType, String message, String imageUrl, String linkUrl, String accessToken) throws Exception;
	
	/**
	 * SNS 로그아웃
	 * @param userId
	 * @param snsType
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ISNSResult> logoutSNS(String userId, String snsType) throws Exception;

	/**
	 * K포인트 적립 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<UserKInfo> getUserKInfo() throws Exception;

//-------------------- End of User 영역 ---------------------------
	
	
//-------------------- Episode 영역 ---------------------------
	public abstract HttpResultDTO<EpisodeList> getTop20Episode(String channelCode) throws Exception;

	/**
	 * Radio variant of getTop20Episode, keyed by channel code.
	 */
	public abstract HttpResultDTO<EpisodeList> getTop20RadioEpisode(String channelCode) throws Exception;

	/**
	 * Takes userId before programId, and both are Strings, so a call with them swapped still
	 * compiles.
	 */
	public abstract HttpResultDTO<EpisodeList> getRadioNewEpisode(String userId, String programId) throws Exception;
	
	/**
	 * NonFreeTV 제공
	 * @param userId
	 * @param startRow
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getNonFreeTvEpisode(final String userId, final int startRow) throws Exception;

	/**
	 * FreeTV 제공
	 * @param userId
	 * @param startRow
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getFreeTvEpisode(final String userId, final int startRow) throws Exception;

	/**
	 * Overload of getFreeTvEpisode that adds episodeId between userId and startRow. Both ids are
	 * Strings, so a call with them swapped still compiles.
	 */
	public abstract HttpResultDTO<EpisodeList> getFreeTvEpisode(final String userId, final String episodeId, final int startRow) throws Exception;


	/**
	 * 드라마타임 TV 에피소드 제공
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getDramaTVEpisode(final String userId) throws Exception;
	
	/**
	 * 예능타임 TV 에피소드 제공
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getEntertainmentTVEpisode(final String userId) throws Exception;
	
	/**
	 * 문화타임 TV 에피소드 제공
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getCultureTVEpisode(final String userId) throws Exception;

	/**
	 * 월드컵 응원다시보기 에피소드 제공
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getWordcupReviewEpisode(String userId) throws Exception;

	/**
	 * 한국방송사진전 응원다시보기 에피소드 제공
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getYettieReviewEpisode(String userId) throws Exception;

	/**
	 * 서치피드 프로그램별 다시보기 에피소드 제공
	 * @param userId
	 * @param segmentId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getSegmentReviewEpisode(String userId, String segmentId) throws Exception;

	/**
	 * 초생생 프로그램별 다시보기 에피소드 제공
	 * @param segmentId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getSegmentVividVodReviewEpisode(String segmentId) throws Exception;
	
	/**
	 * 리뷰 청취 가능 에피소드 조회
	 * @param userId
	 * @param channelCode
	 * @param isAscending
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getReviewChannelFreeEpisode(final String userId, final String channelCode, boolean isAscending) throws Exception;

	/**
	 * NonFree counterpart of getReviewChannelFreeEpisode with the same arguments; isAscending
	 * picks the sort direction.
	 */
	public abstract HttpResultDTO<EpisodeList> getReviewChannelNonFreeEpisode(final String userId, final String channelCode, boolean isAscending) throws Exception;

	/**
	 * 리뷰 Last Position 정보 가져오기
	 * @param userId
	 * @param programId
	 * @param episodeId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LastPosition> getReviewLastPosition(String userId, String programId, String episodeId) throws Exception;

	/**
	 * 리뷰 Last Position 정보 전송
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LastPosition> sendReviewLastPosition(String userId, String programId, String episodeId, String position, String duration, String deviceId, String platform) throws Exception;

	/**
	 * 다시보기 클립 상세 정보 조회
	 * @param episodeId
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Episode> getEpisodeDetail(String episodeId, String channelCode) throws Exception;

	/**
	 * 세그먼트 상세 정보 조회
	 * @param segmentId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Episode> getSegmentDetail(String segmentId) throws Exception;

	/**
	 * 에피소드 그룹 코드 조회
	 * @param groupCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BroadcastGenrePgList> getEpisodeGroupCode(String groupCode) throws Exception;
	
	/**
	 * 관련 에피소드 목록 조회
	 * @param episodeId
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getRelativeEpisodeProgram(String episodeId, String channelCode) throws Exception;


	/**
	 * 프로그램 구독하기
	 * @param userId
	 * @param channelCode
	 * @param programId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ProgramList> createSubscription(final String userId, final String channelCode, final String programId) throws Exception;

	/**
	 * Deprecated twin of createSubscription with the same arguments. Its result carries VoidData
	 * instead of the updated ProgramList, so a caller needing the list must request it separately.
	 */
	@Deprecated
	public abstract HttpResultDTO<VoidData> createSubscriptionWithoutList(final String userId, final String channelCode, final String programId) throws Exception;

	/**
	 * 프로그램 구독 해제
	 * @param userId
	 * @param pkgCode
	 * @param subPkgCodes
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ProgramList> deleteSubscription(final String userId, final String pkgCode, final String... subPkgCodes) throws Exception;

	/**
	 * 구독 프로그램의 에피소드 목록 조회
	 *
	 * @param userId
	 * @param programId
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getSubscribeEpisodeListOfProgram(final String userId, final String programId, final String channelCode) throws Exception;


	/**
	 * 선택 프로그램의 에피소드 리스트 가져오기
	 * @param programId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getEpisodeListOfProgram(String programId, String userId) throws Exception;	
	
	/**
	 * 재생 타입 toption(on air)
	 * @param userId
	 * @param episode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LiveStream> getEpisodelLiveStream(final String userId, final Episode episode) throws Exception;
	
	/**
	 * 재생 타입 toption(review)
	 * 
	 * @param userId
	 * @param episode
	 * @param startTime
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LiveStream> getEpisodelLiveStream(final String userId, final Episode episode, String startTime) throws Exception;	
	
	/**
	 * 재생 타입 toption(서치 피드)
	 * 
	 * @param userId
	 * @param segment
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LiveStream> getSegmentLiveStream(final String userId, final Segment segment) throws Exception;	

	/**
	 * 재생 타입 toption(zzim)
	 * 
	 * @param userId
	 * @param zzimItem
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LiveStream> getZzimLiveStream(final String userId, final ZzimItem zzimItem) throws Exception;	

	/**
	 * 채널 라이브 스트림
	 * 
	 * @param userId
	 * @param channelItem
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LiveStream> getChannelLiveStream(final String userId, final ChannelItem channelItem) throws Exception;	
	
//-------------------- End of Episode 영역 ---------------------------
	

//-------------------- Scrap and Playlist 영역 ---------------------------
	/**
	 * 프로그램 스크랩 추가
	 * @param userId
	 * @param programId
	 * @param episodeId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> createFavorite(String userId, String programId, String episodeId) throws Exception;

	/**
	 * 프로그램 스크랩 삭제
	 * @param userId
	 * @param programId
	 * @param episodeId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> deleteFavorite(String userId, String programId, String episodeId) throws Exception;
	/**
	 * 프로그램 스크랩 일괄 삭제
	 * @param userId
	 * @param pkg_code
	 * @param programIds
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> deleteFavoriteBatch(String userId, String pkg_code, String[] programIds) throws Exception;
	

	/**
	 * 스크랩에피소드 조회   
	 * @param userId
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getFavoriteEpisodeList(String userId, String channelCode) throws Exception;	
	
	
	/**
	 * Playlist 조회
	 * @param userId
	 * @param deviceId
	 * @param playlistId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Playlist> getPlaylist(String userId, String deviceId, String playlistId) throws Exception;
	
	/**
	 * Playlist 생성
	 * @param userId
	 * @param deviceId
	 * @param name
	 * @param description
	 * @param programIds
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Playlist> createPlaylist(String userId, String deviceId, String name, String description, String programIds) throws Exception;
	
	/**
	 * Same arguments as createPlaylist, but the result carries VoidData rather than a Playlist.
	 */
	public abstract HttpResultDTO<VoidData> createPlaylistWithOutList(String userId, String deviceId, String name, String description, String programIds) throws Exception;

	/**
	 * Playlist 업데이트
	 * @param userId
	 * @param playlistId
	 * @param name
	 * @param description
	 * @param programIds
	 * @param episodeIds
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	public abstract HttpResultDTO<Playlist> updatePlaylist(String userId, String playlistId, String name, String description, String programIds,String episodeIds) throws Exception;

	/**
	 * Playlist 삭제
	 * @param userId
	 * @param playlistId
	 * @param deviceId
	 * @param name
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Playlist> deletePlaylist(String userId, String playlistId, String deviceId, String name) throws Exception;
	/**
	 * Playlist 일괄 삭제
	 * @param userId
	 * @param deviceId
	 * @param name
	 * @param playlistIds
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Playlist> deletePlaylistBatch(String userId, String deviceId, String name, String[] playlistIds) throws Exception;
	
	/**
	 * 스페셜 목록 조회
	 * @param user_id
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Zzim> getSpecialList(String user_id) throws Exception;	

	/**
	 * 베스트 찜 목록 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Zzim> getBestZzim() throws Exception;	
//-------------------- End of Scrap and Playlist 영역 ---------------------------
	

//-------------------- Zzim and Category 영역 ---------------------------
	/**
	 * 즐겨찾기 카테고리 조회
	 * @param userId
	 * @param categoryId
	 * @param sortType : desc or asc
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<CategoryList> getCategoryList(String userId,String categoryId, String sortType) throws Exception;

	/**
	 * 즐겨찾기 카테고리 생성
	 * @param userId
	 * @param categoryName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<CategoryList> createCategory(String userId,String categoryName, String sortType) throws Exception;

	/**
	 * 즐겨찾기 카테고리 수정
	 * @param userId
	 * @param categoryId
	 * @param categoryName
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<CategoryList> updateCategory(String userId,String categoryId,String categoryName,String sortType) throws Exception;

	/**
	 * 즐겨찾기 카테고리 삭제
	 * @param userId
	 * @param categoryId
	 * @param sortType
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<CategoryList> deleteCategory(String userId,String categoryId,String sortType) throws Exception;

//-------------------- End of Zzim and Category 영역 ---------------------------


//-------------------- Favorite Channel 영역 ---------------------------
	/**
	 * 즐겨찾기 채널 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FavoriteChannelList> getFavoriteChannelList(String userId, String deviceId) throws Exception;

	/**
	 * 즐겨찾기 채널 추가
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FavoriteChannelList> createFavoriteChannelList(String userId, String deviceId, String channelCode, String channelName, String sortType) throws Exception;

	/**
	 * 즐겨찾기 채널 삭제
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FavoriteChannelList> deleteFavoriteChannelList(String userId, String deviceId, String channelCode) throws Exception;

	/**
	 * 즐겨찾기 채널 일괄 삭제
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FavoriteChannelList> deleteBatchFavoriteChannelList(String userId, String deviceId, String[] channelCodes) throws Exception;

	/**
	 * 즐겨찾기 채널 순서 설정
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FavoriteChannelList> orderSetFavoriteChannelList(String userId, String deviceId, String[] channelCodes) throws Exception;

//-------------------- End of Favorite Channel 영역 ---------------------------
	

//-------------------- Receiving Alarm 영역 ---------------------------		
	/**
	 * 라디오 수신알림  조회
	 * @param userId
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<AlarmList> getAlarmList(String userId, String deviceId) throws Exception;
	
	/**
	 * 라디오 수신알림 추가
	 * @param userId
	 * @param deviceId
	 * @param programId
	 * @param channelCode
	 * @param category
	 * @param subject
	 * @param startTime
	 * @param endTime
	 * @param alarmType
	 * @param week
	 * @param note
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<AlarmList> createAlarm(String userId, String deviceId, String programId, String channelCode,
			String category, String subject, String startTime, String endTime, String alarmType, String week, String note) throws Exception;
	
	/**
	 * 라디오수신 알림 삭제
	 * @param userId
	 * @param id
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<AlarmList> deleteAlarm(String userId, String id, String deviceId) throws Exception;
	
	/**
	 * 라디오수신 알림 일괄 삭제
	 * @param userId
	 * @param deviceId
	 * @param alarmIds
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<AlarmList> deleteAlarmBatch(String userId, String deviceId, String[] alarmIds) throws Exception;
	
//-------------------- End of Receiving Alarm 영역 ---------------------------	

	
//-------------------- HotClip 영역 ---------------------------
	/**
	 * 관심태그 및 정렬 조건에 따른 핫클립 목록조회
	 * @param userId
	 * @param tags
	 * @param page
	 * @param sort
	 * @return
	 * @throws Exception
	 */
	public abstract HotClipResultDTO<HotClipListImpl> getHotClips(String userId, String[] tags, int page, String sort) throws Exception;

	/**
	 * Unlike the other hot-clip lookups, this returns HotClipProgramResponse directly instead of a
	 * HotClipResultDTO wrapper.
	 */
	public abstract HotClipProgramResponse getHotClipsProgram(String userId, String[] tags, String programId) throws Exception;

	/**
	 * Keyed by a single channelCodeProgramId string, unlike getHotClipsProgram, which takes
	 * programId.
	 */
	public abstract HotClipResultDTO<HotClipListImpl> getHotClipsProgramDetail(String userId, String[] tags, String channelCodeProgramId) throws Exception;
	
	
	/**
	 * The result wraps HotClipAllListImpl, not the HotClipListImpl used by getHotClips.
	 */
	public abstract HotClipResultDTO<HotClipAllListImpl> getHotClipsAll(String userId, String[] tags, String userSortType) throws Exception;

	/**
	 * HotClip 상세 정보 조회
	 * @param article_id
	 * @return
	 * @throws Exception
	 */
	public abstract HotClipResultDTO<HotClipItemform> getHotClipItem(String article_id) throws Exception;

	
	
	
	/**
	 * Looks up by display_name and tags only; no userId is passed.
	 */
	public abstract HotClipResultDTO<HotClipListImpl> getHotClipGenre(String display_name, String[] tags) throws Exception;
	
	/**
	 * One-argument form that takes only clipId.
	 */
	public abstract HotClipResultDTO<HotClipAuthUrlListImpl> getHotClipAuthUrl(String clipId) throws Exception;
	/**
	 * Overload that adds media_type to the clipId lookup.
	 */
	public abstract HotClipResultDTO<HotClipAuthUrlListImpl> getHotClipAuthUrl(String clipId, String media_type) throws Exception;

	/**
	 * 광고 VIEW 카운트 전송
	 * @param clipId
	 * @return
	 * @throws Exception
	 */
	public abstract HotClipResultDTO<HotClipItemform> adViewCount(String clipId) throws Exception;


	/**
	 * 핫클립 채널정보 가져오기
	 * @param userId
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<HotClipProgramCheckItem> getHotClipProgramCheck(String userId,String channelCode[]) throws Exception;

//-------------------- End of HotClip 영역 ---------------------------
	
	
//-------------------- Voca 영역 ---------------------------
	
	/**
	 * 온에어 로그 전송
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LogCallback> sendOnAirLog(String userId,String channel_code, String pkg_code, String ctnt_id,String cision_key,String version,String os_version,String network_type,String start_time,String end_time,String status) throws Exception;
	
	
	/**
	 * 로그 전송
	 * @param userId
	 * @param execLog
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<VoidData> sendLog(String userId, String execLog) throws Exception;

	/**
	 * Q&A 내용 조회
	 *
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<FAQ> getFAQList() throws Exception;

	/**
	 * 공지사항, 가이드 조회
	 * @param code 공지사항 또는 가이드 구분 코드
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsData> getNoticeList(String code) throws Exception;

	/**
	 * 공지사항,가이드 상세 정보
	 * @param nid
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsDetailData> getNoticeDetail(String nid) throws Exception;

	/**
	 * 댓글목록 조회
	 * @param bbsId 게시물구분자
	 * @param nId 게시물 ID
	 * @param user 사용자정보
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsData> getCommentList(String bbsId, String nId, UserInfo user) throws Exception;
	
	/**
	 * 댓글작성
	 * @param bbsId 게시물구분자
	 * @param nId 게시물 ID
	 * @param content 내용
	 * @param user 사용자정보
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsData> writeComment(String bbsId, String nId, String content, UserInfo user) throws Exception;

	/**
	 * 댓글작성
	 * @param bbsId 게시물구분자
	 * @param nId 게시물 ID
	 * @param user 사용자정보
	 * @param content 내용
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsData> writeComment(String bbsId, String nId, UserInfo user, String content) throws Exception;

	/**
	 * 댓글 페이징 조회
	 * @param bbsId 게시물구분자
	 * @param acts 조회조건(north: b_date~now, south: 처음~b_date)
	 * @param nId 게시물 ID
	 * @param user 사용자정보
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<BbsData> getCommentList(String bbsId, String acts, String nId, UserInfo user) throws Exception;

	/**
	 * 댓글 이벤트 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<CommentEvent> getCommentEvent() throws Exception;

	/**
	 * 위치기반 동네라디오 Location info send
	 * @param user_id
	 * @param channel_code
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LocationList> getLocationSync(String user_id, String channel_code) throws Exception;
	
	/**
	 * 정보 수집 요청
	 * @param uid
	 * @param device_id
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<InfoCollectImpl> getInfoCollect(String uid, String device_id) throws Exception;

	/**
	 * SearchFeed channel 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<SimpleVoiceChannelList> getSimpleVoiceChannelList() throws Exception;

	/**
	 * 단축 URL 조회
	 * @param org_url
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<ShortenerUrl> getShortenerUrl(String org_url) throws Exception;

	/**
	 * 런처 아이템 정보 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<LauncherItemList> getLauncherItemInfo() throws Exception;

	/**
	 * 프로모션 목록 조회
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<Promotion> getPromotionList() throws Exception;

	//-------------------- End of Voca 영역 ---------------------------
	
	
//-------------------- Clone(아류) 영역 ---------------------------
	/**
	 * 라디오 전체 에피소드 조회
	 * @param platform
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getRadioTotalEpisode(String platform) throws Exception;
	
	/**
	 * 채널별 라디오 전체 에피소드 조회
	 * @param platform
	 * @param channelCode
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getRadioTotalEpisodeByChannelCode(String platform, String channelCode) throws Exception;
	
	/**
	 * 신규 라디오 에피소드 조회
	 * @param deviceId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getNew50RadioEpisode(String deviceId) throws Exception;	
	
//-------------------- End of Clone(아류) 영역 ---------------------------

	/**
	 * 라디오 상위 에피소드 조회
	 * @param deviceId
	 * @param broadcastId
	 * @return
	 * @throws Exception
	 */
	public abstract HttpResultDTO<EpisodeList> getRadioTopEpisode(String deviceId, String broadcastId) throws Exception;
	

	/**
	 * Returns SSOAuotLoginResult directly rather than an HttpResultDTO, so the outcome is read
	 * from that type instead of the usual result wrapper.
	 */
	public abstract SSOAuotLoginResult ssoAutoLogin(String ssoToken, String deviceId, String platform) throws Exception;

	/**
	 * Returns the same SSOAuotLoginResult type as ssoAutoLogin and takes only the token.
	 */
	public abstract SSOAuotLoginResult ssoLogout(String ssoToken) throws Exception;
	
}
