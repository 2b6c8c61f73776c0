/*
 * Static helpers that query the broadcaster's content-management API for channels, episode
 * details, day schedules and VOD lists, each returning an HttpResultDTO built by DataParser. Every
 * method follows the same path. It looks up an endpoint through the environment's ApiUrlGetter,
 * builds request parameters (usually starting from ParamParsingUtil.parseQuery on an ApiUrl
 * entry), sends the request through BaseHttpParser, then hands the response body stream to
 * DataParser with the DTO class to produce. Most list calls take a caller-supplied last ID as the
 * "position" parameter, while the day schedule loops over numbered pages itself. Several lists
 * bound results by yyyyMMdd strings that getDateBefore computes from the environment's VOD
 * catch-up day count.
 */
package kr.co.branetor.kplayer.net;

import android.util.Base64;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.BroadcastGenrePgList;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.EpisodeListV3;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.GenreEpisodeListV3;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo.ApiUrl;
import kr.co.branetor.kplayer.dto.ScheduleItemV3;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.ScheduleListV3;
import kr.co.branetor.kplayer.dto.SegmentListV3;
import kr.co.branetor.kplayer.dto.ThemeEpListV3;
import kr.co.branetor.kplayer.dto.TopList;
import kr.co.branetor.kplayer.dto.parser.DataParser;
import kr.co.branetor.kplayer.time.KCalendarGetter;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.jdom.IllegalDataException;

/**
 * Holds no fields: the environment, HTTP parser and data parser arrive as arguments on every call,
 * so each method depends only on what it is given plus the clock and the default environment.
 */
class CmsApiDataGetterV3 {
      
    
    
    
    /**
     * 채널정보를 조회한다.
     * @return Channels 객체
     */
    @SuppressWarnings("unchecked")
    static HttpResultDTO<Channels> getChannels(String channelType, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)throws Exception{
        HttpResultDTO<Channels> channels = null;

        // The channel endpoint comes from a dedicated getter rather than the CMS endpoint map used
        // by most other methods here.
        ApiUrlGetter aug = mEnvironment.getUrlGetter();
        String url = aug.getChannelsUrl();
        String type = mEnvironment.getAppType2();

        // This is the only request in this class that sends an Authorization header: a Basic
        // credential string, Base64-encoded with NO_WRAP so no line break ends up inside the
        // header value.
        Header header = new BasicHeader("Authorization", "Basic "+Base64.encodeToString("<api-user>:<api-password>".getBytes(), Base64.NO_WRAP));
        Header[] headers = {header};

        // The server is sent "android_pad" for tablet builds, so the "android_tab" app type is
        // renamed before it goes into device_type.
        if(type.equals("android_tab")){
            type = "android_pad";
        }
        HttpResponse response = null;
        Map<String, Object> params = new HashMap<String, Object>();
        // Both branches send device_type and beta "0"; channel_type is added only when a channel
        // type is given, so null asks for channels without that filter.
        if (channelType == null) {
            params.put("device_type", type);
            params.put("beta", "0");
        } else {
            params.put("device_type", type);
            params.put("beta", "0");
            params.put("channel_type", channelType);
        }

        // A GET through requestKBase with a parameter map and the header array; the two nulls are
        // passed through unchanged to requestKBase.
        response = (HttpResponse) mParser.requestKBase(url,params,"GET","channels",null,null, headers);
        InputStream is = response.getEntity().getContent();


        // The URL getter decides which concrete class the channel response is parsed into, so the
        // DTO type follows the configured API version.
        channels = dp.parse(is, mParser, aug.getType(Channels.class));
        // The stream is closed only after parsing finishes; if parse throws, the exception
        // propagates before this line runs.
        is.close();

        return channels;
    }

    /**
     * 그룹 코드에 해당하는 프로그램 정보를 조회한다.
     * @return BroadCast Group Pg List dto
     */
    @SuppressWarnings("unchecked")
    static HttpResultDTO<BroadcastGenrePgList> getEpisodeGroupCode(String groupCode, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception{ 
        HttpResultDTO<BroadcastGenrePgList> result = null;

        ApiUrlGetter aug = mEnvironment.getUrlGetter();
        String url = aug.getBroadcastGenrePgList();
        // keys and values are parallel arrays: the group code is sent under group_code_matching at
        // the same index.
        String[] keys = {"group_code_matching"};
        String[] values = {groupCode};

        // Uses the array-based requestCmsBase overload as a POST, tagged "Episode_Group_Code".
        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,keys, values,"POST","Episode_Group_Code",null);
        InputStream is = response.getEntity().getContent();
        result = dp.parse(is,mParser, BroadcastGenrePgList.class);
        is.close();
        return result;
    }
 

