/*
 * Keeps one shared manager for the currently selected PlayerData, the loaded episode list and the
 * hot clip list. AsyncTask subclasses load these, and registered ResultCallbacks are told when
 * each task starts and finishes. request picks the server call from the type of data, whether it
 * is video or radio, and whether it is a segment. A MORE request continues after the last loaded
 * episode and appends to the list, while REFRESH replaces the list. Only one task of each kind
 * runs at a time: a request made while one is running is dropped, and the task field is cleared in
 * onPostExecute.
 */
package kr.co.branetor.kplayer.module;

import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.EpisodeList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrl;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlList;
import kr.co.branetor.kplayer.dto.HotClipAuthUrlListImpl;
import kr.co.branetor.kplayer.dto.HotClipItem;
import kr.co.branetor.kplayer.dto.HotClipItemImpl;
import kr.co.branetor.kplayer.dto.HotClipList;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.Segment;
import kr.co.branetor.kplayer.dto.ZzimItem;
import kr.co.branetor.kplayer.hotclip.HotClipUtils;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.view.Section;

public class ProgramInfoDataManager {
    /**
     * REFRESH loads the first page and replaces the stored list; MORE loads the page after the
     * last stored item and appends it.
     */
    public static final int REFRESH = 0;
    public static final int MORE = 1;
    private DownloadEpisodeListTask task;
    private GetClipList getClipListTask;
    private GetAuthUrl getAuthUrl;

    private static ProgramInfoDataManager mInstance;
    DataGetter mGetter;

    private EpisodeList list;
    private HotClipListImpl hotClipList;
    PlayerData data;
    boolean top20 = false;
    /**
     * Callbacks are always walked through a toArray snapshot, so a callback may add or remove
     * itself while being notified.
     */
    List<ResultCallback> mCallbacks;
    AppEnvironment appEnvironment;

    /**
     * @param mainContext
     * @return
     */
    public static ProgramInfoDataManager getInstance(MainApp mainContext){
        // Only the first call's MainApp is used; later arguments are ignored because the instance
        // already exists.
        if(mInstance == null){
            mInstance = new ProgramInfoDataManager(mainContext);
        }
        return mInstance;
    }

    /**
     * Instance를 올바르게 생성하기 위해 생성자를 숨김.
     *
     * @param mainContext
     */
    private ProgramInfoDataManager(MainApp mainContext){
        mGetter = mainContext.getDataGetter();
        mCallbacks = new ArrayList<ProgramInfoDataManager.ResultCallback>();
        appEnvironment = AppEnvironmentFactory.getDefaultEnvironment();
    }

    /**
     * 데이터 다운로드를 위한 Get 클래스
     *
     * @return
     */
    private DataGetter getDataGetter(){
        return mGetter;
    }

