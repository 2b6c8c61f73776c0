/*
 * Fetches and posts the app's server data: each method finds an endpoint, builds form, JSON or
 * Gson-serialised parameters, sends them through the inherited mParser, and turns the response
 * stream into a typed HttpResultDTO with the inherited dp.parse. Endpoint URLs, board codes and
 * the API key come from the client init info that getClientInitInfo stores in mEnvironment, so
 * that call has to succeed before the board, comment, FAQ, zzim, promotion and K API methods can
 * work. The push calls wrap a JSON object in a single "msg" form field, while most other calls
 * attach the Basic Authorization header built by getKBasicAuthoHeader. Catalogue, personal and hot
 * clip calls are passed on unchanged to the static helpers CmsApiDataGetterV3, CmsApiPersonalV3
 * and HotClipDataGetter, together with the same environment, parser and dp, so every call shares
 * one configuration and one transport.
 */
package kr.co.branetor.kplayer.net;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.BbsData;
import kr.co.branetor.kplayer.dto.BbsDetailData;
import kr.co.branetor.kplayer.dto.BroadcastGenrePgList;
import kr.co.branetor.kplayer.dto.CategoryList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.CommentEvent;
import kr.co.branetor.kplayer.dto.CommentEventV3;
import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.FAQ;
import kr.co.branetor.kplayer.dto.FAQV3;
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
import kr.co.branetor.kplayer.dto.LauncherItemListImpl;
import kr.co.branetor.kplayer.dto.LiveStream;
import kr.co.branetor.kplayer.dto.LiveStreamV3;
import kr.co.branetor.kplayer.dto.LocationList;
import kr.co.branetor.kplayer.dto.LocationListV3;
import kr.co.branetor.kplayer.dto.LogCallback;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.Promotion;
import kr.co.branetor.kplayer.dto.PromotionV3;
import kr.co.branetor.kplayer.dto.PushRegi;
import kr.co.branetor.kplayer.dto.PushRegiV3;
import kr.co.branetor.kplayer.dto.RequestBbsData;
import kr.co.branetor.kplayer.dto.RequestSSOData;
import kr.co.branetor.kplayer.dto.SNSResult;
import kr.co.branetor.kplayer.dto.SNSSet;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ShortenerUrl;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelList;
import kr.co.branetor.kplayer.dto.SimpleVoiceChannelListV2;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.UserKInfo;
import kr.co.branetor.kplayer.dto.UserKInfoImpl;
import kr.co.branetor.kplayer.dto.VoidData;
import kr.co.branetor.kplayer.dto.Zzim;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.dto.ZzimV3;
import kr.co.branetor.kplayer.hotclip.data.HotClipProgramResponse;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.pref.Setting;
import kr.co.branetor.sso.data.SSOAuotLoginResult;
import kr.co.branetor.util.Utils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Package-private implementation of DataGetter; its state is only what the superclass holds
 * (mEnvironment, mParser, dp, mLoginManager), and none of its methods keep state of their own
 * between calls.
 */
class DataGetterV3 extends DataGetter{
	
	/**
	 * Hands the environment and parser to the superclass, where the methods below read them back
	 * as mEnvironment and mParser.
	 */
	protected DataGetterV3(AppEnvironment environment, BaseHttpParser parser) {
		super(environment, parser);
	}
	
	/**
	 * Reads the board base URL from the bbs section of the stored client init info. Board, FAQ,
	 * zzim, shortener and log requests send it, so it is only valid once getClientInitInfo has
	 * stored a configuration.
	 */
	public String getSsfUrl(){
		return mEnvironment.getClientInitInfo().getBbsInfo().getUrl();
	}
	
	/**
	 * Article URL taken from the same bbs config; the comment list and write overloads that accept
	 * an article code send their request here instead of to the board URL.
	 */
	public String getArticleUrl(){
		return mEnvironment.getClientInitInfo().getBbsInfo().getArticleUrl();
	}
	
	/**
	 * API key from the bbs config, sent next to the board URL on board, comment, FAQ, zzim and
	 * shortener requests.
	 */
	public String getApiKey(){
		return mEnvironment.getClientInitInfo().getBbsInfo().getApiKey();
	}
	
