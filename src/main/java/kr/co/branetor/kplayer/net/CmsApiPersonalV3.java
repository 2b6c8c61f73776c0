/*
 * Static helpers that call the CMS personal-data endpoints: VOD positions, favorite episodes and
 * channels, play categories and playlists, program subscriptions, alarms and the on-air log, plus
 * the login and SSO calls. Most methods look up an ApiUrl by key in the environment's CMS API map
 * and take the query parameters ParamParsingUtil.parseQuery extracts from it. They add user_seq
 * and session_id, POST through BaseHttpParser.requestCmsBase and parse the body into an
 * HttpResultDTO with a V3 class. On result code 2 they log in again once through LoginManager and
 * repeat the request with the new user sequence and session. Create calls first compare a
 * server-side count with the ApiUrl's max count, and several mutations end by re-reading the full
 * list, which the list readers assemble page by page.
 */
package kr.co.branetor.kplayer.net;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.AlarmListV3;
import kr.co.branetor.kplayer.dto.Category;
import kr.co.branetor.kplayer.dto.CategoryList;
import kr.co.branetor.kplayer.dto.CategoryListV3;
import kr.co.branetor.kplayer.dto.Count;
import kr.co.branetor.kplayer.dto.CountV3;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.FavoriteChannelList;
import kr.co.branetor.kplayer.dto.FavoriteChannelListV3;
import kr.co.branetor.kplayer.dto.FavoriteEpisodeListV3;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo.ApiUrl;
import kr.co.branetor.kplayer.dto.LastPosition;
import kr.co.branetor.kplayer.dto.LastPositionV3;
import kr.co.branetor.kplayer.dto.LogCallback;
import kr.co.branetor.kplayer.dto.LogCallbackV3;
import kr.co.branetor.kplayer.dto.Playlist;
import kr.co.branetor.kplayer.dto.PlaylistV3;
import kr.co.branetor.kplayer.dto.Program;
import kr.co.branetor.kplayer.dto.ProgramList;
import kr.co.branetor.kplayer.dto.SubProgramListV3;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.dto.UserInfoV3;
import kr.co.branetor.kplayer.dto.VoidData;
import kr.co.branetor.kplayer.dto.parser.DataParser;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.sso.data.SSOAuotLoginResult;

import org.apache.http.HttpResponse;