    /**
     * 해당 에피소드의 상세 정보를 조회한다.
     * @param episodeId 에피소드 ID
     * @return Episode 객체
     */
    @SuppressWarnings("unchecked")

    static HttpResultDTO<Episode> getEpisodeDetail(String progrmCode, String episodeId, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)throws Exception{
       

        HttpResultDTO<Episode> result = null;
        ApiUrlGetter aug = mEnvironment.getUrlGetter();
        String url = aug.getEpisodeDetailUrl();
        // Only the episode ID is sent to the detail endpoint.
        String[] keys = {"episode_id"};
        String[] values = {episodeId};

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,keys,values,"POST","Episode_Detail",null);
        InputStream is = response.getEntity().getContent();
        // The body is parsed as EpisodeV3 and returned to the caller as an Episode result.
        result = dp.parse(is,mParser,EpisodeV3.class);
        is.close();
        return result;
    }

    /**
     * Fetches one segment's detail from the "broadcast_segment_read" CMS entry and parses the body
     * as a single segment item rather than a full episode.
     */
    static HttpResultDTO<Episode> getSegmentDetail(
            String segmentId, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)throws Exception{


        HttpResultDTO<Episode> result = null;
        // A missing "broadcast_segment_read" entry leaves api null, and the getUrl call below then
        // throws a NullPointerException.
        ApiUrl api = getApi(mEnvironment, "broadcast_segment_read");
        String url = api.getUrl();
        String[] keys = {"segment_id"};
        String[] values = {segmentId};

        // The request reuses the "Episode_Detail" tag, and the segment ID is sent under
        // segment_id.
        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,keys,values,"POST","Episode_Detail",null);
        InputStream is = response.getEntity().getContent();
        result = dp.parse(is,mParser,SegmentListV3.Segment_episode_itemsItem.class);
        is.close();
        return result;
    }


    /**
     * 해당 날짜의 하루 전체 편성표를 조회한다.
     * @param date 요청날짜
     * @return ScheduleList 객체
     */
    @SuppressWarnings("unchecked")
    static HttpResultDTO<ScheduleList> getAllDaySchedule(String date, String channelCode, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)throws Exception{
        // A null date is rejected before any request is made; jdom's IllegalDataException is an
        // unchecked exception, so callers see it alongside the declared Exception.
        if(date == null ) throw new IllegalDataException("date is null");
        HttpResultDTO<ScheduleListV3> result = null;
        ScheduleListV3 list = null;

        ApiUrlGetter aug = mEnvironment.getUrlGetter();
        Map<String, ApiUrl> apis = aug.getCmsApi();
        // The first page comes from the "broadcast_schedule_list" CMS entry, and that entry's own
        // query supplies the base parameters.
        ApiUrl api = apis.get("broadcast_schedule_list");
        String url = api.getUrl();

        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        // planned_day is always sent; channel_code_matching is added only for a specific channel,
        // so null fetches every channel's schedule for that day.
        if (channelCode == null) {
            params.put("planned_day", date);
        } else {
            params.put("planned_day", date);
            params.put("channel_code_matching", channelCode);
        }
        // A page size of 3000 is requested so that a single page usually covers the day; the loop
        // below handles any remainder.
        params.put("page", "1");
        params.put("page_size", "3000");

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","Schedule",null);
        InputStream is = response.getEntity().getContent();
        // The parse target for the schedule comes from the URL getter, and the result is read
        // below as ScheduleListV3.
        result = dp.parse(is,mParser, aug.getType(ScheduleList.class));
        is.close();

        // The first page's list becomes the accumulator that later pages are appended to; the
        // first result's own status code is not kept.
        list = result.getObject();

        // Page 1 has already been fetched, so the loop starts numbering at 2.
        int page = 2;

        // 남은 페이지가 있으면 이어서 받아 목록에 붙인다.
        while(list != null &&
                list.hasMore() &&
                list.getList()!= null){
            // Follow-up pages are posted to the URL from getScheduleListUrl, while their query
            // still comes from the broadcast_schedule_list entry.
            url = aug.getScheduleListUrl();

            ScheduleItemV3 last = (ScheduleItemV3) list.getList().get(0);
            last.getId();
            // Parameters are rebuilt from the API entry each round, and the same day and channel
            // filters are re-added so every page uses identical criteria.
            params = ParamParsingUtil.parseQuery(api);
            if (channelCode == null) {
                params.put("planned_day", date);
            } else {
                params.put("planned_day", date);
                params.put("channel_code_matching", channelCode);
            }        params.put("page", "" + page);
            params.put("page_size", "3000");

            response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","Schedule",null);

            is = response.getEntity().getContent();
            result = dp.parse(is,mParser, aug.getType(ScheduleList.class));
            is.close();


            ScheduleListV3 reObj = result.getObject();
            // Items from each further page are appended to the first page's list, so the returned
            // object holds the whole day in server order.
            list.getList().addAll(result.getObject().getList());
            // The accumulated list takes the latest page's more-flag, which is the only thing that
            // ends the loop; a reply without more stops it after appending.
            list.setMore(reObj.hasMore());
            page++;
        }
        // Builds a fresh result: code 1 with no object when the first page gave no list, otherwise
        // code 0 with the merged list. For example, two pages of 3000 and 500 items return code 0
        // with 3500 items.
        return list == null ? new HttpResultDTO<ScheduleList>(1,"") : new HttpResultDTO<ScheduleList>(0,"",list);
    }


    /**
     * Looks up an entry in the environment's CMS API map by key; a key missing from the map yields
     * null, and callers that go straight to getUrl then throw a NullPointerException.
     */
    private static ApiUrl getApi(AppEnvironment mEnvironment, String key) {
        ApiUrlGetter aug = mEnvironment.getUrlGetter();
        Map<String, ApiUrl> apis = aug.getCmsApi();
        return apis.get(key);
    }

    /**
     * 채널별 지난 VOD (모든 프로그램)
     */
    static HttpResultDTO<EpisodeList> getRadioTotalEpisodeByChannelCode(
            String channelCode, String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser,
            DataParser dp)
            throws Exception {

        // Uses the same radio review endpoint as getRadioTotalEpisode, narrowed here by
        // channel_code_matching.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_radio_total_list");


        String url = api.getUrl();

        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        params.put("channel_code_matching", channelCode);
        // A null last ID is replaced by an empty string, so the position key is always present in
        // the request.
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getRadioTotalEpisode",null);
        InputStream is = response.getEntity().getContent();


        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);


        return eposodeList;
    }

    /**
     * 라디오 전체 지난 VOD (채널 구분 없음)
     */
    static HttpResultDTO<EpisodeList> getRadioTotalEpisode(
            String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser,
            DataParser dp)
            throws Exception {

        // Same endpoint as the per-channel variant but without a channel filter, so results span
        // all radio channels.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_radio_total_list");

        String url = api.getUrl();

        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        // position is the only parameter added on top of the API entry's own query.
        params.put("position", lastID == null ? "" : lastID);
        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getRadioTotalEpisode",null);
        InputStream is = response.getEntity().getContent();


        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);


        return eposodeList;
    }

    /**
     * 라디오 프로그램 TOP 20 VOD
     */
    static HttpResultDTO<EpisodeList> getRadioTopEpisode(
            String programCode, String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser,
            DataParser dp)
            throws Exception {

        // Per-program radio top-20 list: the program code filters the list, and the body is parsed
        // as TopList rather than EpisodeListV3.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_radio_top20_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        params.put("program_code_matching", programCode );
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse res = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getRadioTopEpisode", null);
        InputStream is = res.getEntity().getContent();
        HttpResultDTO<EpisodeList>  result = dp.parse(is, mParser, TopList.class);

        return result;
    }

    /**
     * Returns the local date a given number of days before today as yyyyMMdd, using the calendar
     * from KCalendarGetter.
     */
    private static String getDateBefore(int date) {
        Calendar c = KCalendarGetter.getInstance();

        // Calendar.add rolls month and year boundaries, so subtracting 7 days in the first week of
        // a month lands correctly in the previous month; 0 gives today.
        c.add(Calendar.DATE, -date);

        // Calendar months are zero-based, so 1 is added; zero padding keeps the string at eight
        // digits, which the range parameters below depend on.
        return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 라디오 프로그램 최신 VOD
     */
    static HttpResultDTO<EpisodeList> getRadioNewEpisode(
            String programCode, String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser,
            DataParser dp)
            throws Exception {

        // Per-program radio list of newest episodes, built the same way as the top-20 call but
        // parsed as EpisodeListV3.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_radio_new20_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        params.put("program_code_matching", programCode );
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse res = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getRadioNewEpisode", null);
        InputStream is = res.getEntity().getContent();
        HttpResultDTO<EpisodeList> result = dp.parse(is,
                mParser, EpisodeListV3.class);

        return result;

    }

    /**
     * 구독 프로그램 VOD
     */
    static HttpResultDTO<EpisodeList> getSubscribeEpisodeListOfProgram(String programCode,
                                                                  String lastID, String sorting, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {

        // Episode list for a subscribed program, read from the personal subscription endpoint.
        ApiUrl api = getApi(mEnvironment, "personal_subscribe_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("program_code_matching", programCode);
        params.put("position", lastID == null ? "" : lastID);
        // Ascending by planned date, then by start time, is the default; only the exact string
        // "desc" flips both keys, so null or any other value stays ascending.
        String sortParam = "program_planned_date asc,program_planned_start_time asc";
        if (sorting != null && sorting.equals("desc")) {
            sortParam = "program_planned_date desc,program_planned_start_time desc";
        }
        params.put("sorting", sortParam);

        HttpResponse res = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getEpisodeListOfProgram", null);
        InputStream is = res.getEntity().getContent();
        HttpResultDTO<EpisodeList> result = dp.parse(is, mParser,
                EpisodeListV3.class);
        return result;

    }


    static HttpResultDTO<EpisodeList> getEpisodeListOfProgram(String programCode,
                                                              String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {

        // TV review episodes related to one program; the date range below is applied only to some
        // programs.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_tv_relation_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        // The history-code check reads the default environment, while the catch-up length comes
        // from the environment passed in, so the two settings can come from different objects.
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        if(!ae.getHistoryCode().contains(programCode)){
                // For programs not found in the history codes, results are limited to the catch-up
                // window as "from~to". For example, with a catch-up of 7 this sends the date 7
                // days ago, then "~", then today, each in yyyyMMdd form.
                params.put("program_planned_date_fromto", getDateBefore(mEnvironment.getVodCatchUp()) + "~" + getDateBefore(0));
        }

        params.put("program_code_matching", programCode);
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse res = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "getEpisodeListOfProgram", null);
        InputStream is = res.getEntity().getContent();
        HttpResultDTO<EpisodeList> result = dp.parse(is, mParser,
                EpisodeListV3.class);
        return result;

    }

    /**
     * 풀버전(관련영상)
     */
    static HttpResultDTO<EpisodeList> getRelativeEpisodeProgram(String programCode,
                                                                String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {

        // lastID is normalised once up front and then sent directly as position.
        if (lastID == null) {
            lastID = "";
        }


        // Uses the live-TV relation endpoint instead of the review one, with the same history-code
        // date rule as getEpisodeListOfProgram.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_tv_relation_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
        if(!ae.getHistoryCode().contains(programCode)){
                params.put("program_planned_date_fromto", getDateBefore(mEnvironment.getVodCatchUp()) + "~" + getDateBefore(0));
        }

        params.put("program_code_matching", programCode);
        params.put("position", lastID);

        // The request tag "EpisodeListOfProgram" differs from the one used by
        // getEpisodeListOfProgram, although the parameters are built the same way.
        HttpResponse res = (HttpResponse) mParser.requestCmsBase(url, params, "POST", "EpisodeListOfProgram", null);
        InputStream is = res.getEntity().getContent();
        HttpResultDTO<EpisodeList> result = dp.parse(is,
                mParser, EpisodeListV3.class);
        return result;

    }



    static HttpResultDTO<EpisodeList> getReviewChannelNonFreeEpisode(String channelCode,
                                                                     String lastID, boolean isVideo, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {

        // Paid episodes for one channel, from the CMS entry keyed
        // "broadcast_review_channel_conpia_episode_list".
        ApiUrl api = getApi(mEnvironment, "broadcast_review_channel_conpia_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // Video requests get only an upper bound: episodes planned on or before the catch-up date.
        // Non-video requests carry no date filter.
        if (isVideo) {
            params.put("program_planned_date_below", getDateBefore(mEnvironment.getVodCatchUp()));
        }
        params.put("channel_code_matching", channelCode);
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getReviewChannelEpisode",null);
        InputStream is = response.getEntity().getContent();

        // Paid channel lists are parsed as ThemeEpListV3, unlike the free channel list, which uses
        // EpisodeListV3.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,ThemeEpListV3.class);

        return eposodeList;

    }

    static HttpResultDTO<EpisodeList> getReviewChannelFreeEpisode(String channelCode,
                                                                  String lastID, boolean isVideo, AppEnvironment mEnvironment,
                                                                  BaseHttpParser mParser, DataParser dp) throws Exception {

        ApiUrl api = getApi(mEnvironment, "broadcast_review_channel_free_episode_list");

        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);



        // Free video lists use a range one day shorter than the catch-up count. With a catch-up of
        // 7, the range runs from 6 days ago through today.
        if (isVideo) {
            params.put("program_planned_date_fromto",
                    getDateBefore(mEnvironment.getVodCatchUp() - 1) + "~" + getDateBefore(0));
        }
        params.put("channel_code_matching", channelCode);
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getReviewChannelEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);
        return eposodeList;

    }

    /**
     * Paid TV review list across channels, always bounded above by the catch-up date.
     */
    static HttpResultDTO<EpisodeList> getNonFreeTvEpisode(String lastID, int week, AppEnvironment mEnvironment,
                                                          BaseHttpParser mParser, DataParser dp) throws Exception {
        ApiUrl api = getApi(mEnvironment, "broadcast_review_pay_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // Unlike the channel variant, this bound is applied unconditionally, with no video flag.
        params.put("program_planned_date_below", getDateBefore(mEnvironment.getVodCatchUp()));

        // A week of 0 means no week filter; any other value is sent as its decimal string.
        if (week != 0) {
            //주별 컨텐츠 요청
            params.put("program_planned_week_matching", Integer.toString(week));
        }

        params.put("position", lastID == null ? "" : lastID);
        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getNonFreeTvEpisode",null);
        InputStream is = response.getEntity().getContent();

        // Parsed as ThemeEpListV3, matching the other paid list.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,ThemeEpListV3.class);

        return eposodeList;
    }

    /**
     * Free TV review list limited to the catch-up window, with optional week and channel filters.
     */
    static HttpResultDTO<EpisodeList> getFreeTvEpisode(String channelCode, String lastID, int week, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        ApiUrl api = getApi(mEnvironment, "broadcast_review_free_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // The date range is always sent here. For example, a catch-up of 14 covers the date 14
        // days ago through today.
        params.put("program_planned_date_fromto", getDateBefore(mEnvironment.getVodCatchUp()) + "~" + getDateBefore(0));
        if (week != 0) {
            //주별 컨텐츠 요청
            params.put("program_planned_week_matching", Integer.toString(week));
        }
        // A null channel code leaves out channel_code_matching, which is how the overload below
        // asks for all channels.
        if(channelCode != null) {
            params.put("channel_code_matching", channelCode);
        }

        params.put("position", lastID == null ? "" : lastID);
        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getFreeTvEpisode",null);
        InputStream is = response.getEntity().getContent();
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);

        return eposodeList;
    }
    //채널 구분 없이 조회.
    static HttpResultDTO<EpisodeList> getFreeTvEpisode(String lastID, int week, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Delegates with a null channel so every channel is included; all other filters behave as
        // in the full version.
        return getFreeTvEpisode(null, lastID, week, mEnvironment, mParser, dp);
    }

    /**
     * TV top-20 list: it sends only the API entry's own query, with no position parameter added.
     */
    static HttpResultDTO<EpisodeList> getTop20Episode(String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        ApiUrl api = getApi(mEnvironment, "broadcast_live_tv_top20_episode_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);


        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getTop20Episode",null);
        InputStream is = response.getEntity().getContent();

        // Parsed as TopList, like the radio top-20 lists.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,TopList.class);
        return eposodeList;
    }

    /**
     * 라디오 top20 VOD
     */
    public static HttpResultDTO<EpisodeList> getTop20RadioEpisode(String lastID,
                                                                  AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp)
            throws Exception {

        // Radio top-20 review list across all channels, paged by position.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_radio_top20_list");
        String url = api.getUrl();

        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // Same null-to-empty rule for position as the other list calls.
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getTop20RadioEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,TopList.class);

        return eposodeList;
    }

    public static HttpResultDTO<EpisodeList> getNew50RadioEpisode(String lastID,
                AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Newest radio review episodes across channels, from the
        // "broadcast_review_radio_new50_list" entry.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_radio_new50_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getNew50RadioEpisode",null);
        InputStream is = response.getEntity().getContent();

        // Parsed as a plain EpisodeListV3 list.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);

        return eposodeList;
    }

    public static HttpResultDTO<EpisodeList> getWordcupReviewEpisode(String lastID,
                                                                  AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Review list from the "broadcast_review_worldcup_list" CMS entry, with no filter besides
        // position.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_worldcup_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getWordcupReviewEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);
        return eposodeList;
    }
    public static HttpResultDTO<EpisodeList> getYettieReviewEpisode(String lastID,
                                                                  AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Same request shape as the previous method, pointed at the "broadcast_review_yettie_list"
        // entry.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_yettie_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getYettieReviewEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,EpisodeListV3.class);
        return eposodeList;
    }

    /**
     * 세그먼트 다시보기 목록
     */
    public static HttpResultDTO<EpisodeList> getSegmentReviewEpisode(String segmentId, String lastID,
                                                                     AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        ApiUrl api = getApi(mEnvironment, "broadcast_review_segment_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // The segment ID is sent as group_code_matching; null becomes an empty string so the key
        // is always present.
        params.put("group_code_matching", segmentId == null ? "" : segmentId);
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getSegmentReviewEpisode",null);
        InputStream is = response.getEntity().getContent();

        // This parse overload also receives the API entry and the last ID, so the segment list
        // parser gets the request context as well as the body.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is, mParser, SegmentListV3.class, api, lastID);
        return eposodeList;
    }




    public static HttpResultDTO<EpisodeList> getSegmentVividVodReviewEpisode(
            String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Segment review list from the "broadcast_review_segment_vividvod_list" entry, with no
        // group filter and only position added.
        ApiUrl api = getApi(mEnvironment, "broadcast_review_segment_vividvod_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getSegmentVividVodReviewEpisode",null);
        InputStream is = response.getEntity().getContent();

        // Parsed through the same context-aware overload as getSegmentReviewEpisode.
        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is, mParser, SegmentListV3.class, api, lastID);
        return eposodeList;
    }

    static HttpResultDTO<EpisodeList> getDramaTVEpisode(String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Drama genre list from the live endpoint, parsed as GenreEpisodeListV3 like the two genre
        // lists below.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_drama_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        // Genre lists use a lower bound: only episodes planned on or after the date catch-up days
        // ago. A catch-up of 7 keeps the last 7 days plus today.
        params.put("program_planned_date_above", getDateBefore(mEnvironment.getVodCatchUp()));
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getDramaTVEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,GenreEpisodeListV3.class);
        return eposodeList;
    }

    static HttpResultDTO<EpisodeList> getEntertainmentTVEpisode(String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Same lower-bound rule and parse type as the drama list, using the entertainment entry.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_entertainment_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("program_planned_date_above", getDateBefore(mEnvironment.getVodCatchUp()));
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getEntertainmentTVEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,GenreEpisodeListV3.class);
        return eposodeList;
    }

    static HttpResultDTO<EpisodeList> getCultureTVEpisode(String lastID, AppEnvironment mEnvironment, BaseHttpParser mParser, DataParser dp) throws Exception {
        // Same lower-bound rule and parse type as the drama list, using the culture entry.
        ApiUrl api = getApi(mEnvironment, "broadcast_live_culture_list");
        String url = api.getUrl();
        Map<String, Object> params = ParamParsingUtil.parseQuery(api);

        params.put("program_planned_date_above", getDateBefore(mEnvironment.getVodCatchUp()));
        params.put("position", lastID == null ? "" : lastID);

        HttpResponse response = (HttpResponse) mParser.requestCmsBase(url,params,"POST","getCultureTVEpisode",null);
        InputStream is = response.getEntity().getContent();

        HttpResultDTO<EpisodeList> eposodeList = dp.parse(is,mParser,GenreEpisodeListV3.class);
        return eposodeList;
    }
}