	/**
	 * Builds an RFC 7617 Basic header whose value is the Base64 of "user:password" taken from
	 * fixed strings. NO_WRAP matters: the default Android flags add a line break, which would
	 * corrupt the header value. A new Header object is built on every call.
	 */
	public Header getKBasicAuthoHeader(){
		return new BasicHeader("Authorization", "Basic " + Base64.encodeToString(
                String.format("%s:%s", "kplayer", "YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));
		
	}
	
	/**
	 * Looks up a push endpoint by name in the map supplied by the URL getter. Callers call
	 * getUrl() on the result right away, so the key has to exist in the map loaded from the client
	 * config.
	 */
	private IClientInitInfo.ApiUrl getPushApi(String key){
		ApiUrlGetter aug = mEnvironment.getUrlGetter();
		Map<String, IClientInitInfo.ApiUrl> apis = aug.getPushApi();
		return apis.get(key);
	}
	
	/**
	 * Same lookup for the K API map; the getter's map is not typed as ApiUrl, so the value is
	 * cast. The key has to exist, because callers dereference the result.
	 */
	private IClientInitInfo.ApiUrl getKApi(String key){
		return (IClientInitInfo.ApiUrl) mEnvironment.getUrlGetter().getKApi().get(key);
	}
	
	@Override
	public HttpResultDTO<PushRegi> checkNoti(String appKey, String msgTag, String uniqueId, String pushType) throws Exception {
		// The four fields go into one JSONObject, which is sent as a string in the single form
		// field "msg" rather than as separate parameters.
		IClientInitInfo.ApiUrl api = getPushApi("push_noti_item_check");
		JSONObject params = new JSONObject();
		params.put("appkey", appKey);
		params.put("msgTag", msgTag);
		params.put("uniqueId", uniqueId);
		params.put("pushType", pushType);
		
		String url = api.getUrl();
		// keys and values are parallel arrays, so entry i of keys pairs with entry i of values;
		// here there is one pair, ("msg", JSON text).
		String[] keys = new String[]{"msg"};
		String[] values = new String[]{params.toString()};
		HttpResponse response = mParser.requestPushBase(url, keys, values, "POST", "checkNoti", null);
		InputStream is = response.getEntity().getContent();
		// The response is parsed as PushRegiV3 and returned as the PushRegi type the interface
		// declares.
		return dp.parse(is, mParser, PushRegiV3.class);
	}
	
	@Override
	public HttpResultDTO<LocationList> getLocationSync(String appKey, String locVer) throws Exception {
		// Sends the app key and the client's location version in the same "msg" JSON shape as
		// checkNoti, and parses the reply as LocationListV3.
		IClientInitInfo.ApiUrl api = getPushApi("push_location_sync");
		JSONObject params = new JSONObject();
		params.put("appkey", appKey);
		params.put("locVer", locVer);
		
		String url = api.getUrl();
		String[] keys = new String[]{"msg"};
		String[] values = new String[]{params.toString()};
		HttpResponse response = mParser.requestPushBase(url, keys, values, "POST", "getLocationSync", null);
		InputStream is = response.getEntity().getContent();
		return dp.parse(is, mParser, LocationListV3.class);
	}
	
	@Override
	public HttpResultDTO<PushRegi> setPushAlarm(String appKey, String pushType, String uniqueId, String noticeYN, String newsYN, String disasterYN, String weatherYN, String locations) throws Exception {
		// The four Y/N flags are passed through as given, with no check, and locations is sent as
		// one string field; the server reply is read as PushRegiV3, like registration.
		IClientInitInfo.ApiUrl api = getPushApi("push_alarm_agree");
		JSONObject params = new JSONObject();
		params.put("appkey", appKey);
		params.put("pushType", pushType);
		params.put("uniqueId", uniqueId);
		
		params.put("noticeYN", noticeYN);
		params.put("newsYN", newsYN);
		params.put("disasterYN", disasterYN);
		params.put("weatherYN", weatherYN);
		
		params.put("locations", locations);
		
		String url = api.getUrl();
		String[] keys = new String[]{"msg"};
		String[] values = new String[]{params.toString()};
		HttpResponse response = mParser.requestPushBase(url, keys, values, "POST", "setPushAlarm", null);
		InputStream is = response.getEntity().getContent();
		return dp.parse(is, mParser, PushRegiV3.class);
	}
	
	@Override
	public HttpResultDTO<PushRegi> registerPush(String appKey, String deviceId, String uniqueId, String osType, String osVersion, String model, String pushType, String clientLibVer, String country) throws Exception {
		// Device registration sends the device, OS, model, push type, library version and country
		// in the "msg" JSON field and reads the reply as PushRegiV3.
		IClientInitInfo.ApiUrl api = getPushApi("push_device_reg");
		JSONObject params = new JSONObject();
		params.put("appkey", appKey);
		params.put("deviceId", deviceId);
		params.put("uniqueId", uniqueId);
		params.put("osType", osType);
		params.put("osVersion", osVersion);
		params.put("model", model);
		params.put("pushType", pushType);
		params.put("clientLibVer", clientLibVer);
		params.put("country", country);
		
		String url = api.getUrl();
		String[] keys = new String[]{"msg"};
		String[] values = new String[]{params.toString()};
		HttpResponse response = mParser.requestPushBase(url, keys, values, "POST", "registerPush", null);
		InputStream is = response.getEntity().getContent();
		return dp.parse(is, mParser, PushRegiV3.class);
	}
	
	@Override
	public HttpResultDTO<IClientInitInfo> getClientInitInfo(String versionCode) throws Exception {
		// String.format fills the init URL template from the environment with versionCode, so the
		// template's placeholder has to take one string argument.
		String url = String.format(mEnvironment.getClientInitUrl(), versionCode);
		
		/*
		device_type: 디바이스 타입
		app_version: 앱 버전
		 */
		String keys[] = new String[]{"device_type", "app_version"};
		// Parallel to keys: the app type from the environment goes under device_type, and the
		// installed version name goes under app_version.
		String[] values = new String[]{mEnvironment.getAppType2(),  Utils.getVersionName(MainApp.app)};
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		// GET request tagged "CLIENT_INIT" with the Basic header; the numeric arguments go to
		// mParser.request unchanged.
		HttpResponse response = mParser.request(url,
				keys,
				values,
				1, "GET", "CLIENT_INIT", null, 0, 1, 10000, 10000, headers);
		InputStream is = response.getEntity().getContent();
		// The body is parsed as Config, the IClientInitInfo implementation that getPromotionList
		// later casts back to.
		HttpResultDTO<IClientInitInfo> data = dp.parse(is, mParser, Config.class);
		// Replaces the stored configuration with what was parsed. The bbs, push API and K API
		// lookups in this class read their values from what is stored here.
		mEnvironment.setClientInitInfo(data.getObject());
		// The stream is closed only after parse and the store; an exception in either skips the
		// close.
		is.close();
		return data;
	}
	
	@Override
	public HttpResultDTO<VoidData> sendLog(String deviceType, String content) throws Exception{
		// Error logs go to the K API endpoint "mobile_error_log_write". requestForLog also gets
		// the board URL and API key, so client init info must be loaded first.
		IClientInitInfo.ApiUrl api = getKApi("mobile_error_log_write");
		
		String url = api.getUrl();

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("device_type", deviceType);
		params.put("log_content", content);
		HttpResponse response = mParser.requestForLog(url, params, "POST", "sendLog", getSsfUrl(),getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<VoidData> data = dp.parse(is, mParser, VoidData.class);
		is.close();
		return data;
	}

	@Override
	public HttpResultDTO<LiveStream> getZzimLiveStream(String versionCode, ZzimItem item) throws Exception {
		
		try{
			String url = mEnvironment.getUrlGetter().getEpisodelLiveStreamUrl();
			// The beta flag is sent as the literal "0" here and in the episode and segment stream
			// requests.
			String beta = "0";
			String deviceType = mEnvironment.getAppType2();
			String fileUrl = item.getFileUrl();
			String mediaPos = item.getMediaPos();
			String duration = item.getDuration();
			
			Header[] headers = new Header[1];
			headers[0] = getKBasicAuthoHeader();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("beta", beta);
			map.put("device_type", deviceType);
			map.put("zzim_file_url", fileUrl);
			map.put("mediapos", mediaPos);
			map.put("duration", duration);
			
			// GET through requestKBase with no board URL or API key; the reply is read as
			// LiveStreamV3.
			HttpResponse response = mParser.requestKBase(url, map, 
					"GET", "getEpisodelLiveStream", null, null, headers);
			InputStream is = response.getEntity().getContent();
			return dp.parse(is, mParser, LiveStreamV3.class);
		}catch(Exception e){
			throw e;
		}
	}

	
	@Override
	public HttpResultDTO<LiveStream> getChannelLiveStream(String versionCode, ChannelItem item) throws Exception {
		HttpResultDTO<LiveStream> result = null ;
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		ApiUrlGetter aug = mEnvironment.getUrlGetter();
		// 1. Get OnetimeURL
		String url = aug.getOneTimeUrl(item, versionCode) ;
		
		try {
			// POST with no form parameters to the one-time URL built from the channel item and
			// versionCode, sent through the CMS transport.
			HttpResponse response = mParser.requestCmsBase(url, null, null, "POST", "ChannelLive", headers);
			// A null response is mapped to code 1 "fail to connect" rather than dereferenced.
			if(response == null){
				return  new HttpResultDTO<LiveStream>(1, "fail to connect", null) ;
			}
			InputStream is = response.getEntity().getContent();
			// aug.getType picks the concrete class to parse into for the LiveStream interface,
			// rather than naming LiveStreamV3 here.
			result = dp.parse(is, mParser, aug.getType(LiveStream.class)) ;
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return  new HttpResultDTO<LiveStream>(1, "parsing error", null) ;
		}
		
		return result ;
	}

	@Override
	public HttpResultDTO<LiveStream> getEpisodelLiveStream(String versionCode, Episode item) throws Exception {
		// Passes an empty bitrate, which the three-argument overload treats as "no bitrate", so no
		// bitrate key is sent.
		return getEpisodelLiveStream(versionCode, item, "");
	}

	@Override
	public HttpResultDTO<LiveStream> getEpisodelLiveStream(String versionCode, Episode item, String bitrate) throws Exception{
		try{
			String url = mEnvironment.getUrlGetter().getEpisodelLiveStreamUrl() ;
			String beta = "0";
			String deviceType = mEnvironment.getAppType2();
			
			String episodeId = item.getId();
			
			Header[] headers = new Header[1];
			headers[0] = getKBasicAuthoHeader();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("beta", beta);
			map.put("device_type", deviceType);
			map.put("episode_id", episodeId);
			// bitrate is added only when it is non-null and non-empty; for "" or null the map has
			// just beta, device_type and episode_id.
			if(bitrate != null && !"".equals(bitrate))
				map.put("bitrate", bitrate);
			
			
			HttpResponse response = mParser.requestKBase(url, map, 
					"GET", "getEpisodelLiveStream", null, null, headers);
			InputStream is = response.getEntity().getContent();
			return dp.parse(is, mParser, LiveStreamV3.class);
		}catch(Exception e){
			throw e;
		}
	}
	
	@Override
	public HttpResultDTO<LiveStream> getSegmentLiveStream(String versionCode, Segment item) throws Exception{
		try{
			String url = mEnvironment.getUrlGetter().getEpisodelLiveStreamUrl() ;
			String beta = "0";
			String deviceType = mEnvironment.getAppType2();
			
			// A segment is requested from the same endpoint as an episode, with its segment id
			// sent under the episode_id key.
			String episodeId = item.getSegmentId();
			
			Header[] headers = new Header[1];
			headers[0] = getKBasicAuthoHeader();
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("beta", beta);
			map.put("device_type", deviceType);
			map.put("episode_id", episodeId);
			
			HttpResponse response = mParser.requestKBase(url, map, 
					"GET", "getSegmentLiveStream", null, null, headers);
			InputStream is = response.getEntity().getContent();
			return dp.parse(is, mParser, LiveStreamV3.class);
		}catch(Exception e){
			throw e;
		}
	}
	
	@Override
	public HttpResultDTO<SimpleVoiceChannelList> getSimpleVoiceChannelList() throws Exception{
		try{
			// Voice channel list: a GET with no parameters (null map) and only the Basic header,
			// parsed as SimpleVoiceChannelListV2.
			String url = mEnvironment.getUrlGetter().getSimpleVoiceUrl();
			
			Header[] headers = new Header[1];
			headers[0] = getKBasicAuthoHeader();

			HttpResponse response = mParser.requestKBase(url, null, 
					"GET", "getSegmentLiveStream", null, null, headers);
			InputStream is = response.getEntity().getContent();
			return dp.parse(is, mParser, SimpleVoiceChannelListV2.class);
		}catch(Exception e){
			throw e;
		}
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getRadioNewEpisode(String programCode, String lastID) throws Exception {
		// From here through getSegmentVividVodReviewEpisode, the catalogue queries forward their
		// arguments unchanged to CmsApiDataGetterV3, which builds and parses the request itself
		// using this instance's environment, parser and dp.
		return CmsApiDataGetterV3.getRadioNewEpisode(programCode, lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getRadioTotalEpisodeByChannelCode(String channelCode, String lastID) throws Exception {
		return CmsApiDataGetterV3.getRadioTotalEpisodeByChannelCode(channelCode, lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getRadioTotalEpisode(String lastID) throws Exception {
		return CmsApiDataGetterV3.getRadioTotalEpisode(lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getRadioTopEpisode(String programCode, String lastID) throws Exception {

		return CmsApiDataGetterV3.getRadioTopEpisode(programCode, lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getDramaTVEpisode(String lastID) throws Exception {
		return CmsApiDataGetterV3.getDramaTVEpisode(lastID, mEnvironment, mParser, dp);
	}


	@Override
	public HttpResultDTO<EpisodeList> getEntertainmentTVEpisode(String lastID)
			throws Exception {
		return CmsApiDataGetterV3.getEntertainmentTVEpisode(lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getCultureTVEpisode(String lastID) throws Exception {
		return CmsApiDataGetterV3.getCultureTVEpisode(lastID, mEnvironment, mParser, dp);
	}

	@Override
	public 	HttpResultDTO<Channels>  getChannels(String channelType) throws Exception {
		// Channel list for the given type, built and parsed by the CMS helper.
		return CmsApiDataGetterV3.getChannels(channelType, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<BroadcastGenrePgList> getEpisodeGroupCode(String groupCode) throws Exception{
		return CmsApiDataGetterV3.getEpisodeGroupCode(groupCode, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<Episode> getEpisodeDetail(String progrmCode, String episodeId) throws Exception{
		// The program code and episode id are forwarded in that order, matching the helper's
		// parameters.
		return CmsApiDataGetterV3.getEpisodeDetail(progrmCode, episodeId, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<Episode> getSegmentDetail(String segmentId) throws Exception {
		return CmsApiDataGetterV3.getSegmentDetail(segmentId, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<ScheduleList>  getAllDaySchedule(String date, String channelCode) throws Exception {
		return CmsApiDataGetterV3.getAllDaySchedule(date, channelCode, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getSubscribeEpisodeListOfProgram(String programCode, String lastID, String sorting) throws Exception {
		return CmsApiDataGetterV3.getSubscribeEpisodeListOfProgram(programCode, lastID, sorting, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getEpisodeListOfProgram(String pCode, String lastID) throws Exception {
		return CmsApiDataGetterV3.getEpisodeListOfProgram(pCode, lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getReviewChannelFreeEpisode(String channelCode, String lastID, boolean isVideo) throws Exception {
		return CmsApiDataGetterV3.getReviewChannelFreeEpisode(channelCode, lastID, isVideo, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getReviewChannelNonFreeEpisode(String channelCode, String lastID, boolean isVideo) throws Exception {
		return CmsApiDataGetterV3.getReviewChannelNonFreeEpisode(channelCode, lastID, isVideo, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getNonFreeTvEpisode(String lastID, int week) throws Exception{
		// The week argument is passed straight through to the helper, along with the last id used
		// for paging.
		return CmsApiDataGetterV3.getNonFreeTvEpisode(lastID, week, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getFreeTvEpisode(String lastID, int week) throws Exception{
		return CmsApiDataGetterV3.getFreeTvEpisode(lastID, week, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getFreeTvEpisode(String channelCode, String lastID, int week) throws Exception{
		// This overload adds a channel code in front of lastID and week; the two-argument form has
		// no channel filter.
		return CmsApiDataGetterV3.getFreeTvEpisode(channelCode, lastID, week, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getTop20Episode(String lastID) throws Exception{
		return CmsApiDataGetterV3.getTop20Episode(lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getTop20RadioEpisode(String lastID) throws Exception{
		return CmsApiDataGetterV3.getTop20RadioEpisode(lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getNew50RadioEpisode(String lastID) throws Exception {
		return CmsApiDataGetterV3.getNew50RadioEpisode(lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getWordcupReviewEpisode(String lastID) throws Exception{
		return CmsApiDataGetterV3.getWordcupReviewEpisode(lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getYettieReviewEpisode(String lastID) throws Exception {
		return CmsApiDataGetterV3.getYettieReviewEpisode(lastID, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> getSegmentReviewEpisode(String segmentId, String lastID) throws Exception {
		return CmsApiDataGetterV3.getSegmentReviewEpisode(segmentId, lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<EpisodeList> getSegmentVividVodReviewEpisode(String lastID) throws Exception{
		return CmsApiDataGetterV3.getSegmentVividVodReviewEpisode(lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<BbsData> getNoticeList(String seq) throws Exception {
		// The notice-list URL from the URL getter is fetched but not used; the request goes to the
		// board URL from getSsfUrl.
		ApiUrlGetter aug = mEnvironment.getUrlGetter();
		aug.getNoticeListUrl();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The board code comes from the config entry "notice_bbs", so the notice board is set by
		// the server config rather than fixed in the app.
		RequestBbsData data = new RequestBbsData(mEnvironment.getClientInitInfo().getBbsInfo().getBbsCode("notice_bbs"));
		
		// seq fills the list request fields of RequestBbsData; the whole object is then sent as
		// one Gson JSON string under the form key "data".
		data.setRequestListData(seq);
		
		map.put("data", new Gson().toJson(data));

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		// POST to the board URL with the API key and no user info, so the notice list is fetched
		// without a user.
		HttpResponse response = mParser.requestBBS(getSsfUrl(), map, 
				"POST", "notice", null, 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsData> result = dp.parse(is, mParser, BbsData.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<EpisodeList> getRelativeEpisodeProgram(String pCode, String lastID) throws Exception {
		return CmsApiDataGetterV3.getRelativeEpisodeProgram(pCode, lastID, mEnvironment, mParser, dp);
	}

	@Override
	public HttpResultDTO<BbsDetailData> getNoticeDetail(String seq)
			throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Same notice board code and transport as getNoticeList; only setRequestDetailData
		// differs, so seq picks one article instead of a page.
		RequestBbsData data = new RequestBbsData(mEnvironment.getClientInitInfo().getBbsInfo().getBbsCode("notice_bbs"));
		
		data.setRequestDetailData(seq);
		
		map.put("data", new Gson().toJson(data));
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestBBS(getSsfUrl(), map, 
				"POST", "notice", null, 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsDetailData> result = dp.parse(is, mParser, BbsDetailData.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<BbsData> getCommentList(String bbsCode, String seq, UserInfo ui) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The caller gives the board code directly; the request goes to the board URL through
		// requestBBS with no user info, so the UserInfo argument does not affect it.
		RequestBbsData data = new RequestBbsData(bbsCode);
		
		data.setRequestListData(seq);
		
		map.put("data", new Gson().toJson(data));
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		HttpResponse response = mParser.requestBBS(getSsfUrl(), map, 
				"POST", "comment", null, 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsData> result = dp.parse(is, mParser, BbsData.class);
		is.close();
		return result;
	}
	
	/**
	 * Overload that can target one article: the board code, article code and SSO token are sent
	 * only when articleCode is non-empty, but the request always goes to the article URL through
	 * requestComment.
	 */
	@Override
	public HttpResultDTO<BbsData> getCommentList(String bbsCode, String articleCode, String seq, UserInfo ui) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		RequestBbsData data = new RequestBbsData(bbsCode);
		Setting setting;
		
		data.setRequestListData(seq);
		
		// With an article code, the article and board codes are copied into the data, and an "sso"
		// JSON holding the service code and the stored login token is added; a missing token is
		// sent as "".
		if(articleCode != null && !"".equals(articleCode)){
			data.setAtc_cd(articleCode);
			data.setBbs_cd(bbsCode);
			setting = MainApp.app.getSetting();
			// If the app has no Setting object, the SSO field is left out and the request goes out
			// with the data field only.
			if(setting != null){
				map.put("sso", new Gson().toJson(new RequestSSOData(mEnvironment.getSvcCode(), setting.getString("kbs_login_token",""))));
			}
		}
		
		
		map.put("data", new Gson().toJson(data));
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		HttpResponse response = mParser.requestComment(getArticleUrl(), map, 
				"POST", "comment", null, 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsData> result = dp.parse(is, mParser, BbsData.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<BbsData> writeComment(String bbsCode,
			String content, UserInfo userInfo, String scre) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		RequestBbsData data = new RequestBbsData(bbsCode);
		Setting setting ;
		data.setRequestWriteData(content);
		
		// scre is set only when non-null; an empty string is still set.
		if(scre != null)
			data.setScre(scre);
		
		// The SNS login flag from settings, or "" when absent, marks which login the comment is
		// written under; it is left unset when there is no Setting object.
		setting = MainApp.app.getSetting();
		if(setting != null){
			data.setS_flag(setting.getString("kbs_login_sns_flag", ""));
		}
		
		
		map.put("data", new Gson().toJson(data));
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		// Unlike the list calls, the user info is passed to requestBBS, so the board write is sent
		// with the user.
		HttpResponse response = mParser.requestBBS(getSsfUrl(), map, 
				"POST", "comment", userInfo, 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsData> result = dp.parse(is, mParser, BbsData.class);
		is.close();
		return result;
	}
	
	@Override
	public HttpResultDTO<BbsData> writeComment(String bbsCode,
			String articleCode, String content, UserInfo userInfo) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		RequestBbsData data = new RequestBbsData(bbsCode);
		Setting setting;
		data.setRequestWriteData(content);
		
		// The article code, board code, nickname, SNS flag and SSO token are sent only when
		// articleCode is non-empty. The nickname, flag and token also need a Setting object;
		// without one only the codes and content are sent.
		if(articleCode != null && !"".equals(articleCode)){
			setting = MainApp.app.getSetting();
			data.setAtc_cd(articleCode);
			data.setBbs_cd(bbsCode);
			if(setting != null){
				data.setNcnm(setting.getString("kbs_login_name", ""));
				data.setS_flag(setting.getString("kbs_login_sns_flag", ""));
				map.put("sso", new Gson().toJson(new RequestSSOData(mEnvironment.getSvcCode(), setting.getString("kbs_login_token",""))));
			}
		}
		

		map.put("data", new Gson().toJson(data));

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		// Article comments are posted to the article URL through requestComment, with the user
		// info and API key.
		HttpResponse response = mParser.requestComment(getArticleUrl(), map, 
				"POST", "comment", userInfo, 
				getApiKey(), headers);
		
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<BbsData> result = dp.parse(is, mParser, BbsData.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<FAQ> getFAQList() throws Exception {
		ApiUrlGetter aug = mEnvironment.getUrlGetter();
		String url = aug.getFAQListURL();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The FAQ list is chosen only by device type, posted with the board URL and API key, and
		// parsed as FAQV3.
		map.put("device_type", mEnvironment.getAppType2());

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestKBase(url, map, 
				"POST", "faq", getSsfUrl(), 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<FAQ> result = dp.parse(is, mParser, FAQV3.class);
		is.close();
		return result;
	}
	
	@Override
	public HttpResultDTO<Promotion> getPromotionList() throws Exception{
		// No network call: the promotion lists are copied out of the stored client init info. The
		// cast works because getClientInitInfo parses into Config; any other IClientInitInfo
		// stored there would throw ClassCastException.
		Config config = (Config) mEnvironment.getClientInitInfo();
		PromotionV3 promotion = new PromotionV3();
		promotion.setLnbPromotion(config.lnb_promotion);
		promotion.setLnbPromotions(config.lnb_promotions);
		promotion.setVodPromotion(config.review_promotion_items);
		promotion.setRadioPromotion(config.radio_review_promotion_items);
		promotion.setChannelPromotion(config.channels_review_promotion_items);
		// The result is built here with code 0 and an empty message; the promotion fields are null
		// if the config left them out.
		return new HttpResultDTO<>(0, "", promotion);
	}

	@Override
	public HttpResultDTO<CommentEvent> getCommentEvent() throws Exception {
		HttpResultDTO<CommentEvent> result = null;
		// The comment event text comes from the bbs config's line event; it is not fetched.
		String event = mEnvironment.getClientInitInfo().getBbsInfo().getLineEvent();
		// When the event is null or empty the method returns null itself, not a DTO with an error
		// code, so callers must null-check the return value.
		if(event != null && event.length() > 0)
			result = new HttpResultDTO<CommentEvent>(0,"success",new CommentEventV3(event));

		return result;
	}

	@Override
	public HttpResultDTO<ISNSResult> writeSNS(String snsName, String userId,
			String link, String imageUrl, String caption, String message) throws  Exception{
		// The write URL depends on the SNS name; the user id is passed to requestKSNS, not put in
		// the form map.
		String url = mEnvironment.getUrlGetter().getSNSWriteUrl(snsName);
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("link", link);
		map.put("message", message);
		
		// Null picture and caption become "", so the map always holds these two keys; link and
		// message are put in as given, null included.
		map.put("picture", imageUrl==null?"":imageUrl);
		map.put("caption", caption==null?"":caption);
		
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		HttpResponse response = mParser.requestKSNS(url, map, "POST", "sns", userId, headers);
		InputStream is = response.getEntity().getContent();
		final HttpResultDTO<ISNSResult> result = dp.parse(is, mParser, SNSResult.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<ISNSResult> logoutSNS(String snsName, String userId) throws Exception{
		// Logout sends no form body (null map), only the user id and the Basic header, to the
		// SNS-specific logout URL.
		String url = mEnvironment.getUrlGetter().getSNSlogoutUrl(snsName);

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestKSNS(url, null, "POST", "sns", userId, headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<ISNSResult> result = dp.parse(is, mParser, SNSResult.class);
		is.close();
        return result;
	}

	@Override
	public HttpResultDTO<ISNSSet> getLoginSNSList(String userId) throws  Exception{
		// Asks for the user's logged-in SNS accounts with no form body; the URL does not depend on
		// the SNS name, unlike write and logout.
		String url = mEnvironment.getUrlGetter().getSNSloginCheckUrl();

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		HttpResponse response = mParser.requestKSNS(url, null, "POST", "sns", userId, headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<ISNSSet> result = dp.parse(is, mParser, SNSSet.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<Zzim> getBestZzim() throws Exception {
		String url = mEnvironment.getUrlGetter().getBestZzimUrl();
		// The best zzim list is requested with an empty map (not null), plus the board URL and API
		// key, and parsed as ZzimV3.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		
		HttpResponse response = mParser.requestKBase(url, map, 
				"POST", "zzim", getSsfUrl(), 
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<Zzim> result = dp.parse(is, mParser, ZzimV3.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<Zzim> getSpecialList(String specialCode) throws Exception{
		// specialCode names an entry in the K API map; null falls back to "best_zzim", so
		// getSpecialList(null) requests that same entry's URL and parses the result as ZzimV3.
		IClientInitInfo.ApiUrl api = getKApi(specialCode != null ? specialCode : "best_zzim");
		String url = api.getUrl();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestKBase(url,map,
				"POST", "zzim", getSsfUrl(),
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<Zzim> result = dp.parse(is, mParser, ZzimV3.class);
		is.close();
		return result;
	}

	@Override
	public HttpResultDTO<ShortenerUrl> getShortenerUrl(String url) throws Exception{
		ApiUrlGetter aug = mEnvironment.getUrlGetter();
		String requestUrl = aug.getShortenerUrl();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The URL to shorten is sent under "long_url"; the service endpoint comes from the URL
		// getter.
		map.put("long_url", url);

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestKBase(requestUrl, map,
				"POST", "shortenerUrl", getSsfUrl(),
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<ShortenerUrl> result = dp.parse(is, mParser, ShortenerUrl.class);
		is.close();
		return result;
	}

	@Override
	public HotClipResultDTO<HotClipListImpl> getHotClips(String apiCode, String[] params, int page, String themeCode) throws Exception {
		// Note the order: this method takes page before themeCode, but passes themeCode before
		// page to the helper.
		return HotClipDataGetter.getHotClips(apiCode, params, themeCode, page, mEnvironment, mParser, dp);
	}

	@Override
	public HotClipResultDTO<HotClipAllListImpl> getHotClipsAll(String apiCode, String[] params, String themeCode) throws Exception {
		return HotClipDataGetter.getHotClipsAll(apiCode, params, themeCode, mEnvironment,mParser, dp);
	}

	@Override
	public HotClipResultDTO<HotClipAuthUrlListImpl> getHotClipAuthUrl(String filename) throws Exception {
		// The single-argument form passes an empty bitrate to the same helper.
		return HotClipDataGetter.getHotClipAuthUrl(filename, "", mEnvironment, mParser, dp);
	}
	@Override
	public HotClipResultDTO<HotClipAuthUrlListImpl> getHotClipAuthUrl(String filename, String bitrate) throws Exception {
		return HotClipDataGetter.getHotClipAuthUrl(filename, bitrate, mEnvironment, mParser, dp);
	}

	@Override
	public HotClipResultDTO<HotClipItemform> getHotClipItem(String clipcode) throws Exception {
		return HotClipDataGetter.getHotClipItem(clipcode, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<InfoCollectImpl> getInfoCollect(String url, String info) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("welcome", info);

		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();

		HttpResponse response = mParser.requestKBase(url, map,
				"POST", "InfoCollect", getSsfUrl(),
				getApiKey(), headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<InfoCollectImpl> result = dp.parse(is, mParser, InfoCollectImpl.class);
		is.close();
		return result;
	}

	//----------------------------------Personal API ---------------------------------------------

	@Override
	public HttpResultDTO<EpisodeList> getFavoriteEpisodeList(String userSeq, String sessionId) throws Exception {
		// From here the personal calls forward user sequence, session id and arguments to
		// CmsApiPersonalV3, adding the inherited mLoginManager; login, ssoLogin, ssoAutoLogin and
		// ssoLogout do not pass it.
		return CmsApiPersonalV3.getFavoriteEpisodeList(userSeq, sessionId, mEnvironment, mParser, dp, mLoginManager);
	}


	@Override
	public HttpResultDTO<FavoriteChannelList> getFavoriteChannelList(String userSeq,
			String sessionId) throws Exception {
		return CmsApiPersonalV3.getFavoriteChannelList(userSeq, sessionId, mEnvironment, mParser, dp, mLoginManager);
		
	}

	@Override
	public HttpResultDTO<CategoryList> getCategoryList(String userSeq, String sessionId, String lastId) throws Exception {
		return CmsApiPersonalV3.getCategoryList(userSeq, sessionId, lastId, mEnvironment, mParser, dp, mLoginManager);
	}
	

	@Override
	public HttpResultDTO<FavoriteChannelList> createFavoriteChannelList(String userSeq, String sessionId, String code, String name, String image) throws Exception {
		return CmsApiPersonalV3.createFavoriteChannelList(userSeq, sessionId, code, name, image, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<FavoriteChannelList> deleteFavoriteChannelList(String userSeq, String sessionId, String code) throws Exception {
		return CmsApiPersonalV3.deleteFavoriteChannelList(userSeq, sessionId, code, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<FavoriteChannelList> deleteBatchFavoriteChannelList(String userSeq, String sessionId, String[] codes) throws Exception{
		// The code array is passed through as is, so a null or empty array is left to the helper
		// to handle.
		return CmsApiPersonalV3.deleteBatchFavoriteChannelList(userSeq, sessionId, codes, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<CategoryList> deleteCategory(String userSeq, String sessionId, String categoryId) throws Exception {
		// Category deletion maps to the helper named getCategoryDelete, which returns the
		// CategoryList type.
		return CmsApiPersonalV3.getCategoryDelete(userSeq, sessionId, categoryId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<FavoriteChannelList> orderSetFavoriteChannelList(String userSeq, String sessionId, String[] codes) throws Exception {
		return CmsApiPersonalV3.orderSetFavoriteChannelList(userSeq, sessionId, codes, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<ProgramList> getSubscriptionList(String userSeq, String sessionId) throws Exception { 
		return CmsApiPersonalV3.getSubscriptionList(userSeq, sessionId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<ProgramList> deleteSubscription(String userSeq, String sessionId, String... codes) throws Exception { 
		// The varargs codes arrive as a String array and are forwarded as one array argument; a
		// call with no codes passes an empty array.
		return CmsApiPersonalV3.deleteSubscription(userSeq, sessionId, codes, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<ProgramList> createSubscription(String userSeq, String sessionId, String code) throws Exception { 
		return CmsApiPersonalV3.createSubscription(userSeq, sessionId, code, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<VoidData> createSubscriptionWithoutList(String userSeq, String sessionId, String code) throws Exception { 
		// Subscribes without asking for the refreshed list, so the result type is VoidData instead
		// of ProgramList.
		return CmsApiPersonalV3.createSubscriptionWithoutList(userSeq, sessionId, code, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<LogCallback> sendOnAirLog(String userSeq, String sessionId, String ca_code, String pg_code, String episodeId, String deviceId, String appId, String appVer, String osType, String osVersion, String duration) throws Exception {
		// The device type is not a parameter; it is read from the environment and placed between
		// deviceId and appId in the helper's argument list.
		String deviceType = mEnvironment.getAppType2();
		return CmsApiPersonalV3.sendOnAirLog(userSeq, sessionId, ca_code, pg_code, episodeId, deviceId, deviceType, appId, appVer, osType, osVersion, duration, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<AlarmList> deleteAlarm(String userSeq, String sessionId, String alarmSeq) throws Exception { 
		return CmsApiPersonalV3.deleteAlarm(userSeq, sessionId, alarmSeq, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<AlarmList> deleteAlarmBatch(String userSeq, String sessionId, String[] alarmSeqs) throws Exception { 
		return CmsApiPersonalV3.deleteAlarmBatch(userSeq, sessionId, alarmSeqs, mEnvironment, mParser, dp, mLoginManager);
	}

	@Override
	public HttpResultDTO<AlarmList> createAlarm(String userSeq, String sessionId, String code, String name, String value, String channelCode, String channelName, String programPlannedDate, String programPlannedStartTime, String programName, String image) throws Exception { 
		// The eleven alarm fields are forwarded unchanged and in the same order to the helper.
		return CmsApiPersonalV3.createAlarm(userSeq, sessionId, code, name, value, channelCode, channelName, programPlannedDate, programPlannedStartTime, programName, image, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<AlarmList> getAlarmList(String userSeq, String sessionId) throws Exception { 
		return CmsApiPersonalV3.getAlarmList(userSeq, sessionId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<Playlist> getPlaylist(String userSeq, String sessionId, String categoryId) throws Exception { 
		return CmsApiPersonalV3.getPlaylist(userSeq, sessionId, categoryId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<Playlist> deletePlaylist(String userSeq, String sessionId, String categoryId, String playlistId) throws Exception { 
		return CmsApiPersonalV3.deletePlaylist(userSeq, sessionId, categoryId, playlistId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<Playlist> deletePlaylistBatch(String userSeq, String sessionId, String categoryId, final String[] playlistIds) throws Exception { 
		return CmsApiPersonalV3.deletePlaylistBatch(userSeq, sessionId, categoryId, playlistIds, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	@Deprecated
	public HttpResultDTO<Playlist> updatePlaylist(String userSeq, String sessionId, String playlistId, String categoryId, String programCode, String episodeId) throws Exception { 
		return CmsApiPersonalV3.updatePlaylist(userSeq, sessionId, playlistId, categoryId, programCode, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<Playlist> createPlaylist(String userSeq, String sessionId, String categoryId, String programCode, String episodeId) throws Exception { 
		return CmsApiPersonalV3.createPlaylist(userSeq, sessionId, categoryId, programCode, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<VoidData> createPlaylistWithOutList(String userSeq, String sessionId, String categoryId, String programCode, String episodeId) throws Exception { 
		// Like createPlaylist, but returns VoidData instead of a refreshed Playlist.
		return CmsApiPersonalV3.createPlaylistWithOutList(userSeq, sessionId, categoryId, programCode, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
		
	@Override
	public HttpResultDTO<EpisodeList> deleteFavorite(String userSeq, String sessionId, String episodeId) throws Exception { 
		return CmsApiPersonalV3.deleteFavorite(userSeq, sessionId, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<EpisodeList> deleteFavoriteBatch(String userSeq, String sessionId, String[] episodeIds) throws Exception {
		return CmsApiPersonalV3.deleteFavoriteBatch(userSeq, sessionId, episodeIds, mEnvironment, mParser, dp, mLoginManager);
	}

	@Override
	public HttpResultDTO<EpisodeList> createFavorite(String userSeq, String sessionId, String episodeId) throws Exception { 
		return CmsApiPersonalV3.createFavorite(userSeq, sessionId, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
		
	@Override
	public HttpResultDTO<CategoryList> createCategory(String userSeq, String sessionId, String categoryName) throws Exception { 
		return CmsApiPersonalV3.createCategory(userSeq, sessionId, categoryName, mEnvironment, mParser, dp, mLoginManager);
	}
		
	@Override
	public HttpResultDTO<CategoryList> updateCategory(String userSeq, String sessionId, String categoryName, String categoryId) throws Exception { 
		return CmsApiPersonalV3.updateCategory(userSeq, sessionId, categoryName, categoryId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<UserInfo> login(String id, String pwd, String deviceId, String deviceToken, String appId, String appVer, String osVer) throws Exception {
		String mode;
		
		// The login mode sent to the helper is the app type from the environment, the same value
		// the other requests send as device_type.
		mode = mEnvironment.getAppType2();
		
		return CmsApiPersonalV3.login(id, pwd, deviceId, mode, deviceToken, appId, appVer, osVer, mEnvironment, mParser, dp);
		
	}
	
	@Override
	public HttpResultDTO<LastPosition> getReviewLastPosition(String userSeq, String sessionId, String episodeId) throws Exception {
		return CmsApiPersonalV3.getReviewLastPosition(userSeq, sessionId, episodeId, mEnvironment, mParser, dp, mLoginManager);
	}
	
	@Override
	public HttpResultDTO<LastPosition> sendReviewLastPosition(String userSeq, String sessionId, String programCode, String episodeId, String deviceId, String playPosition, String playDuration) throws Exception {
		// Playback position and duration are sent as strings, with the program code and device id,
		// so the last position can be read back by getReviewLastPosition.
		return CmsApiPersonalV3.sendReviewLastPosition(userSeq, sessionId, programCode, episodeId, deviceId, playPosition, playDuration, mEnvironment, mParser, dp, mLoginManager);
	}

	@Override
	public HotClipProgramResponse getHotClipsProgram(String apiCode, String[] params, String themeCode) throws Exception {
		// Returns the helper's HotClipProgramResponse directly, not wrapped in a HotClipResultDTO.
		return HotClipDataGetter.getHotClipsProgram(apiCode, params, themeCode, mEnvironment, mParser, dp);
	}

	@Override
	public HotClipResultDTO<HotClipListImpl> getHotClipsProgramDetail(String apiCode, String[] params, String themeCode) throws Exception {
		return HotClipDataGetter.getHotClipsProgramDetail(apiCode, params, themeCode, mEnvironment, mParser, dp); 
	}

	@Override
	public HttpResultDTO<UserInfo> ssoLogin(String userId, String deviceId, String deviceToken, String appId, String appVer, String osVer) throws Exception {
		String mode;
		
		mode = mEnvironment.getAppType2();
		
		// SSO login takes no password; the mode is taken from the app type, as in login.
		return CmsApiPersonalV3.ssoLogin(userId, deviceId, mode, deviceToken, appId, appVer, osVer, mEnvironment, mParser, dp);
	}
	
	@Override
	public SSOAuotLoginResult ssoAutoLogin(String userId, String tokenId, String loginEncstr) throws Exception{
		// Auto-login returns the SSO result type directly rather than an HttpResultDTO, so no
		// result code wrapper is checked here.
		return CmsApiPersonalV3.ssoAutoLogin(userId, tokenId, loginEncstr , mEnvironment, mParser, dp);
	}
	
	@Override
	public SSOAuotLoginResult ssoLogout(String tokenId) throws Exception{
		return CmsApiPersonalV3.ssoLogout(tokenId, mEnvironment, mParser, dp);
	}
	
	@Override
	public HotClipResultDTO<HotClipListImpl> getHotClipGenre(String apiCode, String[] params) throws Exception {
		return HotClipDataGetter.getHotClipGenre(apiCode, params, mEnvironment, mParser, dp);
	}
	
	@Override
	public HttpResultDTO<HotClipProgramCheckItem> getHotClipProgramCheck(String apiCode, String[] params) throws Exception{
		return HotClipDataGetter.getHotClipProgramCheck(apiCode, params, mEnvironment, mParser, dp);
	}

	@Override
	public HotClipResultDTO<HotClipItemform> adViewCount(String shortclip_id) throws Exception{
		return HotClipDataGetter.adViewCount(shortclip_id, mEnvironment, mParser, dp);
	}
	@Override
	public HttpResultDTO<LauncherItemList> getLauncherItemInfo() throws Exception {
		// The launcher list uses the same GET shape as getClientInitInfo (device_type and
		// app_version, "CLIENT_INIT" tag, same numeric arguments) but takes its URL from the K API
		// entry "launcher_app_list".
		IClientInitInfo.ApiUrl api = getKApi("launcher_app_list");
		String url = api.getUrl();
		String[] keys = {"device_type", "app_version"};
		String[] values = {mEnvironment.getAppType2(),  Utils.getVersionName(MainApp.app)};
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		HttpResponse response = mParser.request(url, keys, values, 1, "GET", 
				"CLIENT_INIT", null, 0, 1, 10000, 10000, headers);
		InputStream is = response.getEntity().getContent();
		// The body is parsed into LauncherItemListImpl, and the stream is closed only when the
		// parse succeeds.
		HttpResultDTO<LauncherItemList> data = dp.parse(is, mParser, LauncherItemListImpl.class);
		is.close();
		return data;
	}

	@Override
	public HttpResultDTO<UserKInfo> getUserKInfo() throws Exception {
		// Same request shape as getLauncherItemInfo, against the K API entry "userk", with the
		// reply parsed into UserKInfoImpl.
		IClientInitInfo.ApiUrl api = getKApi("userk");
		String url = api.getUrl();
		String[] keys = {"device_type", "app_version"};
		String[] values = {mEnvironment.getAppType2(),  Utils.getVersionName(MainApp.app)};
		Header[] headers = new Header[1];
		headers[0] = getKBasicAuthoHeader();
		HttpResponse response = mParser.request(url, keys, values, 1, "GET",
				"CLIENT_INIT", null, 0, 1, 10000, 10000, headers);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<UserKInfo> data = dp.parse(is, mParser, UserKInfoImpl.class);
		is.close();
		return data;
	}

}