/**
 * Package-private holder of static request methods with no instance state. Every call gets the
 * environment, HTTP parser, data parser and login manager as arguments. The warnings are
 * suppressed because the paging and limit paths build raw HttpResultDTO and List values.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class CmsApiPersonalV3 {

	// Number of extra attempts after a session rejection. The retry loops start at this value and
	// stop once it reaches zero, so with 1 each request is sent at most twice.
	public static final int RELOGIN_COUNT = 1;

	// Reads the stored position for one episode from the "personal_vod_log_read" endpoint and
	// returns the parsed LastPositionV3 result, retrying once after a relogin on code 2.
	static HttpResultDTO<LastPosition> getReviewLastPosition(
			String userSeq, String sessionId, 
			String episodeId,
			AppEnvironment mEnvironment, BaseHttpParser mParser,
			DataParser dp, LoginManager lm) throws Exception {
		
		// Counts down relogins. After one code-2 result it drops to 0, and the loop condition
		// still allows one more pass. A second code 2 fails the relogin > 0 test and exits, so at
		// most two requests are sent.
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<LastPosition> result;
		do {
			// The ApiUrl is looked up again on every pass, so a retry uses whatever entry the map
			// holds at that moment.
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_vod_log_read");
			String url = api.getUrl();
			// A fresh parameter map is built on each pass, so the retry carries the refreshed
			// user_seq and session_id rather than the rejected ones.
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("episode_id", episodeId);
			// The last argument to requestCmsBase is null, and the label names this call for the
			// parser.
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "getReviewLastPosition", null);
			InputStream is = response.getEntity().getContent();
			// The parsed result's code drives the retry decision below: 2 means session rejected,
			// and any other code ends the loop.
			result = dp.parse(is, mParser, LastPositionV3.class);
			is.close();

			// result 2: the session was rejected, so log in again with the last login info and retry
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				// A relogin that returns 0 overwrites the local userSeq and sessionId for the next
				// pass. These are parameter copies, so the caller does not see the new session.
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					// A failed relogin leaves result holding the code-2 response, which is what
					// the caller receives.
					break;
				}
			}else{
				// Any code other than 2, or a second code 2 after the retry is used up, ends the
				// loop with that response.
				break;
			}
		}while(relogin >= 0);

		return result;		
	}


	// Reports a play position and duration for an episode to "personal_vod_log_status". It follows
	// the same single-relogin retry and returns the parsed LastPositionV3 result.
	static HttpResultDTO<LastPosition> sendReviewLastPosition(
			String userSeq, String sessionId, 
			String programCode, String episodeId,
			String deviceId, String playPosition, String playDuration,
			AppEnvironment mEnvironment, BaseHttpParser mParser,
			DataParser dp, LoginManager lm) throws Exception {
		
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<LastPosition> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_vod_log_status");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("program_code", programCode);
			map.put("episode_id", episodeId);
			map.put("device_id", deviceId);
			// Position and duration are passed through as the caller's strings, with no conversion
			// or range check here.
			map.put("play_position", playPosition);
			map.put("play_duration", playDuration);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "sendReviewLastPosition", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, LastPositionV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
			
		return result;		
	}
	

	// Reads the user's favorite episodes from "personal_favorite_episode_list" in one request.
	// This method does no paging and retries once on code 2.
	static HttpResultDTO<EpisodeList> getFavoriteEpisodeList(String userSeq, String sessionId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		HttpResultDTO<EpisodeList> result;
		int relogin = RELOGIN_COUNT;
		do{
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_episode_list");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			// The trace label here differs from the method name, which matters when matching logs
			// to this call.
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "FavoriteEpisodeList",null);
			InputStream is = response.getEntity().getContent();			
			result = dp.parse(is, mParser, FavoriteEpisodeListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
			
		return result;
	}
	
	// Reads favorite channels from "personal_favorite_channel_list" in a single request, with the
	// usual one-relogin retry on code 2.
	static HttpResultDTO<FavoriteChannelList> getFavoriteChannelList(String userSeq, String sessionId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<FavoriteChannelList> result;
		do{
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_channel_list");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "FavoriteChannelList", null);
			InputStream is = response.getEntity().getContent();			
			result = dp.parse(is, mParser, FavoriteChannelListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		
		return result;
	}

	// Collects every play category by requesting pages from "personal_playcategory_list" until a
	// page reports no more. Each page's items are appended to the first page's list. Any page that
	// ends with a nonzero code makes the whole call return code 1 and drops what was gathered.
	static HttpResultDTO<CategoryList> getCategoryList(
			String userSeq,
			String sessionId,
			String lastId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		CategoryList list = null;

		HttpResultDTO dto;
		// The paging cursor starts at the caller's lastId. Unlike the other list readers, paging
		// can resume from a given item; the create and update methods pass "" to start from the
		// top.
		String xlId = lastId;

		do {
			// The relogin budget resets for every page, so a long listing may log in again once
			// per page.
			int relogin = RELOGIN_COUNT;
			do{
				ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playcategory_list");
				String url = api.getUrl();
				String position = xlId;
				Map<String, Object> map = ParamParsingUtil.parseQuery(api);
				map.put("user_seq", userSeq);
				map.put("session_id", sessionId);
				// position tells the server where to continue. After each page it becomes the id
				// of the last item collected so far.
				map.put("position", position);
				HttpResponse response = mParser.requestCmsBase(url, map, "POST", "CategoryList", null);
				InputStream is = response.getEntity().getContent();		

				dto = dp.parse(is, mParser, CategoryListV3.class);
				is.close();
				
				if(dto.getResult() == 2 && relogin > 0){
					relogin--;
					HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
					if(loginResult.getResult() == 0){
						UserInfo ui = loginResult.getObject();
						userSeq = ui.getUserSeq();
						sessionId = ui.getSessionId();
					}else{
						break;
					}
				}else{
					break;
				}								
			}while(relogin >= 0);
			
			
			// Covers both server errors and a code 2 that survived the retry. Partial pages are
			// discarded and a new HttpResultDTO(1, "") is returned.
			if (dto.getResult() != 0) {
				return new HttpResultDTO(1, "");
			}

			// The first successful page supplies the list object that later pages are merged into.
			if (list == null) {
				list = (CategoryList) dto.getObject();
				List<? extends Category> l = list.getList();
				// An empty first page returns the parsed response itself, with its own code and
				// message, instead of the wrapped success result built at the end.
				if (l.size() <= 0) {
					return dto;
				}

				// Example: if the first page ends with an item whose id is "c20", the next request
				// is sent with position "c20".
				xlId = l.get(l.size() - 1).getId();
			} else {
				// Later pages only contribute their items and their more-flag; their own list
				// object is then dropped.
				CategoryList tmp = (CategoryList) dto.getObject();
				List l = list.getList();
				List data = tmp.getList();
				l.addAll(data);
				// The more-flag of the newest page replaces the stored one. That flag is what ends
				// the outer loop.
				list.setMore(tmp.hasMore());
				// The cursor is read from the merged list, so an empty later page keeps the
				// previous cursor instead of failing on index -1.
				xlId = ((Category) l.get(l.size() - 1)).getId();
			}

		} while (list != null && list.hasMore());
		
		if (list == null) {
			dto = new HttpResultDTO(1, "");
		} else {
			// The merged list is returned in a new result with code 0 and message "SUCCESS", not
			// in any page's parsed response.
			dto = new HttpResultDTO(0, "SUCCESS", list);
		}

		return dto;
	}	

	
	// Adds a channel to favorites through "personal_favorite_channel_create". The current favorite
	// count is checked against the endpoint's max count first, and the response is returned as a
	// FavoriteChannelListV3 result.
	static HttpResultDTO<FavoriteChannelList> createFavoriteChannelList(String userSeq, String sessionId, 
			String channelCode, String channelName, String channelImage,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {

		int relogin = RELOGIN_COUNT;
		HttpResultDTO<FavoriteChannelList> result;
		do{
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_channel_create");
			// The count endpoint is separate from the create endpoint, but the limit it is
			// compared with comes from the create ApiUrl.
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_channel_count");
			// getCount runs its own relogin retry. Any session it refreshes stays inside that
			// call, so the create request below still sends this method's current values.
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			// A failed count query is reported as code 1, and no create request is sent.
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			// result 3: the server-side maximum count has been reached
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("channel_code", channelCode);
			map.put("channel_name", channelName);
			map.put("channel_image", channelImage);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "FavoriteChannelList", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, FavoriteChannelListV3.class);
			is.close();
			
			// A relogin here loops back to the count check, so the retry re-reads the count with
			// the new session before creating.
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);		
		return result;
	}


	// Removes one channel from favorites through "personal_favorite_channel_delete". The parsed
	// FavoriteChannelListV3 response is returned directly, without a separate list read.
	static HttpResultDTO<FavoriteChannelList> deleteFavoriteChannelList(String userSeq, String sessionId, String channelCode,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<FavoriteChannelList> result;
		do{
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_channel_delete");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("channel_code", channelCode);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "deleteFavoriteChannelList", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteChannelListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);		
		return result;
	}


	// Removes several favorite channels in one request to the same delete endpoint by repeating
	// the channel_code parameter.
	static HttpResultDTO<FavoriteChannelList> deleteBatchFavoriteChannelList(String userSeq, String sessionId, String[] channelCode,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<FavoriteChannelList> result;
		do{
			// This batch form sends only the key and value arrays. Unlike the single delete, it
			// adds no parameters taken from the ApiUrl query.
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_channel_delete");
			String url = api.getUrl();

			// Two leading slots hold user_seq and session_id. Example: three channel codes give
			// arrays of length 5, with the codes at indexes 2 to 4.
			String[] keys = new String[2 + channelCode.length];
			String[] values = new String[2 + channelCode.length];
			keys[0] = "user_seq";
			keys[1] = "session_id";
			values[0] = userSeq;
			values[1] = sessionId;

			for(int i = 0; i < channelCode.length; i++){
				// The same key is repeated once per code. That is why parallel arrays are used
				// here instead of a map, which would keep only the last value for a key.
				keys[2 + i] = "channel_code";
				values[2 + i] = channelCode[i];
			}

			// This requestCmsBase overload takes parallel key and value arrays. A null channelCode
			// array fails earlier on .length, and an empty one sends only the session pair.
			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "deleteBatchFavoriteChannelList", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteChannelListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);		
		return result;
	}


	// Deletes one play category through "personal_playcategory_delete" and returns that endpoint's
	// parsed CategoryListV3 response, without re-reading the category list.
	static HttpResultDTO<CategoryList> getCategoryDelete(
			String userSeq,
			String sessionId,
			String id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {

		int relogin = RELOGIN_COUNT;
		HttpResultDTO<CategoryList> result;
		do{
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playcategory_delete");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("category_id", id);

			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "getCategoryDelete", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, CategoryListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
	return result;
}


	// Sends a new ordering of favorite channels. Each channel code is posted with an order number
	// that counts down from the array length, so the first code gets the highest number.
	static HttpResultDTO<FavoriteChannelList> orderSetFavoriteChannelList(String userSeq, String sessionId, String[] channelCodes,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<FavoriteChannelList> result;
		do{
			int loopLength = channelCodes.length;
			// Two session slots plus a channel_code/order_no pair per channel. Example: three
			// channels give arrays of length 8.
			String[] keys = new String[2+(loopLength)*2];
			String[] values = new String[2+(loopLength)*2];
			keys[0] = "user_seq";
			keys[1] = "session_id";
			values[0] = userSeq;
			values[1] = sessionId;
			
			for (int i=0; i<loopLength;i++){
				keys[2+i*2]		= "channel_code";
				keys[2+i*2+1] 	= "order_no";
				values[2+i*2] 	= channelCodes[i];
				// Example: for codes [A, B, C] the pairs are A→3, B→2 and C→1. An empty array
				// sends only user_seq and session_id.
				values[2+i*2+1]	= Integer.toString(loopLength-i);
			}
			// This URL comes from a dedicated getter rather than the CMS API map, so no ApiUrl
			// query parameters are added.
			String url = mEnvironment.getUrlGetter().getFavoriteChannelListOrderSetUrl();
			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "orderSetFavoriteChannel", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteChannelListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);		
		return result;
	}

	// Collects every subscribed program from "personal_subscribe_program_list" by following
	// position cursors until a page reports no more. On any page failure it returns code 1 and
	// drops partial results.
	static HttpResultDTO<ProgramList> getSubscriptionList(
			String userSeq, String sessionId, 
			AppEnvironment mEnvironment, BaseHttpParser mParser,
			DataParser dp, LoginManager lm) throws Exception {
		ProgramList list = null;

		HttpResultDTO dto;
		// Paging always starts from an empty cursor here; there is no parameter to resume.
		String xlId = "";

		do {
			int relogin = RELOGIN_COUNT;

			do{

				ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_list");
				String url = api.getUrl();
				String position = xlId;
				Map<String, Object> map = ParamParsingUtil.parseQuery(api);
				map.put("user_seq", userSeq);
				map.put("session_id", sessionId);
				map.put("position", position);
				HttpResponse response = mParser.requestCmsBase(url, map, "POST",
						"SubscriptionList", null);
				InputStream is = response.getEntity().getContent();
				dto = dp.parse(is, mParser, SubProgramListV3.class);
				is.close();

				if(dto.getResult() == 2 && relogin > 0){
					relogin--;
					HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
					if(loginResult.getResult() == 0){
						UserInfo ui = loginResult.getObject();
						userSeq = ui.getUserSeq();
						sessionId = ui.getSessionId();
					}else{
						break;
					}
				}else{
					break;
				}
			}while(relogin >= 0);
			// A nonzero code on any page aborts the whole listing with a new code-1 result.
			if (dto.getResult() != 0) {
				return new HttpResultDTO(1, "");
			}

			if (list == null) {
				list = (ProgramList) dto.getObject();
				List<? extends Program> l = list.getList();
				if (l.size() <= 0) {
					return dto;
				}

				// The next request continues after the last Program collected so far.
				xlId = l.get(l.size() - 1).getId();
			} else {
				ProgramList tmp = (ProgramList) dto.getObject();
				List l = list.getList();
				List data = tmp.getList();
				l.addAll(data);
				list.setMore(tmp.hasMore());
				xlId = ((Program) l.get(l.size() - 1)).getId();
			}

		} while (list != null && list.hasMore());
		
		if (list == null) {
			dto = new HttpResultDTO(1, "");
		} else {
			dto = new HttpResultDTO(0, "SUCCESS", list);
		}

		return dto;
	}


	// Deletes one or more subscriptions with repeated program_code parameters, then on success
	// returns a fresh full subscription list in place of the delete response.
	static HttpResultDTO<ProgramList> deleteSubscription(String userSeq, String sessionId, String[] programCode,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<ProgramList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_delete");
			String url = api.getUrl();
			ParamParsingUtil.parseQuery(api);

			// Arrays hold the session pair followed by one program_code slot per entry. Example:
			// two codes give length 4.
			String[] keys = new String[2 + programCode.length];
			String[] values = new String[2 + programCode.length];
			keys[0] = "user_seq";
			keys[1] = "session_id";
			values[0] = userSeq;
			values[1] = sessionId;

			for(int i = 0; i < programCode.length; i++){
				keys[2 + i] = "program_code";
				values[2 + i] = programCode[i];
			}

			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "deleteSubscription", null);
			InputStream is = response.getEntity().getContent();

	
			result = dp.parse(is, mParser, SubProgramListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		// On success the result becomes whatever getSubscriptionList returns, so a failed re-read
		// turns a successful delete into code 1. The refreshed session values from any relogin
		// above are passed along.
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getSubscriptionList(userSeq, sessionId, mEnvironment, mParser, dp, lm);
		}

		return result;
	}


	// Subscribes to a program after checking the subscription count against the create endpoint's
	// max count. On success it replaces the response with a full re-read of the subscription list.
	static HttpResultDTO<ProgramList> createSubscription(String userSeq, String sessionId, String programCode,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<ProgramList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_count");
			// Count failure gives code 1 and a limit hit gives code 3. Both skip the re-read below
			// because their code is not 0.
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("program_code", programCode);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createSubscription", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, SubProgramListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);

		// Only a code-0 create triggers the re-read. The returned list is assembled by
		// getSubscriptionList, not taken from the create response.
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getSubscriptionList(userSeq, sessionId, mEnvironment, mParser, dp, lm);
		}

		return result;
	}


	// Posts a play-duration record for a live channel and program to "personal_onair_log_status",
	// along with device and app details, and returns the parsed LogCallbackV3 result.
	static HttpResultDTO<LogCallback> sendOnAirLog(String userSeq, String sessionId, String channelCode, String programCode,
			String episodeId, String deviceId, String deviceType,
			String appId, String appVersion, String osType, String osVersion,
			String playDuration, AppEnvironment mEnvironment,
			BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<LogCallback> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_onair_log_status");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("channel_code", channelCode);
			map.put("program_code", programCode);
			map.put("episode_id", episodeId);
			map.put("device_id", deviceId);
			map.put("device_type", deviceType);
			map.put("app_id", appId);
			// The server parameter names are app_ver and os_ver, which differ from the method's
			// parameter names.
			map.put("app_ver", appVersion);
			map.put("os_type", osType);
			map.put("os_ver", osVersion);
			map.put("play_duration", playDuration);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "sendOnAirLog", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, LogCallbackV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		
		return result;
	}


	// Deletes one alarm by id and, on success, returns a complete alarm list read back through
	// getAlarmList instead of the delete response.
	static HttpResultDTO<AlarmList> deleteAlarm(String userSeq, String sessionId, String alarmId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		HttpResultDTO<AlarmList> result;
		int relogin = RELOGIN_COUNT;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_alarm_delete");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("alarm_id", alarmId);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "deleteAlarm", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, AlarmListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		// The list re-read uses the possibly refreshed session. If that read fails, the caller
		// gets code 1 even though the delete succeeded.
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getAlarmList(userSeq, sessionId, mEnvironment, mParser, dp, lm);
		}

		return result;
	}

	// Batch form of alarm deletion: repeated alarm_id parameters go in one request to the same
	// delete endpoint, followed by a full alarm-list re-read on success.
	static HttpResultDTO<AlarmList> deleteAlarmBatch(String userSeq, String sessionId, String[] alarmIds,
													 AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		HttpResultDTO<AlarmList> result;
		int relogin = RELOGIN_COUNT;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_alarm_delete");
			String url = api.getUrl();
			ParamParsingUtil.parseQuery(api);

			// Example: three alarm ids give arrays of length 5, with user_seq and session_id in
			// front.
			String[] keys = new String[2 + alarmIds.length];
			String[] values = new String[2 + alarmIds.length];
			keys[0] = "user_seq";
			keys[1] = "session_id";
			values[0] = userSeq;
			values[1] = sessionId;

			for(int i = 0; i < alarmIds.length; i++){
				keys[2 + i] = "alarm_id";
				values[2 + i] = alarmIds[i];
			}

			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "deleteAlarmBatch", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, AlarmListV3.class);
			is.close();

			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getAlarmList(userSeq, sessionId, mEnvironment, mParser, dp, lm);
		}

		return result;
	}

	// Posts to the given count ApiUrl and parses a CountV3 result. The create methods use it for
	// their limit checks, with the same single-relogin retry as the other calls.
	static HttpResultDTO<Count> getCount(ApiUrl api, String userSeq, String sessionId, HashMap<String, Object> additionalParams,
			BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<Count> result;
		do {
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			// The extra parameters are added after the session pair, so a key such as user_seq in
			// additionalParams would replace the value set above. Null means none.
			if(additionalParams != null){
				map.putAll(additionalParams);
			}

			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "getCount", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, CountV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
			
		return result;
	}


	// Creates an alarm for a scheduled program after checking the alarm count against the create
	// endpoint's max count. It returns the parsed AlarmListV3 response of the create call.
	static HttpResultDTO<AlarmList> createAlarm(String userSeq, String sessionId, String programCode, String alarmTitle,
			String alarmTime, String channelCode, String channelName,
			String programPlannedDate, String programPlannedStartTime,
			String programTitle, String imageUrl,
			AppEnvironment mEnvironment,
			BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<AlarmList> result;
		do {
			// The URL getter is read once per pass and used for both the create and count entries.
			ApiUrlGetter aug = mEnvironment.getUrlGetter();
			ApiUrl api = (ApiUrl) aug.getCmsApi().get("personal_alarm_create");
			ApiUrl countApi = (ApiUrl) aug.getCmsApi().get("personal_alarm_count");
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}

			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			// A null program code is sent as an empty string. The other text fields are put as
			// given.
			map.put("program_code", programCode == null ? "" : programCode);
			map.put("alarm_title", alarmTitle);
			map.put("alarm_time", alarmTime);
			map.put("channel_code", channelCode);
			map.put("channel_name", channelName);
			// A null image URL is also replaced by an empty string before sending.
			map.put("image_url", imageUrl == null ? "" : imageUrl);
			map.put("program_planned_date", programPlannedDate);
			map.put("program_planned_start_time", programPlannedStartTime);
			map.put("program_title", programTitle);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createAlarm", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, AlarmListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		return result;
	}


	// Collects every alarm from "personal_alarm_list" page by page, following the last alarm's id.
	// Any failed page makes it return code 1.
	static HttpResultDTO<AlarmList> getAlarmList(String userSeq, String sessionId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		// Unlike the category and subscription readers, the ApiUrl and URL are resolved once
		// before paging and reused for every page and retry.
		ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_alarm_list");
		String url = api.getUrl();
		AlarmList list = null;

		HttpResultDTO dto;
		String xlId = "";

		do {
			int relogin = RELOGIN_COUNT;

			do{
				Map<String, Object> map = ParamParsingUtil.parseQuery(api);
				map.put("user_seq", userSeq);
				map.put("session_id", sessionId);
				// The first request sends an empty position, and later ones send the id of the
				// last alarm collected so far.
				map.put("position", xlId);
				HttpResponse response = mParser.requestCmsBase(url, map, "POST", "getAlarmList", null);
				InputStream is = response.getEntity().getContent();

				dto = dp.parse(is, mParser, AlarmListV3.class);
				is.close();
				
				if(dto.getResult() == 2 && relogin > 0){
					relogin--;
					HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
					if(loginResult.getResult() == 0){
						UserInfo ui = loginResult.getObject();
						userSeq = ui.getUserSeq();
						sessionId = ui.getSessionId();
					}else{
						break;
					}
				}else{
					break;
				}				
			}while(relogin >= 0);
			
			// A nonzero code after the retry discards the alarms gathered so far.
			if (dto.getResult() != 0) {
				return new HttpResultDTO(1, "");
			}

			if (list == null) {
				list = (AlarmList) dto.getObject();
				List<? extends Alarm> l = list.getList();
				if (l.size() <= 0) {
					return dto;
				}

				xlId = l.get(l.size() - 1).getId();
			} else {
				AlarmList tmp = (AlarmList) dto.getObject();
				List l = list.getList();
				List data = tmp.getList();
				l.addAll(data);
				list.setMore(tmp.hasMore());
				// The cursor comes from the merged list, so an empty later page cannot cause an
				// index error.
				xlId = ((Alarm) l.get(l.size() - 1)).getId();
			}

		} while (list != null && list.hasMore());
		
		if (list == null) {
			dto = new HttpResultDTO(1, "");
		} else {
			dto = new HttpResultDTO(0, "SUCCESS", list);
		}

		return dto;
	}

	// Collects every playlist entry in one category from "personal_playlist_list" by paging on the
	// last episode id. Each request carries category_id alongside the cursor.
	static HttpResultDTO<Playlist> getPlaylist(String userSeq, String sessionId, String category_id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_list");
		String url = api.getUrl();
		Playlist list = null;
		HttpResultDTO dto;
		String xlId = "";
		do {
			int relogin = RELOGIN_COUNT;

			do{
				Map<String, Object> map = ParamParsingUtil.parseQuery(api);
				map.put("user_seq", userSeq);
				map.put("session_id", sessionId);
				// The same category_id is sent on every page, so all merged entries come from one
				// category.
				map.put("category_id", category_id);
				map.put("position", xlId);
				HttpResponse response = mParser.requestCmsBase(url, map, "POST", "getPlaylist", null);
				InputStream is = response.getEntity().getContent();

				dto = dp.parse(is, mParser, PlaylistV3.class);
				is.close();
				
				if(dto.getResult() == 2 && relogin > 0){
					relogin--;
					HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
					if(loginResult.getResult() == 0){
						UserInfo ui = loginResult.getObject();
						userSeq = ui.getUserSeq();
						sessionId = ui.getSessionId();
					}else{
						break;
					}
				}else{
					break;
				}								
			}while(relogin >= 0);			
			if (dto.getResult() != 0) {
				return new HttpResultDTO(1, "");
			}

			if (list == null) {
				list = (Playlist) dto.getObject();
				List<? extends Episode> l = list.getList();
				if (l.size() <= 0) {
					return dto;
				}

				// Example: if the first page ends with an Episode whose id is "e50", the second
				// request is sent with position "e50".
				xlId = l.get(l.size() - 1).getId();
			} else {
				Playlist tmp = (Playlist) dto.getObject();
				List l = list.getList();
				List data = tmp.getList();
				l.addAll(data);
				list.setMore(tmp.hasMore());
				xlId = ((Episode) l.get(l.size() - 1)).getId();
			}

		} while (list != null && list.hasMore());
		
		if (list == null) {
			dto = new HttpResultDTO(1, "");
		} else {
			dto = new HttpResultDTO(0, "SUCCESS", list);
		}

		return dto;
	}

	// Deletes one playlist entry and then re-reads the playlist of the given category. The
	// category is used only for that re-read; the delete request does not send it.
	static HttpResultDTO<Playlist> deletePlaylist(String userSeq, String sessionId, String category_id, String playlist_id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<Playlist> result;
		do {
			// The delete URL comes from a dedicated getter, not the CMS API map.
			String url = mEnvironment.getUrlGetter().getDeletePlaylistUrl();
			// A plain map is used, so no ApiUrl query parameters go with this request.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("playlist_id", playlist_id);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "deletePlaylist", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, PlaylistV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		// Success swaps in the full playlist for category_id. A failed re-read yields code 1.
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getPlaylist(userSeq, sessionId, category_id, mEnvironment, mParser, dp, lm);
		}
		
		return result;
	}

	// Deletes several playlist entries with repeated playlist_id parameters. This batch form also
	// sends category_id, and on success it returns the re-read playlist.
	static HttpResultDTO<Playlist> deletePlaylistBatch(String userSeq, String sessionId, String category_id, String[] playlist_id,
													   AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<Playlist> result;
		do {
			String url = mEnvironment.getUrlGetter().getDeletePlaylistUrl();

			// Three fixed slots (user_seq, session_id, category_id) come before the ids. Example:
			// two ids give length 5.
			String[] keys = new String[3 + playlist_id.length];
			String[] values = new String[3 + playlist_id.length];
			keys[0] = "user_seq";
			keys[1] = "session_id";
			keys[2] = "category_id";
			values[0] = userSeq;
			values[1] = sessionId;
			values[2] = category_id;

			for(int i = 0; i < playlist_id.length; i++){
				keys[3 + i] = "playlist_id";
				values[3 + i] = playlist_id[i];
			}

			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "deletePlaylistBatch", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, PlaylistV3.class);
			is.close();

			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getPlaylist(userSeq, sessionId, category_id, mEnvironment, mParser, dp, lm);
		}

		return result;
	}

	// Updates a playlist entry's program and episode through "personal_playlist_update". The
	// category is used only for the playlist re-read that replaces a successful response.
	@Deprecated
	static HttpResultDTO<Playlist> updatePlaylist(String userSeq, String sessionId, String playlist_id, String category_id, String program_code, String episode_id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<Playlist> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_update");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("playlist_id", playlist_id);
			map.put("program_code", program_code);
			map.put("episode_id", episode_id);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "updatePlaylist", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, PlaylistV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getPlaylist(userSeq, sessionId, category_id, mEnvironment, mParser, dp, lm);
		}
		return result;
	}

	// Adds an episode to a category's playlist after a per-category count check. On success it
	// returns the re-read playlist of that category.
	static HttpResultDTO<Playlist> createPlaylist(String userSeq, String sessionId, String category_id, String program_code, String episode_id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<Playlist> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_count");
			// The count query carries category_id, so the max count is checked against entries in
			// this category only.
			HashMap<String, Object> countParams = new HashMap<String, Object>();
			countParams.put("category_id", category_id);
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, countParams, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("category_id", category_id);
			map.put("program_code", program_code);
			map.put("episode_id", episode_id);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createPlaylist", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, PlaylistV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		// On success the create response is replaced by the paged playlist of the same category.
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getPlaylist(userSeq, sessionId, category_id, mEnvironment, mParser, dp, lm);
		}
		
		return result;
	}	


	// Same count check and create request as createPlaylist, but it parses the response as
	// VoidData and skips the playlist re-read. Only the result code matters to the caller.
	static HttpResultDTO<VoidData> createPlaylistWithOutList(String userSeq, String sessionId, String category_id, String program_code, String episode_id,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<VoidData> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playlist_count");
			HashMap<String, Object> countParams = new HashMap<String, Object>();
			countParams.put("category_id", category_id);
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, countParams, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("category_id", category_id);
			map.put("program_code", program_code);
			map.put("episode_id", episode_id);
			// The trace label is shared with createPlaylist, so the two calls cannot be told apart
			// by label.
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createPlaylist", null);
			InputStream is = response.getEntity().getContent();
			result = dp.parse(is, mParser, VoidData.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		return result;
	}		


	// Removes one favorite episode and returns the parsed FavoriteEpisodeListV3 response of the
	// delete call, without re-reading the list.
	static HttpResultDTO<EpisodeList> deleteFavorite(String userSeq, String sessionId, String episodeId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<EpisodeList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_episode_delete");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("episode_id", episodeId);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "deleteFavorite", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteEpisodeListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		return result;

	}

	// Removes several favorite episodes in one request. It sends repeated episode_id parameters
	// and appends the ApiUrl's own query parameters.
	static HttpResultDTO<EpisodeList> deleteFavoriteBatch(String userSeq, String sessionId, String[] episodeId,
												   AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<EpisodeList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_episode_delete");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			// Sized for the session pair, each episode id and every parsed query parameter.
			// Example: three ids and one query parameter give length 6.
			String[] keys = new String[2 + episodeId.length + map.size()];
			Object[] values = new Object[2 + episodeId.length + map.size()];

			keys[0] = "user_seq";
			keys[1] = "session_id";
			values[0] = userSeq;
			values[1] = sessionId;


			// The loop index starts at 2, so episodeId[i-2] fills slots 2 through n+1 in order.
			for(int i =2; i < 2 + episodeId.length; i++) {
				keys[i] = "episode_id";
				values[i] = episodeId[i-2];
			}

			// the parameters from the api url follow the episode ids
			Set<String> serverKeys = map.keySet();
			Iterator<String> it = serverKeys.iterator();
			// Query parameters fill the slots after the ids, in the map's iteration order. The
			// iterator advances once per slot, matching map.size().
			for(int i=0; i<map.size(); i++){
				String key = it.next();
				keys[episodeId.length + 2 + i] = key;
				values[episodeId.length + 2  + i] = map.get(key);
			}

			HttpResponse response = mParser.requestCmsBase(url, keys, values, "POST", "deleteFavoriteBatch", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteEpisodeListV3.class);
			is.close();

			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		return result;
	}

	// Adds an episode to favorites after checking the favorite count against the create endpoint's
	// max count. It returns the parsed create response without a list re-read.
	static HttpResultDTO<EpisodeList> createFavorite(String userSeq, String sessionId, String episodeId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<EpisodeList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_episode_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_favorite_episode_count");
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("episode_id", episodeId);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createFavorite", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, FavoriteEpisodeListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		return result;
	}

	// Creates a play category after the category count check. On success it returns the full
	// category list read through getCategoryList.
	static HttpResultDTO<CategoryList> createCategory( String userSeq, String sessionId, String name,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<CategoryList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playcategory_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playcategory_count");
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("category_name", name);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createCategory", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, CategoryListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		if(result.getResult() == 0){
			// An empty lastId makes getCategoryList page from the start, so the caller receives
			// every category.
			result = CmsApiPersonalV3.getCategoryList(userSeq, sessionId, "", mEnvironment, mParser, dp, lm);
		}		
		return result;
	}

	// Renames a category by id through "personal_playcategory_update", then on success re-reads
	// the whole category list from the start.
	static HttpResultDTO<CategoryList> updateCategory(String userSeq, String sessionId, String name, String categoryId,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<CategoryList> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_playcategory_update");
			String url = api.getUrl();
			Map<String, Object> map = ParamParsingUtil.parseQuery(api);
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("category_name", name);
			map.put("category_id", categoryId);
			HttpResponse response = mParser.requestCmsBase(url, map,"POST", "updateCategory", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, CategoryListV3.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);
		if(result.getResult() == 0){
			result = CmsApiPersonalV3.getCategoryList(userSeq, sessionId, "", mEnvironment, mParser, dp, lm);
		}
		return result;
	}


	// Subscribes to a program with the same count check as createSubscription, but it returns only
	// a VoidData result and does no list re-read.
	static HttpResultDTO<VoidData> createSubscriptionWithoutList(String userSeq, String sessionId, String programCode,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp, LoginManager lm) throws Exception {
		int relogin = RELOGIN_COUNT;
		HttpResultDTO<VoidData> result;
		do {
			ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_create");
			ApiUrl countApi = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("personal_subscribe_program_count");
			HttpResultDTO<Count> countResult = CmsApiPersonalV3.getCount(countApi, userSeq, sessionId, null, mParser, dp, lm);
			if (countResult.getResult() != 0) {
				result = new HttpResultDTO(1, "");
				break;
			}
			Count count = countResult.getObject();
			if(count == null || count.getCount() >= api.getMaxCount()){
				result = new HttpResultDTO(3, "");
				break;
			}
			
			String url = api.getUrl();
			// A plain map is used here, so unlike createSubscription no ApiUrl query parameters
			// are sent.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("user_seq", userSeq);
			map.put("session_id", sessionId);
			map.put("program_code", programCode);
			HttpResponse response = mParser.requestCmsBase(url, map, "POST", "createSubscriptionWithoutList", null);
			InputStream is = response.getEntity().getContent();

			result = dp.parse(is, mParser, VoidData.class);
			is.close();
			
			if(result.getResult() == 2 && relogin > 0){
				relogin--;
				HttpResultDTO<UserInfo> loginResult = lm.loginNoAsyncWithLastLoginInfo();
				if(loginResult.getResult() == 0){
					UserInfo ui = loginResult.getObject();
					userSeq = ui.getUserSeq();
					sessionId = ui.getSessionId();
				}else{
					break;
				}
			}else{
				break;
			}
		}while(relogin >= 0);

		return result;
	}
	
	// Logs in with an id and password through "security_login" and returns the parsed UserInfoV3
	// result. There is no retry because no session exists yet.
	public static HttpResultDTO<UserInfo> login(String userId, String userPw, String deviceId, String devicetype,
			String deviceToken, String appId, String appVersion, String osVersion,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {

		ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("security_login");
		String url = api.getUrl();
		Map<String, Object> map = ParamParsingUtil.parseQuery(api);
		map.put("login_id", userId);
		map.put("password", userPw);
		// system_id comes from the environment rather than a parameter, and the password goes into
		// the same POST parameter map as the other fields.
		map.put("system_id", mEnvironment.getCmsSystemId());
		map.put("device_id", deviceId);
		map.put("device_type", devicetype);
		map.put("device_token", deviceToken);
		map.put("app_id", appId);
		map.put("app_ver", appVersion);
		// os_type is fixed to "Android" for every login request.
		map.put("os_type", "Android");
		map.put("os_ver", osVersion);
		HttpResponse response = mParser.requestCmsBase(url, map, "POST", "login", null);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<UserInfo> result = dp.parse(is, mParser, UserInfoV3.class);
		is.close();
		return result;		
	}
	
	// Opens a CMS session for an id already authenticated by SSO. It posts to "security_session"
	// with device and app details but no password, and returns the parsed UserInfoV3 result.
	public static HttpResultDTO<UserInfo> ssoLogin(
			String userId, String deviceId, String devicetype,
			String deviceToken, String appId, String appVersion, 
			String osVersion, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
		ApiUrl api = (ApiUrl) mEnvironment.getUrlGetter().getCmsApi().get("security_session");
		String url = api.getUrl();
		Map<String, Object> map = ParamParsingUtil.parseQuery(api);
		map.put("login_id", userId);
		map.put("system_id", mEnvironment.getCmsSystemId());
		map.put("device_id", deviceId);
		map.put("device_type", devicetype);
		map.put("device_token", deviceToken);
		map.put("app_id", appId);
		map.put("app_ver", appVersion);
		map.put("os_type", "Android");
		map.put("os_ver", osVersion);
		// This call reuses the "login" trace label of the password login.
		HttpResponse response = mParser.requestCmsBase(url, map, "POST", "login", null);
		InputStream is = response.getEntity().getContent();
		HttpResultDTO<UserInfo> result = dp.parse(is, mParser, UserInfoV3.class);
		is.close();
		return result;	
	}

	// Checks an SSO auto-login with a GET request whose query string is built from the service
	// code, user id, token id and encoded login string. The JSON answer is read with Gson into an
	// SSOAuotLoginResult.
	public static SSOAuotLoginResult ssoAutoLogin(
			String userId, String tokenId, String loginEncstr,
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception{

		// The arguments are concatenated into the URL as given, with "?" before svccode and "&"
		// before each later field.
		String url = mEnvironment.getAutoLoginUrl() + "?svccode=" + mEnvironment.getSvcCode();	
		url += "&user_id=" + userId;
		url += "&token_id=" + tokenId;
		url += "&login_encstr=" + loginEncstr;
		
		// A GET with a null parameter map, so all data travels in the URL built above.
		HttpResponse response = mParser.requestCmsBase(url, null, "GET", "Autologin", null);
		InputStream is = response.getEntity().getContent();
		Gson gson = new Gson();
		SSOAuotLoginResult result;
		try {
			// The parser turns the body into a JSON element and Gson maps it. The finally block
			// closes the stream even when parsing throws.
			result = gson.fromJson(mParser.getJsonElementForGson(is), SSOAuotLoginResult.class);
		} finally {
			is.close();
		}
		return result;
	}

	// Ends an SSO session by sending the token id to the environment's logout URL with a GET. The
	// JSON reply is parsed into an SSOAuotLoginResult.
	public static SSOAuotLoginResult ssoLogout(String tokenId, 
			AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception{

		String url = mEnvironment.getLogoutUrl();
		// The token is appended with "&", so the configured logout URL must already contain a
		// query string for this to form a valid parameter.
		url += "&token_id=" + tokenId;
		
		HttpResponse response = mParser.requestCmsBase(url, null, "GET", "logout", null);
		InputStream is = response.getEntity().getContent();
		Gson gson = new Gson();
		SSOAuotLoginResult result;
		try {
			result = gson.fromJson(mParser.getJsonElementForGson(is), SSOAuotLoginResult.class);
		} finally {
			is.close();
		}
		return result;
	}	
}
