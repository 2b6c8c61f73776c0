/*
 * Shows one channel's broadcast schedule for a single day and lets the user move between days,
 * switch channel, set or remove program alarms and pick something to play. The chosen day lives in
 * mDate as yyyyMMdd. A date or channel change updates that state and then calls downloadSchedule,
 * which starts one ChannelScheduleTask whose result fills ChannelScheduleAdapter. Tapping a row
 * sends a future program into the alarm flow, where GetAlarmTask, CreateAlarmTask and
 * DeleteAlarmTask share mAlarmList. A program that has already started goes to playback, either of
 * the live channel or of an episode fetched by DownloadEpisodeInfoAndPlayTask, and the choice
 * returns to the caller through resultData and setResult.
 */
package kr.co.branetor.kplayer.tab;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.comm.KTextUtils;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.Channels;
import kr.co.branetor.kplayer.dto.Episode;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.LoginManager;

public class ChannelGuideActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Result extra holding what to play: the current ChannelItem from playChannel or the fetched
     * Episode from askPlayEpisode.
     */
    public static final String EXTRA_PLAYER_DATA = "player_data";
    /**
     * Result extra set to true as soon as the user confirms creating or deleting an alarm, before
     * the server's answer is known.
     */
    public static final String EXTRA_NEED_UPDATE = "need_update";

    /**
     * Fragment tag of the progress dialog shown while the schedule downloads.
     */
    public static final String TAG = "channel_guide";

    /**
     * All channels offered in the channel selection dialog; the dialog's index maps straight into
     * its item list.
     */
    private Channels mChannel;
    /**
     * Channel whose schedule is shown; its id goes into the schedule request and isVideo chooses
     * which catch-up limits apply. It must be non-null once onCreate reaches the title.
     */
    private ChannelItem mCurChannelItem;
    /**
     * Written by ChannelScheduleTask on its background thread and read in onPostExecute on the UI
     * thread.
     */
    private ScheduleList mCurChannelSchedule;

    /**
     * Display label in Korean date format; it is restored as is after recreation rather than being
     * rebuilt from mDate.
     */
    private String mDateText;
    /**
     * Current day as yyyyMMdd; it is the request key for the schedule, the base for day stepping
     * and the date used for the on-air marker.
     */
    private String mDate;

    /**
     * Null means not loaded yet; a tap on a future program then fetches it first. Create and
     * delete responses replace it with the list they return.
     */
    private AlarmList mAlarmList;

    private TextView dateText;
    private ListView scheduleListView;
    private TextView standardTimeText;
    private TextView titleText;

    private ChannelScheduleAdapter adapter;
    /**
     * Non-null while a schedule download runs; downloadSchedule drops new requests until
     * onPostExecute clears it.
     */
    private ChannelScheduleTask task;

    /**
     * Created lazily by whichever action first needs it; when nothing set it, onBackPressed
     * returns RESULT_OK with null data.
     */
    Intent resultData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_guide);

        findViewById(R.id.channelSelectButton).setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.pre).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.datePick).setOnClickListener(this);

        dateText = (TextView) findViewById(R.id.dateText);
        titleText = (TextView) findViewById(R.id.titleText);
        standardTimeText = (TextView) findViewById(R.id.standardTimeText);
        scheduleListView = (ListView) findViewById(R.id.list);

        // Recreated instance: the values written by onSaveInstanceState come back. The restore
        // path also asks for "alarmList", which is not saved there, so mAlarmList starts null and
        // is reloaded when needed.
        if(savedInstanceState != null){
            mChannel = (Channels) savedInstanceState.getSerializable("mChannel");
            mCurChannelItem = (ChannelItem) savedInstanceState.getSerializable("curChannelItem");
            mDate = savedInstanceState.getString("mDate");
            mDateText = savedInstanceState.getString("mDateText");
            mAlarmList = (AlarmList) savedInstanceState.getSerializable("alarmList");
            dateText.setText(mDateText);
            downloadSchedule();
        }else{
            // First start: channel set, current channel and optional alarm list come from the
            // launching Intent under these keys.
            mChannel = (Channels) getIntent().getSerializableExtra("mChannel");
            mCurChannelItem = (ChannelItem) getIntent().getSerializableExtra("curChannelItem");
            mAlarmList = (AlarmList) getIntent().getSerializableExtra("alarmList");

            // The first shown day is the current date from KCalendarGetter.
            Calendar c = getToday();
            KCalendarGetter.getInstance();
            setDate(c);
            downloadSchedule();
        }

        // The adapter is created after the download has already been executed. onPreExecute runs
        // synchronously inside execute() on this thread, which is why it checks adapter for null.
        // onPostExecute is posted to run after onCreate returns, so by then the adapter exists.
        adapter = new ChannelScheduleAdapter(this);
        scheduleListView.setAdapter(adapter);
        scheduleListView.setOnItemClickListener(this);

        titleText.setText(mCurChannelItem.getChannelName());
    }

    /**
     * Expects a yyyyMMddHHmmss-style string and builds "HH:mm" followed by program_str2 from
     * characters 8 to 11. For example, characters "1430" there give "14:30 " plus that string.
     * Null or fewer than 12 characters yields program_str3 alone.
     */
    private String timeFormat(String serverDateTime){
        String tmp = "";
        if(serverDateTime != null && serverDateTime.length() >= 12){
            tmp = tmp.concat(serverDateTime.substring(8, 10)).concat(":");
            tmp = tmp.concat(serverDateTime.substring(10, 12));
            tmp = tmp.concat(" "+getString(R.string.program_str2));
        }else{
            tmp = tmp.concat(getString(R.string.program_str3));
        }
        return tmp;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mChannel", mChannel);
        outState.putSerializable("curChannelItem", mCurChannelItem);
        outState.putString("mDate", mDate);
        outState.putString("mDateText", mDateText);
    }

    /**
     * At most one schedule download runs at a time; a call made while one is running is dropped,
     * not queued.
     */
    private void downloadSchedule() {
        if(task == null){
            task = new ChannelScheduleTask();
            task.execute();
        }
    }


    /**
     * Formats with Locale.KOREA; used both for the yyyyMMdd key and for the Korean display label.
     */
    private String parseDate(String format, Calendar c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
        Date curDate = c.getTime();
        String curDateText = dateFormat.format(curDate);
        return curDateText;
    }

    /**
     * Current hour with minutes always shown as 00, e.g. 14:37 gives "14:00".
     */
    public String getCurTime(){
        Calendar c = KCalendarGetter.getInstance();
        String time = String.format("%02d:00", c.get(Calendar.HOUR_OF_DAY));
        return time;
    }

    /**
     * True only when now is strictly after the start and strictly before the end, so equality on
     * either edge counts as not current. Both times are combined with the same date, and an hour
     * above 24 rolls into the next day inside dateAndTimeTextToCalendar. Any exception is logged
     * and yields false.
     */
    private boolean checkCurrentEvent(Calendar now, String date, String sTime, String eTime){
        boolean z = false;
        try{
            Calendar sc = dateAndTimeTextToCalendar(date, sTime);
            Calendar ec = dateAndTimeTextToCalendar(date, eTime);
            if(sc.before(now) && ec.after(now)){
                z = true;
            }
        }catch(Exception e){
            BaseLog.e(e);
        }
        return z;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.backButton:
            onBackPressed();
            break;
        case R.id.channelSelectButton:
            showSelectChannel();
            break;
        case R.id.pre:
            pre();
            break;
        case R.id.next:
            next();
            break;
        case R.id.datePick:
            showDatePickerDialog();
            break;
        }
    }

    /**
     * Callers add days to and set fields on the Calendar returned here.
     */
    private Calendar getToday(){
            Calendar c = KCalendarGetter.getInstance();
        return c;
    }

    /**
     * Opens at the currently shown day. The allowed range is enforced in one of two ways: from
     * Honeycomb on, show() sets the picker's min and max dates; on older versions onDateSet checks
     * the pick and silently ignores one outside the range.
     */
    private void showDatePickerDialog() {
        String date = mDate;
        Calendar c = dateTextToCalendar(date);
        int theme = getDialogTheme();

        DatePickerDialog dpd = new DatePickerDialog(this,
                theme,
                new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Starts from the current moment and replaces only year, month and day, so the
                // picked Calendar keeps today's time of day.
                Calendar c = KCalendarGetter.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    Calendar now = KCalendarGetter.getInstance();
                    // Whole days between the pick and now, truncated toward zero by integer
                    // division; a difference of 36 hours gives 1, and of -36 hours gives -1.
                    int result = (int)((c.getTimeInMillis() - now.getTimeInMillis()) / 1000l / (24l*60l*60l));

                    AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                    if(mCurChannelItem.isVideo()){
                        // More than "after" days ahead or more than "before" days back returns
                        // without changing the date, and the dialog closes with no message.
                        if(result > ae.getVodTimeTableCatchUpAfter() || -result > ae.getVodTimeTableCatchUpBefore()){
                            return;
                        }
                    }else{
                        if(result > ae.getAodTimeTableCatchUpAfter() || -result > ae.getAodTimeTableCatchUpBefore()){
                            return;
                        }
                    }
                }
                // An accepted pick becomes the current day and its schedule is downloaded.
                setDate(c);
                downloadSchedule();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void show() {
            // Limits are applied after super.show(), through getDatePicker, which exists from
            // Honeycomb on.
            super.show();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    DatePicker dp = getDatePicker();
                    AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
                    Calendar c = getToday();
                    long maxDate;
                    long minDate;
                    if(mCurChannelItem.isVideo()){
                        // The upper bound is the last second of today plus the catch-up-after
                        // days; with after = 7, days up to today+7 can be picked.
                        c.add(Calendar.DATE, ae.getVodTimeTableCatchUpAfter());
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        maxDate = c.getTimeInMillis();

                        // Undoes the forward shift, steps back by the catch-up-before days and
                        // moves to hour 0, minute 0. With before = 7 the earliest pick is today-7,
                        // while the seconds keep the 59 set above.
                        c.add(Calendar.DATE, 0-ae.getVodTimeTableCatchUpAfter());
                        c.add(Calendar.DATE, 0-ae.getVodTimeTableCatchUpBefore());
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        minDate = c.getTimeInMillis();
                    }else{
                        // Same bounds as the video branch, using the audio catch-up limits.
                        c.add(Calendar.DATE, ae.getAodTimeTableCatchUpAfter());
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        maxDate = c.getTimeInMillis();

                        c.add(Calendar.DATE, 0-ae.getAodTimeTableCatchUpAfter());
                        c.add(Calendar.DATE, 0-ae.getAodTimeTableCatchUpBefore());
                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        minDate = c.getTimeInMillis();
                    }
                    dp.setMaxDate(maxDate);
                    dp.setMinDate(minDate);
                }
            }
        };

        dpd.show();
    }

    /**
     * Theme 0 below Honeycomb; Holo Light from Honeycomb on.
     */
    private int getDialogTheme(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 0 : AlertDialog.THEME_HOLO_LIGHT;
    }

    // 과거로
    private void pre(){
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();

        // Rebuilds the shown day as a Calendar carrying the current time of day, then steps one
        // day back.
        String date = mDate;
        Calendar c = dateTextToCalendar(date);
        c.add(Calendar.DATE, -1);

        Calendar standardDate = getToday();
        if(mCurChannelItem.isVideo()){
            // The earliest reachable day is today minus (before - 1) days, e.g. with before = 7
            // the earliest is today-6. The limit is moved to the start of its day, so only the
            // dates decide the comparison.
            standardDate.add(Calendar.DATE, -ae.getVodTimeTableCatchUpBefore() + 1);
        }else{
            // Same limit for audio channels, using the audio catch-up-before value.
            standardDate.add(Calendar.DATE, -ae.getAodTimeTableCatchUpBefore() + 1);
        }
        standardDate.set(Calendar.HOUR_OF_DAY, 0);
        standardDate.set(Calendar.MINUTE, 0);
        standardDate.set(Calendar.SECOND, 0);
        standardDate.set(Calendar.MILLISECOND, 0);
        // A previous day earlier than the limit shows the no-more-move dialog and leaves the date
        // unchanged.
        if(c.before(standardDate)){
            showNoMoreMove();
        }else{
            setDate(c);
            downloadSchedule();
        }
    }

    // 미래로
    private void next(){
        AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();

        // The latest reachable day is today plus (after - 1); with after = 7 that is today+6. The
        // limit is pushed to the last millisecond of that day so any time of day on it passes.
        Calendar standardDate = getToday();
        if(mCurChannelItem.isVideo()){
            standardDate.add(Calendar.DATE, ae.getVodTimeTableCatchUpAfter()-1);
        }else{
            standardDate.add(Calendar.DATE, ae.getAodTimeTableCatchUpAfter()-1);
        }
        String date = mDate;
        Calendar c = dateTextToCalendar(date);
        // The candidate is the day after the shown one, still carrying the current time of day.
        c.add(Calendar.DATE, 1);
        standardDate.set(Calendar.HOUR_OF_DAY, 23);
        standardDate.set(Calendar.MINUTE, 59);
        standardDate.set(Calendar.SECOND, 59);
        standardDate.set(Calendar.MILLISECOND, 999);
        if(c.after(standardDate)){
            showNoMoreMove();
        }else{
            setDate(c);
            downloadSchedule();
        }
    }

    /**
     * Informational dialog only; its button has no action.
     */
    private void showNoMoreMove() {
        (new KAlertDialog.Builder(this))
        .setTitle(R.string.app_name)
        .setMessage(R.string.date_pick_no_more_move)
        .setPositiveButton(android.R.string.yes, null)
        .show(getSupportFragmentManager(), "showNoMoreMove");
    }

    /**
     * Updates both date fields and the label but does not download; every caller follows it with
     * downloadSchedule.
     */
    private void setDate(Calendar c) {
        mDate = parseDate("yyyyMMdd", c);
        mDateText = parseDate("yyyy년 MM월 dd일", c);
        dateText.setText(mDateText);
    }

    /**
     * Expects at least eight digits yyyyMMdd. A parse or length failure is swallowed, leaving the
     * fields set before the failure, so a bad year returns the unchanged Calendar from
     * KCalendarGetter. Time of day always stays at the current moment.
     */
    private Calendar dateTextToCalendar(String date) {
            Calendar c = KCalendarGetter.getInstance();

        try {
            c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));
        } catch (Exception e) {

        }
        return c;
    }

    /**
     * Lists mChannel's items through ArrayAdapter, so each row shows its item's toString. The
     * chosen index is looked up in the same list, and the shown day is kept while the channel
     * changes.
     */
    private void showSelectChannel() {
        List<ChannelItem> channels = (List<ChannelItem>) mChannel.getChannelItems();
        ListAdapter adapter = new ArrayAdapter<ChannelItem>(this, R.layout.default_spinner_item, channels);
        KAlertDialog.Builder dialog = new KAlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ChannelItem item = mChannel.getChannelItems().get(which);
                        mCurChannelItem = item;
                        titleText.setText(mCurChannelItem.getChannelName());
                        // Reloads the schedule for the same day; if a download is already running
                        // this request is dropped.
                        downloadSchedule();
                    }
            });
        dialog.show(getSupportFragmentManager(), "select_channel");
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // getItem returns null in the adapter's empty state, so tapping the placeholder row does
        // nothing.
        ScheduleItem schedule = adapter.getItem(position);
        if(schedule == null){
            return;
        }
        // A program starting after now goes to the alarm flow, which needs a login. One that
        // already started is either on air, offering the live channel, or finished, offering its
        // episode.
        if(isAfterNow(schedule)){
            if(isLogin()){
                if(mAlarmList == null){
                    // 알람 리스트 다시 가져오고
                    getAlarmListAndProcessed(schedule);
                }else{
                    // The alarm list is already loaded, so the registration check runs at once.
                    checkAlarm(schedule);
                }
            }else{
                showLoginDialog(null);
            }
        }else{
            // Only programs whose start has passed reach here; isOnAir then checks whether the end
            // is still ahead.
            if(isOnAir(schedule)){
                askPlayChannel();
            }else{
                playEpisode(schedule);
            }
        }
    }

    /**
     * Requires mAlarmList to be non-null. The lookup key is channel code, service date and service
     * start time, not the programming date and time used elsewhere for timing.
     */
    private void checkAlarm(ScheduleItem schedule) {
        // 이미 등록되었는지 확인하고
        Alarm alram = mAlarmList.getRegisteredItem(
                schedule.getChannelCode(),
                schedule.getServiceDate(),
                schedule.getServiceStartTime());
        if(alram != null){
            // 등록된 경우 취소 여부 물어 보기
            askDeleteAlarm(alram);
        }else{
                // 등록안됐으면 등록 여부 물어 보기
            askCreateAlarm(schedule);
        }
    }

    /**
     * The schedule is stored on the task so onPostExecute can resume with checkAlarm once the list
     * arrives.
     */
    private void getAlarmListAndProcessed(final ScheduleItem schedule) {
        GetAlarmTask task = new GetAlarmTask();
        task.schedule = schedule;
        task.execute();
    }

    /**
     * Yes hands the current channel back through playChannel, which ends this activity.
     */
    private void askPlayChannel() {
        (new KAlertDialog.Builder(this))
            .setTitle(R.string.app_name)
            .setMessage(R.string.epg_str3)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    playChannel();
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show(getSupportFragmentManager(), "ask_create_alarm");
    }

    /**
     * On yes the update flag is set before DeleteAlarmTask runs, so it stays set even if the
     * delete fails.
     */
    private void askDeleteAlarm(final Alarm alram) {
        (new KAlertDialog.Builder(this))
        .setTitle(R.string.app_name)
        .setMessage(R.string.epg_str4)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String alarmId = alram.getId();
                if(resultData == null){
                    resultData = new Intent();
                }
                resultData.putExtra(EXTRA_NEED_UPDATE, true);
                new DeleteAlarmTask().execute(alarmId);
            }
        })
        .setNegativeButton(android.R.string.no, null)
        .show(getSupportFragmentManager(), "ask_create_alarm");
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; the data is null unless an alarm or play action created
        // resultData.
        setResult(RESULT_OK, resultData);
        super.onBackPressed();
    }

    /**
     * The program title is formatted into the question. On yes the update flag is set before
     * CreateAlarmTask runs, so it stays set even if the create fails.
     */
    private void askCreateAlarm(final ScheduleItem schedule) {
        (new KAlertDialog.Builder(this))
            .setTitle(R.string.app_name)
            .setMessage(getString(R.string.ask_create_alarm, schedule.getProgramTitle()))
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(resultData == null){
                        resultData = new Intent();
                    }
                    resultData.putExtra(EXTRA_NEED_UPDATE, true);
                    // 등록 요청의 응답으로 새로운 알람 리스트를 받을 수 있다.
                    new CreateAlarmTask().execute(schedule);
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show(getSupportFragmentManager(), "ask_create_alarm");
    }

    /**
     * Playback needs hasEssense and a channel code other than the literal "history1500"; otherwise
     * the play error dialog appears. getChannelCode must not return null, since equals is called
     * on it.
     */
    private void playEpisode(ScheduleItem schedule) {
        // 에피소드 코드 검사 및 채널 빼고
        if(schedule.hasEssense() && !schedule.getChannelCode().equals("history1500") ){
            downLoadEpisodeInfoAndPlay(this, schedule);
        }else{
            showPlayErrorDialog();
        }
    }

    private void downLoadEpisodeInfoAndPlay(ChannelGuideActivity context, ScheduleItem item) {
        DownloadEpisodeInfoAndPlayTask task = new DownloadEpisodeInfoAndPlayTask(context);
        // Program code and schedule id go in this order; the task reads index 0 and index 1.
        task.execute(new String[]{item.getProgramCode(), item.getId()});

    }

    /**
     * OK puts the Episode into EXTRA_PLAYER_DATA, sets the result and finishes; No just closes the
     * dialog.
     */
    private void askPlayEpisode(final Episode e) {
        (new KAlertDialog.Builder(this))
            .setTitle(R.string.app_name)
            .setMessage(R.string.my_k_ask_play_od)
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(resultData == null){
                        resultData = new Intent();
                    }
                    resultData.putExtra(EXTRA_PLAYER_DATA, e);
                    setResult(RESULT_OK, resultData);
                    finish();
                }
            })
            .show(getSupportFragmentManager(), "ask_play_episode");
    }

    private void showPlayErrorDialog(){
        // Shared by the local precheck in playEpisode and the episode check after download.
        showFailDialog(getString(R.string.play_od_in_updating), "showPlayErrorDialog");
    }

    /**
     * Returns the current channel to the caller and ends the activity.
     */
    private void playChannel() {
        if(resultData == null){
            resultData = new Intent();
        }
        resultData.putExtra(EXTRA_PLAYER_DATA, mCurChannelItem);
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * Uses the programming date and start and end times, with the strict edges of
     * checkCurrentEvent.
     */
    private boolean isOnAir(ScheduleItem schedule) {
        Calendar now = getToday();
        return checkCurrentEvent(now,
                schedule.getProgrammingDate(),
                schedule.getProgrammingStartTime(),
                schedule.getProgrammingEndTime());
    }

    private boolean isAfterNow(ScheduleItem schedule){
        // 현재 시간과 비교하여 현재 시간 이후인지 여부만 파악
        String pDate = schedule.getProgrammingDate();
        String pTime = schedule.getProgrammingStartTime();

        // A program starting exactly now is not after now and is treated as already started.
        Calendar pCal = dateAndTimeTextToCalendar(pDate, pTime);
        Calendar today = getToday();
        return pCal.after(today);
    }

    /**
     * Date is yyyyMMdd and time is HHmm; seconds and milliseconds stay those of the current
     * moment. An hour above 24 wraps into the next day, so "2530" becomes 01:30 on the following
     * date. An hour of 24 is passed to Calendar unchanged. Parse failures are swallowed, so a null
     * time leaves the date set and the time of day at now.
     */
    private Calendar dateAndTimeTextToCalendar(String date, String time) {
        Calendar c = KCalendarGetter.getInstance();
        try {
            c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
            c.set(Calendar.MONTH, Integer.parseInt(date.substring(4, 6)) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(6, 8)));

            int hour = Integer.parseInt(time.substring(0, 2));
            if(hour > 24){
                hour = hour % 24;
                c.add(Calendar.DATE, 1);
            }
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));

        } catch (Exception e) {

        }
        return c;
    }

    /**
     * Loads the alarm list when needed and then the schedule for mDate and the current channel.
     * Result 0 means success and 1 means failure.
     */
    class ChannelScheduleTask extends AsyncTask<Void, Void, HttpResultDTO<Void>>{
        KProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = KProgressDialog.show(ChannelGuideActivity.this, "편성표", "채널 편성표 가져오는 중", getSupportFragmentManager(), TAG);
            if(adapter != null){
                // Clears any placeholder state before the new data arrives.
                adapter.setEmpty(false);
            }
        }

        @Override
        protected HttpResultDTO<Void> doInBackground(Void... params) {
            HttpResultDTO<Void> dto;
            try{
                DataGetter dg = getDataGetter();
                // The alarm list is fetched only when it is not yet loaded and a user is logged
                // in. A non-zero alarm result ends the task with failure before the schedule is
                // requested.
                if(mAlarmList == null){
                    // 알람 리스트 업데이트
                    LoginManager lm = getLoginManager();
                    if(lm != null){
                        if(lm.isLogin()){
                            UserInfo ui = lm.getUserInfo();
                            if(ui != null){
                                HttpResultDTO<AlarmList> alarms = dg.getAlarmList(ui.getUserSeq(), ui.getSessionId());
                                if(alarms.getResult() != 0){
                                    return new HttpResultDTO<Void>(1, "", null);
                                }else{
                                    mAlarmList = alarms.getObject();
                                }
                            }
                        }
                    }
                }
                // Only the response object is kept; a null list is handled in onPostExecute.
                HttpResultDTO<ScheduleList> schedule= dg.getAllDaySchedule(mDate, mCurChannelItem.getId());
                mCurChannelSchedule = schedule.getObject();
                dto = new HttpResultDTO<Void>(0, null);
            }catch(Exception e){
                BaseLog.e(e);
                dto = new HttpResultDTO<Void>(1, e.getMessage(), null);
            }
            return dto;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancelling only dismisses the progress dialog.
            progress.dismiss();

        }
        @Override
        protected void onCancelled(HttpResultDTO<Void> result) {
            super.onCancelled(result);
            progress.dismiss();

        }

        @Override
        protected void onPostExecute(HttpResultDTO<Void> result) {
            super.onPostExecute(result);
            progress.dismiss();
            // Clearing the task lets the next downloadSchedule call start a new download.
            task = null;
            switch(result.getResult()){
            case 0:
                    // When the schedule or its list is null, case 0 reaches no break and falls
                    // into case 1, which empties the list.
                    if(mCurChannelSchedule != null && mCurChannelSchedule.getList() != null){
                        Calendar c = KCalendarGetter.getInstance();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
                        Date curDate = c.getTime();
                        String curDateText = dateFormat.format(curDate);
                        // The standard-time label shows the moment the result arrived, formatted
                        // by timeFormat.
                        standardTimeText.setText(timeFormat(curDateText));
                        adapter.setScheduleList(mCurChannelSchedule.getList());
                        break;
                    }
            case 1:
                // Clears the items directly without switching to the empty state, so getCount
                // returns 0 and no row shows, not even the placeholder.
                adapter.scheduleItems.clear();
                adapter.notifyDataSetChanged();
                    break;
            }
        }

    }
    /**
     * Has two states: the item list, or one placeholder row when isEmpty is set. setScheduleList
     * and setEmpty switch between them, and setEmpty redraws.
     */
    class ChannelScheduleAdapter extends BaseAdapter{
        boolean isEmpty = false;
        /**
         * Cached by getCount and read by getItemViewType, so every position takes the empty layout
         * exactly when the list held no items at the last count.
         */
        int scheduleCount = 0;
        LayoutInflater inflater;
        List<ScheduleItem> scheduleItems;

        public ChannelScheduleAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
            scheduleItems = new ArrayList<ScheduleItem>();
        }

        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
            this.notifyDataSetChanged();
        }

        /**
         * A null list is ignored entirely. An empty list turns on the placeholder state, and the
         * elements are copied into this adapter's own list.
         */
        public void setScheduleList(List<? extends ScheduleItem> list){
            if(list != null){
                adapter.setEmpty(list.size() <= 0);
                scheduleItems.clear();
                if(list != null){
                    scheduleItems.addAll(list);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            scheduleCount = scheduleItems.size();
            // In the empty state the count is headers plus footers plus one; with neither, that is
            // a single placeholder row.
            return isEmpty ? (scheduleListView.getHeaderViewsCount() + scheduleListView.getFooterViewsCount() + 1) : scheduleCount;
        }

        @Override
        public ScheduleItem getItem(int position) {
            return isEmpty ? null : scheduleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The type depends on the list size, not the position, so all rows share one layout at a
         * time; two types keep recycled views from crossing layouts.
         */
        @Override
        public int getItemViewType(int position) {
            return scheduleCount == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The placeholder layout needs no data binding.
            if(getItemViewType(position) == 0){
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.list_empty_item, parent, false);
                }
            }else{
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.channel_guide_list_item, parent, false);
                }
                // Type 1 is used only when items exist, and isEmpty is only true for an empty
                // list, so getItem returns a real item here.
                ScheduleItem item = getItem(position);

                TextView startTime = (TextView) convertView.findViewById(R.id.startTimeText);
                String sTime = item.getProgrammingStartTime();
                String eTime = item.getProgrammingEndTime();
                if(sTime != null){
                    startTime.setText(KTextUtils.timeFormat(sTime));
                }

                TextView title = (TextView) convertView.findViewById(R.id.programTitle);
                String ti = item.getProgramTitle();
                if(ti != null){
                    title.setText(ti);
                }

                View onAirImage = convertView.findViewById(R.id.onAirImage);
                Calendar now = getToday();
                // Every row is checked against mDate, the shown day, rather than the item's own
                // programming date.
                if(checkCurrentEvent(now, mDate, sTime, eTime)){
                    onAirImage.setVisibility(View.VISIBLE);
                }else{
                    onAirImage.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

    }

    /**
     * Fetches the alarm list for the logged-in user and then resumes the tap that needed it.
     */
    class GetAlarmTask extends AsyncTask<Void, Void, HttpResultDTO<AlarmList>>{
        KProgressDialog progress;
        ScheduleItem schedule;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If showing the progress dialog throws, the task goes on without one, which is why
            // onPostExecute checks for null.
            try{
                progress = KProgressDialog.show(
                    ChannelGuideActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.get_alarm_task_progress_in_channel_guide),
                    false, false,
                    getSupportFragmentManager(),
                    "get_alarm_task_progress_in_channel_guide");
            }catch(Exception e){
                progress = null;
            }
        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(Void... params) {
            HttpResultDTO<AlarmList> alarmList;
            try{
                // Missing user info or any network error ends up as result 1 through the catch.
                UserInfo ui = getLoginManager().getUserInfo();
                String userSeq = ui.getUserSeq();
                String sessionId = ui.getSessionId();

                DataGetter dg = getDataGetter();
                alarmList = dg.getAlarmList(userSeq, sessionId);
            }catch(Exception e){
                BaseLog.e(e);
                alarmList = new HttpResultDTO<AlarmList>(1, "");
            }
            return alarmList;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            if(progress != null){
                progress.dismiss();
            }
            super.onPostExecute(result);
            // On success the list is stored and the saved schedule goes on to checkAlarm; on
            // failure an error dialog is shown and the tap goes no further.
            if(result.getResult() == 0){
                mAlarmList = result.getObject();
                checkAlarm(schedule);
            }else{
                (new KAlertDialog.Builder(ChannelGuideActivity.this))
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.fail_to_get_alarm_info_in_channel_guid)
                    .setNeutralButton(android.R.string.ok, null)
                    .show(getSupportFragmentManager(), "fail_to_get_alarm_info_in_channel_guid");
            }
        }
    }

    /**
     * Registers an alarm for one schedule item and takes the alarm list returned in the response.
     */
    class CreateAlarmTask extends AsyncTask<ScheduleItem, Void, HttpResultDTO<AlarmList>>{

        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = KProgressDialog.show(ChannelGuideActivity.this, getString(R.string.app_name), getString(R.string.uploading), false, false, getSupportFragmentManager(), "CreateAlarmTask_progress");

        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(ScheduleItem... params) {
            HttpResultDTO<AlarmList> dto;
            try{
                ScheduleItem item = params[0];
                UserInfo ui = getLoginManager().getUserInfo();

                String userSeq = ui.getUserSeq();
                String sessionId = ui.getSessionId();
                String programCode = item.getProgramCode();
                String alarmTitle = item.getProgramTitle();
                // Alarm time and planned start time are both the service start time, and alarm
                // title and program title are both the program title.
                String alarmTime = item.getServiceStartTime();
                String channelCode = item.getChannelCode();
                String channelName = item.getChannelName();
                String programPlannedDate = item.getServiceDate();
                String programPlannedStartTime = item.getServiceStartTime();
                String programTitle = item.getProgramTitle();
                String imageUrl = item.getImageUrl();
                dto = getDataGetter().createAlarm(
                    userSeq,
                    sessionId,
                    programCode,
                    alarmTitle,
                    alarmTime,
                    channelCode,
                    channelName,
                    programPlannedDate,
                    programPlannedStartTime,
                    programTitle,
                    imageUrl);
            } catch (Exception e) {
                BaseLog.e(e);
                dto = new HttpResultDTO<AlarmList>(1, "");
            }
            return dto;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            super.onPostExecute(result);
            if(dialog != null){
                dialog.dismiss();
            }
            if(result.getResult() == 0){
                // The returned list replaces mAlarmList, so the next tap sees the new
                // registration.
                mAlarmList = result.getObject();
                KToast.makeText(ChannelGuideActivity.this,  R.string.create_alarm_toast, Toast.LENGTH_SHORT).show();
            }else{
                // If the error dialog cannot be shown, the same message falls back to a toast.
                try{
                    (new KAlertDialog.Builder(ChannelGuideActivity.this))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.fail_to_create_alarm)
                        .setNeutralButton(android.R.string.ok, null)
                        .show(getSupportFragmentManager(), "error_to_create_alarm");
                }catch(Exception e){
                    KToast.makeText(ChannelGuideActivity.this,  R.string.fail_to_create_alarm, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Deletes one alarm by the id passed as its only parameter and takes the alarm list returned
     * in the response.
     */
    class DeleteAlarmTask extends AsyncTask<String, Void, HttpResultDTO<AlarmList>>{

        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = KProgressDialog.show(ChannelGuideActivity.this, getString(R.string.app_name), getString(R.string.deleting), false, false, getSupportFragmentManager(), "DeleteAlarmTask_progress");
        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(String... params) {
            HttpResultDTO<AlarmList> dto;

            try {
                UserInfo ui = getLoginManager().getUserInfo();
                String alarmId = params[0];
                // Any exception becomes result 1 without being logged.
                dto = getDataGetter().deleteAlarm(ui.getUserSeq(), ui.getSessionId(), alarmId);
            } catch (Exception e) {
                dto = new HttpResultDTO<AlarmList>(1, "");
            }
            return dto;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            super.onPostExecute(result);
            if(dialog != null){
                dialog.dismiss();
            }
            if(result.getResult() == 0){
                // The returned list replaces mAlarmList, so the next tap offers creation again.
                mAlarmList = result.getObject();
                KToast.makeText(ChannelGuideActivity.this, R.string.delete_alarm_toast, Toast.LENGTH_SHORT).show();
            }else{
                // If the error dialog cannot be shown, the same message falls back to a toast.
                try{
                    (new KAlertDialog.Builder(ChannelGuideActivity.this))
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.fail_to_delete_alarm)
                        .setNeutralButton(android.R.string.ok, null)
                        .show(getSupportFragmentManager(), "error_to_create_alarm");
                }catch(Exception e){
                    KToast.makeText(ChannelGuideActivity.this,  R.string.fail_to_delete_alarm, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fetches full episode details for a finished program and asks whether to play it.
     */
    public class DownloadEpisodeInfoAndPlayTask extends AsyncTask<String, Void, HttpResultDTO<Episode>>{
        KProgressDialog progressDialog;
        Context mContext;

        public DownloadEpisodeInfoAndPlayTask(Context context){
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = KProgressDialog.show(ChannelGuideActivity.this,
                    getString(R.string.app_name),
                    getString(R.string.getting_epsode_info_for_next_action),
                    false, false, getSupportFragmentManager(),
                    "DownloadEpisodeInfoAndPlayTask_progress");
        }

        @Override
        protected HttpResultDTO<Episode> doInBackground(String... params) {
            HttpResultDTO<Episode> episodeDetail;
            try {
                String progrmCode = params[0];
                String episodeId = params[1];
                DataGetter dg = getDataGetter();
                // Arguments are program code then schedule id, as packed by
                // downLoadEpisodeInfoAndPlay.
                episodeDetail =  dg.getEpisodeDetail(progrmCode, episodeId);
            } catch (Exception e) {
                episodeDetail = new HttpResultDTO<Episode>(1, "");
            }
            return episodeDetail;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Episode> result) {
            super.onPostExecute(result);
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if(result.getResult() == 0){
                Episode e = result.getObject();
                // Playback is offered only when the episode exists, has a program code and passes
                // hasEssense; otherwise the play error dialog appears.
                if(e != null && e.getProgramCode() != null && e.hasEssense()){
                    askPlayEpisode(e);
                }else{
                    showPlayErrorDialog();
                }
            }else{
                // If the error dialog cannot be shown, the same message falls back to a toast.
                try{
                (new KAlertDialog.Builder(ChannelGuideActivity.this))
                .setTitle(R.string.app_name)
                .setMessage(R.string.error_to_get_ep_info_in_channel_guide)
                .setNeutralButton(android.R.string.ok, null)
                .show(getSupportFragmentManager(), "error_to_get_ep_info_in_channel_guide");
                }catch(Exception e){
                    KToast.makeText(ChannelGuideActivity.this, R.string.error_to_get_ep_info_in_channel_guide, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