    /**
     * Clears the episode list and the top-20 fallback flag, but leaves data and hotClipList as
     * they are.
     */
    public void reset() {
        list = null;
        top20 =false;
    }
    public void setData(PlayerData data) {
        this.data = data;
    }
    /**
     * The first element of params selects the radio list: 1, or no params, asks for new episodes,
     * and any other value asks for top episodes. The what value becomes the task type.
     */
    public void request(int what, Integer... params) {
        if(data instanceof HotClipItem)
            return;
        // Requests made while an episode task is still running are dropped, not queued.
        if(task == null) {
            task = new DownloadEpisodeListTask();
            task.type = what;
            // From API 11 the thread pool executor is used, so this task can run at the same time
            // as the clip and auth tasks.
            if(Build.VERSION.SDK_INT >= 11)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
        }
    }
    /**
     * The params argument is unused; the API name and clip type come from HotClipUtils.clipType.
     * Only two arguments are passed, so GetClipList never reads a date period or theme code here.
     */
    public void requestHotClipList(int what, Integer... params) {
        if(getClipListTask == null) {
            getClipListTask = new GetClipList();
            getClipListTask.type = what;
            if(Build.VERSION.SDK_INT >= 11)
                getClipListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HotClipUtils.getClipApi(HotClipUtils.clipType), HotClipUtils.clipType);
            else
                getClipListTask.execute(HotClipUtils.getClipApi(HotClipUtils.clipType), HotClipUtils.clipType);
        }
    }
    /**
     * The what argument is unused, and only the first item in params is looked up.
     */
    public void requestAuthUrl(int what, HotClipItemImpl... params) {
        if(getAuthUrl == null) {
            getAuthUrl = new GetAuthUrl();
            if(Build.VERSION.SDK_INT >= 11)
                getAuthUrl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                getAuthUrl.execute(params);
        }
    }
    public PlayerData getData() {
        return data;
    }
    public EpisodeList getList() {
        return list;
    }
    public HotClipList getHotClipList() {
        return hotClipList;
    }
    public boolean isTop20() {
        return top20;
    }
    /**
     * True for a Segment, or for a ChannelItem that has multi-stream items while the environment's
     * live-segment flag is set.
     */
    public boolean isSegment() {
        if (data == null)
            return false;
        return data instanceof Segment
                || (data instanceof ChannelItem && ((ChannelItem) data).getMultiStreamItems() != null && appEnvironment.getDepthControl().isLiveSegment());

    }

    /**
     * 웹드라마 여부 확인
     *
     * @return
     */
    public boolean isWebDrama() {
        if (data == null)
            return false;
        // True only for an Episode whose group code equals this fixed value; any other type or a
        // null group code gives false.
        return data instanceof Episode && ((Episode) data).getGroupCode() != null && ((Episode) data).getGroupCode().equals("I0000-0561");
    }

    /**
     * 예티 여부 확인
     *
     * @return
     */
    public boolean isYettie() {
        if (data == null)
            return false;
        return data instanceof Episode && ((Episode) data).getGroupCode() != null && ((Episode) data).getGroupCode().equals("I0000-0961");
    }

    public void addCallback(ResultCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(ResultCallback callback) {
        mCallbacks.remove(callback);
    }

    class DownloadEpisodeListTask extends AsyncTask<Integer, Void, HttpResultDTO<EpisodeList>> {
        /**
         * The type can be switched to REFRESH in doInBackground when there is no list to append
         * to, and onPre always receives the original value.
         */
        int type = 0;
        Section emptySection;
        @Override
        protected HttpResultDTO<EpisodeList> doInBackground(Integer... params) {
            HttpResultDTO<EpisodeList> result;
            try {

                DataGetter dg = getDataGetter();
                // MORE only continues from a non-empty stored list. For example, MORE with list
                // null takes the else branch, which sets type to REFRESH, so onPostExecute
                // replaces the list instead of appending.
                if (type == MORE && list != null && list.getList() != null && list.getList().size() > 0) {
                    List<? extends Episode> episodes = list.getList();
                    // The last loaded episode's id, or its segment id, is the paging cursor sent
                    // to the server.
                    Episode lastEpisode = episodes.get(episodes.size() - 1);
                    if (data instanceof ChannelItem) {
                        ChannelItem ci = (ChannelItem) data;
                        if (isSegment()) {
                            if (ci.getCurrentEpisode().getGroupCode() != null)
                                result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), ((Segment) lastEpisode).getSegmentId());
                            else
                                result = new HttpResultDTO<EpisodeList>(1, "");
                        } else if (ci.isVideo()) {
                            result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                        } else {
                            Integer p = 1;
                            if (params != null && params.length != 0) {
                                p = params[0];
                            }
                            if (p == 1)
                                result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                            else
                                result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                        }
                    } else if (data instanceof Episode || data instanceof ZzimItem) {
                        if (isSegment() && lastEpisode instanceof Segment) {
                            // In this branch data is not a ChannelItem, so isSegment() can only be
                            // true when data is a Segment, which makes this cast valid.
                            if (((Segment) data).getGroupCode() != null)
                                result = dg.getSegmentReviewEpisode(((Segment) data).getGroupCode(), ((Segment) lastEpisode).getSegmentId());
                            else
                                result = new HttpResultDTO<EpisodeList>(1, "");
                        } else if (data.isVideo()) {
                            result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                        } else {
                            Integer p = 1;
                            if (params != null && params.length != 0) {
                                p = params[0];
                            }
                            if (p == 1)
                                result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                            else
                                result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), lastEpisode.getId());
                        }
                    } else {
                        // Data of any other type, including null, raises an exception so that the
                        // catch block returns an error result.
                        throw new Exception();
                    }
                } else {
                    type = REFRESH;
                    if (data instanceof ChannelItem) {
                        ChannelItem ci = (ChannelItem) data;
                        if (isSegment()) {
                            if (ci.getCurrentEpisode().getGroupCode() != null)
                                result = dg.getSegmentReviewEpisode(ci.getCurrentEpisode().getGroupCode(), null);
                            else
                                result = new HttpResultDTO<EpisodeList>(1, "");
                        } else if (ci.isVideo()) {
                            // With no program code the relative list cannot be asked for, so the
                            // top-20 list is used. The top20 field stays true until reset(), so
                            // later refreshes go straight to the top-20 list.
                            if(data.getCurrentEpisode() == null || data.getCurrentEpisode().getProgramCode() == null || data.getCurrentEpisode().getProgramCode().length() == 0)
                                top20 = true;
                            if (top20) {
                                result = dg.getTop20Episode(null);

                            } else {
                                result = dg.getRelativeEpisodeProgram(data.getCurrentEpisode().getProgramCode(), null);
                                // A successful but empty relative list also falls back to the
                                // top-20 list and sets the flag.
                                if (result.getResult() == 0 && (result.getObject() == null || result.getObject().getList() == null || result.getObject().getList().size() == 0)) {
                                    result = dg.getTop20Episode(null);
                                    top20 = true;

                                }
                            }
                        } else {
                            Integer p = 1;
                            if (params != null && params.length != 0) {
                                p = params[0];
                            }
                            if (p == 1)
                                result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
                            else
                                result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
                        }
                    } else if (data instanceof Episode || data instanceof ZzimItem) {
                        if (isSegment()) {
                            if (((Segment) data).getGroupCode() != null)
                                result = dg.getSegmentReviewEpisode(((Segment) data).getGroupCode(), null);
                            else
                                result = new HttpResultDTO<EpisodeList>(1, "");
                        } else if (data.isVideo()) {
                            result = dg.getEpisodeListOfProgram(data.getCurrentEpisode().getProgramCode(), null);
                        } else {
                            Integer p = 1;
                            if (params != null && params.length != 0) {
                                p = params[0];
                            }
                            if (p == 1)
                                result = dg.getRadioNewEpisode(data.getCurrentEpisode().getProgramCode(), null);
                            else
                                result = dg.getRadioTopEpisode(data.getCurrentEpisode().getProgramCode(), null);
                        }
                    } else {
                        throw new Exception();
                    }
                }

            } catch (Exception e) {
                // Any exception, such as a null current episode or a failed cast, becomes a code 1
                // result, so callbacks always get a non-null result.
                BaseLog.e(e);
                result = new HttpResultDTO<EpisodeList>(1, "");
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Object[] array = mCallbacks.toArray();
            for(Object obj : array) {
                ResultCallback rc = (ResultCallback) obj;
                rc.onPre(type);
            }
        }

        @Override
        protected void onPostExecute(HttpResultDTO<EpisodeList> result) {
            super.onPostExecute(result);
            // Callbacks are notified for every result code, but only code 0 changes the stored
            // list.
            if(result.getResult() == 0) {
                List<Episode> resultList = (List<Episode>) result.getObject().getList();
                // Appending adds to the stored list object itself and copies only hasMore from the
                // new page; other fields of the new page's object are dropped.
                if(getList() != null && type != REFRESH) {
                    List<Episode> origin = (List<Episode>) list.getList();
                    origin.addAll(resultList);
                    getList().setMore(result.getObject().hasMore());
                }
                else
                    list = result.getObject();
            }
            // The task field is cleared before callbacks run, so a callback can call request again
            // to start the next load.
            task = null;
            Object[] array = mCallbacks.toArray();
            for(Object obj : array) {
                ResultCallback rc = (ResultCallback) obj;
                rc.onResult(type, result);
            }
        }

    }
    class GetAuthUrl extends AsyncTask<HotClipItemImpl, Void, HotClipResultDTO<HotClipAuthUrlListImpl>> {

        HotClipItemImpl item;

        @Override
        protected HotClipResultDTO<HotClipAuthUrlListImpl> doInBackground(HotClipItemImpl... params) {
            HotClipResultDTO<HotClipAuthUrlListImpl> hotClipAuthUrl;
            // Only the first item is used; it is kept in a field so onPostExecute can update it
            // and play it.
            item = params[0];
            try {
                DataGetter dg = getDataGetter();
                hotClipAuthUrl = dg.getHotClipAuthUrl(item.getRealfile_name());
            } catch (Exception e) {
                e.printStackTrace();
                hotClipAuthUrl = new HotClipResultDTO<HotClipAuthUrlListImpl>("E0001", "");
            }
            return hotClipAuthUrl;
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipAuthUrlListImpl> result) {
            super.onPostExecute(result);
            // Cleared first so a new auth request can start even when no URL comes back.
            getAuthUrl = null;

            // Only when the code equals "E0001" and the response carries data is the item's file
            // name replaced by the service URL and played through MainApp.app.mainActivity.
            if(result!=null && "E0001".equals(result.getResult_code())) {
                HotClipAuthUrlList hotClipAuthUrlList  = result.getObject();
                if (hotClipAuthUrlList!=null && hotClipAuthUrlList.getData()!=null) {
                    HotClipAuthUrl hotClipAuthUrl = hotClipAuthUrlList.getData();
                    System.out.println("hotClipAuthUrl = " + hotClipAuthUrl);
                    item.realfile_name = hotClipAuthUrl.getReal_service_url();
                    MainApp.app.mainActivity.playHotClip(item);
                }
            }

        }
    }
    class GetClipList extends AsyncTask<Object, Void, HotClipResultDTO<HotClipListImpl>> {
        int type = 0;
        private HotClipList mData;
        String paramApiName;
        HotClipUtils.CLIP_TYPE paramType;
        String[] datePeriod;
        String themeCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Object[] array = mCallbacks.toArray();
            for(Object obj : array) {
                ResultCallback rc = (ResultCallback) obj;
                rc.onPre(type);
            }
        }

        @Override
        protected HotClipResultDTO<HotClipListImpl> doInBackground(Object... params) {
            HotClipResultDTO<HotClipListImpl> hotClips;
            try {
                paramApiName = (String) params[0];
                // A third element is read as a date period when it is a String[] or as a theme
                // code when it is a String; otherwise both stay null.
                if(params.length == 3 ) {
                    if(params[2] instanceof String[]) {
                        datePeriod = (String[]) params[2];
                    }else if(params[2] instanceof String ) {
                        themeCode = (String) params[2];
                    }
                }
                DataGetter dg = getDataGetter();
                // Page 1 is always requested.
                hotClips = dg.getHotClips(paramApiName, datePeriod, 1,themeCode);
            } catch (Exception e) {
                e.printStackTrace();
                hotClips = new HotClipResultDTO<HotClipListImpl>("E0001", "");
            }
            return hotClips;
        }

        @Override
        protected void onPostExecute(HotClipResultDTO<HotClipListImpl> result) {
            super.onPostExecute(result);

            // An empty or missing rows list leaves hotClipList unchanged, but callbacks are still
            // notified with the result.
            if(result != null && "E0001".equals(result.getResult_code()) && result.getObject() != null && result.getObject().rows != null && result.getObject().rows.size() != 0) {
                List<HotClipItem> resultList = (List<HotClipItem>) result.getObject().getList();

                // MORE appends the rows to the existing list object; REFRESH, or no existing list,
                // replaces it with the new object.
                if(hotClipList != null && type != REFRESH) {
                    List<HotClipItem> origin = (List<HotClipItem>) hotClipList.getList();
                    origin.addAll(resultList);
                }
                else
                    hotClipList = result.getObject();
            }
            getClipListTask = null;
            Object[] array = mCallbacks.toArray();
            for(Object obj : array) {
                ResultCallback rc = (ResultCallback) obj;
                rc.onResultHotClip(type, result);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(HotClipResultDTO<HotClipListImpl> hotClipListHotClipResultDTO) {
        }

    }

    /**
     * onPre and the two result methods come from onPreExecute and onPostExecute, so they run on
     * the main thread. onResult reports episode lists and onResultHotClip reports clip lists; both
     * pass the task's type.
     */
    public interface ResultCallback {
        void onPre(int type);
        void onResult(int type, HttpResultDTO<EpisodeList> result);
        void onResultHotClip(int type, HotClipResultDTO<HotClipListImpl> result);
    }
}
