/*
 * Shows one channel's schedule for the current broadcast day in a right-side menu, and lets a
 * logged-in user add or remove program alarms from it. A host passes the channel in with
 * setChannelItem and receives button actions through OnProgramGuideMenuListener. setChannelItem
 * and pull-to-refresh both start ChannelScheduleTask, which loads the user's alarm list when it
 * isn't cached yet and then loads the day's schedule, trimmed to begin at the program on air.
 * Tapping a future program checks the cached alarmList, fetching it first with GetAlarmTask if
 * needed, and then asks whether to create or delete an alarm through CreateAlarmTask or
 * DeleteAlarmTask. Worker threads write shared fields that each task's onPostExecute reads on the
 * UI thread.
 */
package kr.co.branetor.kplayer.tab.progameguide;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dialog.KAlertDialog;
import kr.co.branetor.kplayer.dialog.KProgressDialog;
import kr.co.branetor.kplayer.dialog.KToast;
import kr.co.branetor.kplayer.dto.Alarm;
import kr.co.branetor.kplayer.dto.AlarmList;
import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.PlayerData;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.ScheduleList;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.BaseFragment;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.tab.progameguide.adapter.ChannelScheduleAdapter;
import kr.co.branetor.kplayer.time.KCalendarGetter;
import kr.co.branetor.kplayer.view.DefaultMoreView;
import kr.co.branetor.kplayer.view.DefaultRefreshView;
import kr.co.branetor.kplayer.view.DragAndDropListView;
import kr.co.branetor.kplayer.view.LoginManager;
import kr.co.branetor.kplayer.view.WebImageView;

/**
 * Registers itself as click, item-click and reload listener. The layout must contain every id
 * looked up in onCreateView and changeFavorOnOffButton.
 */
public class ProgramGuideMenuFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DragAndDropListView.OnReloadingListener {

    public static final String TAG = ProgramGuideMenuFragment.class.getSimpleName();

    /**
     * Every call site checks listener for null, so without a host the buttons do nothing except
     * the favorite icon change in onClick.
     */
    public interface OnProgramGuideMenuListener {

        public void allProgramGuide();

        public void closeRightMenu();

        /**
         * Receives the requested new state, which is the negation of MainApp's current favorite
         * flag. The host can call failFaveorChannel to restore the icon when the change fails.
         */
        public void favChannelOnOff(boolean isFavorite);

    }

    /**
     * Set only by setChannelItem. onClick, failFaveorChannel and ChannelScheduleTask dereference
     * it, so they require a channel to have been set first.
     */
    private ChannelItem currentChannelItem;

    private ChannelScheduleAdapter scheduleAdapter;
    private DragAndDropListView scheduleListView;

    /**
     * Non-null while a schedule load is running. setChannelItem and onRefresh start no second load
     * while it is set, and ChannelScheduleTask.onPostExecute clears it.
     */
    private ChannelScheduleTask channelScheduleTask;

    /**
     * The logged-in user's alarms, null until fetched. Each successful create or delete replaces
     * it with the list the server returns, so checkAlarm sees the current state.
     */
    private AlarmList alarmList;

    private OnProgramGuideMenuListener listener;

    /**
     * Written in ChannelScheduleTask.doInBackground on a worker thread and read in onPostExecute
     * on the UI thread.
     */
    private ScheduleList currentScheduleList;

    /**
     * The yyyyMMdd broadcast date sent with every schedule request. It is computed only in
     * onCreateView, so a refresh reuses the same date.
     */
    private String today;

    /**
     * Touch-down coordinates kept from ACTION_DOWN until ACTION_UP. historicY is recorded, but
     * only the X distance is compared.
     */
    float historicX = Float.NaN, historicY = Float.NaN;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_guide, null);
        scheduleListView = (DragAndDropListView) view.findViewById(R.id.right_menu_list);
        scheduleListView.setOnReloadingListener(this);
        scheduleListView.setRefreshView(new DefaultRefreshView(getActivity()));
        scheduleListView.setMoreView(new DefaultMoreView(getActivity()));
        // The whole day arrives in one request, so the load-more footer is switched off and onMore
        // stays empty.
        scheduleListView.setMoreEnable(false);
        scheduleListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    historicX = event.getX();
                    historicY = event.getY();
                    break;
                // Example: a press at x=100 and a release at x=160 gives 60, which is more than
                // 50, so the menu closes. Any other release returns false, so the list still
                // handles its own scrolling and clicks.
                case MotionEvent.ACTION_UP:
                    // a swipe to the right closes the menu
                    if (event.getX() - historicX > 50.0F) {
                        if (listener != null) {
                            listener.closeRightMenu();
                        }
                        return true; // consumed
                    }
                }
                return false;
            }
        });
        scheduleAdapter = new ChannelScheduleAdapter(getActivity());

        scheduleListView.setAdapter(scheduleAdapter);
        scheduleListView.setOnItemClickListener(this);

        view.findViewById(R.id.favor_channel_onoff_button).setOnClickListener(this);
        view.findViewById(R.id.all_program_guide_button).setOnClickListener(this);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        view.findViewById(R.id.rl_top).setOnClickListener(this);

        // the broadcast day starts at 5 a.m.
        Calendar c = KCalendarGetter.getInstance();
        // Example: at 03:30 on the 10th the date becomes the 9th, while at 05:00 the 10th is kept.
        if (c.get(Calendar.HOUR_OF_DAY) < 5) {
            c.add(Calendar.DATE, -1);
        }
        today = getCurDate("yyyyMMdd", c);

        return view;
    }

    public void setProgramListener(OnProgramGuideMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Formats the calendar's instant with the given pattern in the Korean locale. For example,
     * "yyyyMMdd" gives an eight-digit date string.
     */
    private String getCurDate(String format, Calendar c) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.KOREA);
        Date curDate = c.getTime();
        String curDateText = dateFormat.format(curDate);
        return curDateText;
    }

    /**
     * Ignores null and any PlayerData that isn't a ChannelItem. Needs the view to exist, because
     * it reads getView() and scheduleAdapter. The favorite button is refreshed every time, but a
     * schedule load starts only when none is running.
     */
    public void setChannelItem(PlayerData channelItem) {
        if (channelItem == null || !(channelItem instanceof ChannelItem)) {
            return;
        }

        this.currentChannelItem = (ChannelItem) channelItem;

        changeFavorOnOffButton(MainApp.app.isFavoriteChannel(currentChannelItem.getId()));
        if (channelScheduleTask == null) {
            if (scheduleAdapter != null) {
                scheduleAdapter.clearData();
            }
            channelScheduleTask = new ChannelScheduleTask();
            channelScheduleTask.execute();
        }

        WebImageView mainImage = (WebImageView) getView().findViewById(R.id.channel_img);
        mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainImage.setURL(currentChannelItem.getChannelImageUrl(3));

        // The task's onPostExecute runs on this same UI thread after this method returns, so the
        // adapter already has the channel when the schedule arrives.
        scheduleAdapter.setChannelItem(currentChannelItem);
    }

    @Override
    public void onClick(View v) {
        // A click on rl_top also reaches this method but matches no branch, so nothing happens for
        // it.
        if (v.getId() == R.id.all_program_guide_button) {
            if (listener != null) {
                listener.allProgramGuide();
            }
        } else if (v.getId() == R.id.close_button) {
            if (listener != null) {
                listener.closeRightMenu();
            }
        } else if (v.getId() == R.id.favor_channel_onoff_button) {
            // A logged-in user sees the icon flip at once, before the host confirms the change. A
            // logged-out user keeps the old icon, but the host is still told the requested state.
            if (MainApp.app.getLoginManager().isLogin()) {
                changeFavorOnOffButton(!MainApp.app
                        .isFavoriteChannel(currentChannelItem.getId()));
            }
            if (listener != null) {
                listener.favChannelOnOff(!MainApp.app.isFavoriteChannel(currentChannelItem
                        .getId()));
            }
        }
    }

    /**
     * The host calls this after a failed favorite change. It resets the icon to MainApp's recorded
     * state, undoing the early toggle done in onClick.
     */
    public void failFaveorChannel() {
        changeFavorOnOffButton(MainApp.app.isFavoriteChannel(currentChannelItem.getId()));
    }

    /**
     * Switches the favorite button's left drawable, text color and layout background between on
     * and off. It looks the views up through getView(), so the view must already be created.
     */
    private void changeFavorOnOffButton(boolean isCheck) {
        if (isCheck) {
            ((TextView) getView().findViewById(R.id.favor_channel_onoff_button))
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorch_on, 0, 0, 0);
            ((TextView) getView().findViewById(R.id.favor_channel_onoff_button))
                    .setTextColor(getResources().getColor(R.color.fav_channel_check_on_text));
            ((LinearLayout) getView().findViewById(R.id.favor_channel_onoff_layout))
                    .setBackgroundResource(R.drawable.organchart_btn_on);
        } else {
            ((TextView) getView().findViewById(R.id.favor_channel_onoff_button))
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_favorch_off, 0, 0, 0);
            ((TextView) getView().findViewById(R.id.favor_channel_onoff_button))
                    .setTextColor(getResources().getColor(R.color.fav_channel_check_off_text));
            ((LinearLayout) getView().findViewById(R.id.favor_channel_onoff_layout))
                    .setBackgroundResource(R.drawable.organchart_btn_off);
        }
    }

    /**
     * Returns the index of the first item DateTimeCheckModel reports as on air, or 0 when none is,
     * so a day with nothing airing is shown from its start. Example: if items 0 and 1 are not on
     * air and item 2 is, the method returns 2.
     */
    private int getOnAirLoc(List<ScheduleItem> schedules) {
        Object[] objs = schedules.toArray();
        int i = 0;
        for (i = 0; i < objs.length; i++) {
            ScheduleItem si = (ScheduleItem) objs[i];
            if (DateTimeCheckModel.getInstance().isOnAir(si.getProgrammingDate(),
                    si.getProgrammingStartTime(), si.getProgrammingEndTime())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies the items from onAirPos to the end into a new list. Example: a 10-item list with
     * onAirPos 3 yields items 3 to 9, seven items, and onAirPos 0 copies the whole list.
     */
    private List<ScheduleItem> getRemoveScheduleOnAirBefore(List<ScheduleItem> allList,
            int onAirPos) {
        if (onAirPos >= 0) {
            List<ScheduleItem> newList = new ArrayList<ScheduleItem>();
            for (int i = onAirPos; i < allList.size(); i++) {
                newList.add(allList.get(i));
            }
            return newList;
        }
        return allList;
    }

    /**
     * Result code 0 means both the alarm step and the schedule step finished, and 1 means a
     * failure. The alarm list is requested only when it isn't cached and a user is logged in.
     */
    private class ChannelScheduleTask extends AsyncTask<Void, Void, HttpResultDTO<Void>> {

        KProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (scheduleAdapter != null) {
                scheduleAdapter.showEmptyView(false);
                scheduleAdapter.notifyDataSetChanged();
            }
            progressDialog = KProgressDialog.show(getActivity(), "",
                    getString(R.string.epg_get_data_from_server), false, false, getActivity()
                            .getSupportFragmentManager(), null);
        }

        @Override
        protected HttpResultDTO<Void> doInBackground(Void... params) {
            try {
                DataGetter dg = MainApp.app.getDataGetter();
                // Once alarmList is set, later loads skip this request; after that, only create
                // and delete results change the list.
                if (alarmList == null) {
                    LoginManager lm = MainApp.app.getLoginManager();
                    if (lm != null && lm.isLogin()) {
                        UserInfo ui = lm.getUserInfo();
                        if (ui != null) {
                            HttpResultDTO<AlarmList> alarms = dg.getAlarmList(ui.getUserSeq(),
                                    ui.getSessionId());
                            // A nonzero alarm result fails the whole load before the schedule is
                            // requested.
                            if (alarms.getResult() != 0) {
                                return new HttpResultDTO<Void>(1, "", null);
                            }
                            alarmList = alarms.getObject();
                        }
                    }
                }
                HttpResultDTO<ScheduleList> schedule = dg.getAllDaySchedule(today,
                        currentChannelItem.getId());
                // onPostExecute judges the schedule only by this object, showing a null or empty
                // list as the empty message.
                currentScheduleList = schedule.getObject();

                return new HttpResultDTO<Void>(0, null);
            } catch (Exception e) {
                BaseLog.e(e);
                return new HttpResultDTO<Void>(1, e.getMessage(), null);
            }
        }

        /**
         * AsyncTask does not call onPostExecute after a cancel, so both cancel callbacks dismiss
         * the progress dialog themselves.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled(HttpResultDTO<Void> result) {
            super.onCancelled(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(HttpResultDTO<Void> result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // resetRefresh ends the pull-to-refresh state on success and failure alike. Clearing
            // channelScheduleTask lets setChannelItem and onRefresh start the next load.
            scheduleListView.resetRefresh();
            channelScheduleTask = null;
            switch (result.getResult()) {
            case 0:
                if (currentScheduleList != null && currentScheduleList.getList() != null
                        && currentScheduleList.getList().size() > 0) {
                    scheduleAdapter.showEmptyView(false);

                    // Example: a 20-item day with the on-air program at index 5 shows 15 items,
                    // starting with that program.
                    int onAirPos = getOnAirLoc((List<ScheduleItem>) currentScheduleList.getList());
                    List<ScheduleItem> onAirLaterList = getRemoveScheduleOnAirBefore(
                            (List<ScheduleItem>) currentScheduleList.getList(), onAirPos);

                    scheduleAdapter.setScheduleList(onAirLaterList);
                    scheduleListView.setSelection(0);
                    break;
                }
                // an empty schedule is shown like a failure
            case 1:
                scheduleAdapter.clearData();
                scheduleAdapter.showEmptyView(true);
                scheduleAdapter.setEmptyText(getString(R.string.empty_msg_13));
                break;
            }
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * If getBaseActivity throws NotAttachedException, no dialog is shown and only the stack trace
     * is printed.
     */
    public void showLoginDialog() {
        try {
            getBaseActivity().showLoginDialog(null);
        } catch (NotAttachedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tapped schedule rides in the task's field, so GetAlarmTask.onPostExecute can pass it to
     * checkAlarm.
     */
    private void getAlarmListAndProcessed(final ScheduleItem schedule) {
        GetAlarmTask task;
        task = new GetAlarmTask();
        task.schedule = schedule;
        task.execute();
    }

    /**
     * Only programs that DateTimeCheckModel reports as starting after now react; earlier or airing
     * ones are ignored. A logged-out user gets the login dialog. A logged-in user goes to
     * checkAlarm, fetching alarms first when none are cached.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScheduleItem schedule = scheduleAdapter.getItem(position);

        if (schedule == null) {
            return;
        }

        if (DateTimeCheckModel.getInstance().isAfterNow(schedule.getProgrammingDate(),
                schedule.getProgrammingStartTime())) {

            if (MainApp.app.getLoginManager().isLogin()) {
                if (alarmList == null) {
                    getAlarmListAndProcessed(schedule);
                } else {
                    checkAlarm(schedule);
                }
            } else {
                showLoginDialog();
            }
        }
    }

    /**
     * Matches on channel code, service date and service start time rather than the programming
     * date and time. A match offers deletion, otherwise creation. Requires alarmList to be
     * non-null.
     */
    private void checkAlarm(ScheduleItem schedule) {
        Alarm alram = alarmList.getRegisteredItem(schedule.getChannelCode(),
                schedule.getServiceDate(), schedule.getServiceStartTime());
        if (alram != null) {
            askDeleteAlarm(alram);
        } else {
            askCreateAlarm(schedule);
        }
    }

    /**
     * On success it caches the fetched list and continues with checkAlarm for the tapped schedule.
     * On failure it only shows an error dialog, so alarmList stays null and the next tap fetches
     * again.
     */
    private class GetAlarmTask extends AsyncTask<Void, Void, HttpResultDTO<AlarmList>> {

        KProgressDialog progress;

        ScheduleItem schedule;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog can't be shown, progress stays null and onPostExecute skips dismissing
            // it.
            try {
                progress = KProgressDialog.show(getActivity(), getString(R.string.alert_title),
                        getString(R.string.get_alarm_task_progress_in_channel_guide),
                        false, false, getActivity().getSupportFragmentManager(),
                        "get_alarm_task_progress_in_channel_guide");
            } catch (Exception e) {
                progress = null;
            }
        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(Void... params) {
            try {
                // An exception here, such as from missing user info, is logged and reported as
                // result 1.
                UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
                String userSeq = ui.getUserSeq();
                String sessionId = ui.getSessionId();

                return MainApp.app.getDataGetter().getAlarmList(userSeq, sessionId);
            } catch (Exception e) {
                BaseLog.e(e);
            }
            return new HttpResultDTO<AlarmList>(1, "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            if (progress != null) {
                progress.dismiss();
            }
            super.onPostExecute(result);
            if (result.getResult() == 0) {
                alarmList = result.getObject();
                checkAlarm(schedule);
            } else {
                new KAlertDialog.Builder(getActivity()).setTitle(R.string.alert_title)
                        .setMessage(R.string.fail_to_get_alarm_info_in_channel_guid)
                        .setNeutralButton(android.R.string.ok, null)
                        .show(getActivity().getSupportFragmentManager(),
                                "fail_to_get_alarm_info_in_channel_guid");
            }
        }
    }

    /**
     * Asks with the program title in the message. Only the positive button starts CreateAlarmTask;
     * the negative one just closes the dialog.
     */
    private void askCreateAlarm(final ScheduleItem schedule) {
        new KAlertDialog.Builder(getActivity())
                .setTitle(R.string.reservation_title)
                .setMessage(
                        getActivity().getString(R.string.ask_create_alarm,
                                schedule.getProgrammingTableTitle()))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CreateAlarmTask().execute(schedule);
                    }
                }).setNegativeButton(android.R.string.no, null)
                .show(getActivity().getSupportFragmentManager(), "ask_create_alarm");

    }

    /**
     * The positive button deletes the alarm by its id through DeleteAlarmTask, and the negative
     * button only closes the dialog.
     */
    private void askDeleteAlarm(final Alarm alram) {
        new KAlertDialog.Builder(getActivity())
                .setTitle(R.string.reservation_title)
                .setMessage(R.string.reservation_cancel_error)
                .setPositiveButton(R.string.reservation_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String alarmId = alram.getId();
                        new DeleteAlarmTask().execute(alarmId);
                    }
                }).setNegativeButton(getActivity().getString(R.string.comfirm), null)
                .show(getActivity().getSupportFragmentManager(), "ask_create_alarm");
    }

    /**
     * Sends the schedule's fields to createAlarm. The service start time is used as both alarmTime
     * and programPlannedStartTime, and the table title as both alarmTitle and programTitle.
     */
    class CreateAlarmTask extends AsyncTask<ScheduleItem, Void, HttpResultDTO<AlarmList>> {

        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = KProgressDialog.show(getActivity(), getString(R.string.alert_title),
                    getString(R.string.program_menu_str1), false, false, getActivity()
                            .getSupportFragmentManager(), "CreateAlarmTask_progress");
        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(ScheduleItem... params) {
            try {
                ScheduleItem item = params[0];
                UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
                String userSeq = ui.getUserSeq();
                String sessionId = ui.getSessionId();

                String programCode = item.getProgramCode();
                String alarmTitle = item.getProgrammingTableTitle();
                String alarmTime = item.getServiceStartTime();
                String channelCode = item.getChannelCode();
                String channelName = item.getChannelName();
                String programPlannedDate = item.getServiceDate();
                String programPlannedStartTime = item.getServiceStartTime();
                String programTitle = item.getProgrammingTableTitle();
                String imageUrl = item.getImageUrl();

                return MainApp.app.getDataGetter().createAlarm(userSeq, sessionId, programCode,
                        alarmTitle, alarmTime, channelCode, channelName, programPlannedDate,
                        programPlannedStartTime, programTitle, imageUrl);
            } catch (Exception e) {
                BaseLog.e(e);
            }
            return new HttpResultDTO<AlarmList>(1, "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // On success, the returned list replaces alarmList, so a second tap on the same
            // program offers deletion, and MainApp.app.updateAlarmList is called. On failure, an
            // alert dialog is tried first, with a toast as the fallback if showing the dialog
            // throws.
            if (result.getResult() == 0) {
                alarmList = result.getObject();
                KToast.makeText(getActivity(), R.string.create_alarm_toast, Toast.LENGTH_SHORT).show();
                MainApp.app.updateAlarmList();
            } else {
                try {
                    new KAlertDialog.Builder(getActivity()).setTitle(R.string.alert_title)
                            .setMessage(R.string.fail_to_create_alarm)
                            .setNeutralButton(android.R.string.ok, null)
                            .show(getActivity().getSupportFragmentManager(), "error_to_create_alarm");
                } catch (Exception e) {
                    KToast.makeText(getActivity(), R.string.fail_to_create_alarm,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Deletes the alarm whose id is passed as the first parameter. Any exception is dropped
     * without logging and reported as result 1.
     */
    class DeleteAlarmTask extends AsyncTask<String, Void, HttpResultDTO<AlarmList>> {

        KProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = KProgressDialog.show(getActivity(), getString(R.string.alert_title),
                    getString(R.string.canceling), false, false, getActivity()
                            .getSupportFragmentManager(), "DeleteAlarmTask_progress");
        }

        @Override
        protected HttpResultDTO<AlarmList> doInBackground(String... params) {
            try {
                UserInfo ui = MainApp.app.getLoginManager().getUserInfo();
                String alarmId = params[0];
                return MainApp.app.getDataGetter().deleteAlarm(ui.getUserSeq(), ui.getSessionId(),
                        alarmId);
            } catch (Exception e) {
            }
            return new HttpResultDTO<AlarmList>(1, "");
        }

        @Override
        protected void onPostExecute(HttpResultDTO<AlarmList> result) {
            super.onPostExecute(result);
            if (dialog != null) {
                dialog.dismiss();
            }
            // Same success and failure handling as CreateAlarmTask: the returned list replaces
            // alarmList, MainApp is told to update, and an error dialog falls back to a toast.
            if (result.getResult() == 0) {
                alarmList = result.getObject();
                KToast.makeText(getActivity(), R.string.delete_alarm_toast, Toast.LENGTH_SHORT).show();
                MainApp.app.updateAlarmList();
            } else {
                try {
                    new KAlertDialog.Builder(getActivity()).setTitle(R.string.alert_title)
                            .setMessage(R.string.fail_to_delete_alarm)
                            .setNeutralButton(android.R.string.ok, null)
                            .show(getActivity().getSupportFragmentManager(), "error_to_create_alarm");
                } catch (Exception e) {
                    KToast.makeText(getActivity(), R.string.fail_to_delete_alarm,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reloads the same date and channel. While a load is running the pull is ignored here, and
     * that running load's onPostExecute resets the pull state.
     */
    @Override
    public void onRefresh() {
        if (channelScheduleTask == null) {
            if (scheduleAdapter != null) {
                scheduleAdapter.clearData();
            }
            channelScheduleTask = new ChannelScheduleTask();
            channelScheduleTask.execute();
        }
    }

    /**
     * Left empty because load-more is disabled in onCreateView.
     */
    @Override
    public void onMore() {
    }

}
