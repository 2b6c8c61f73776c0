/*
 * Shared static state and helpers for the floating launcher windows: request codes and window ids
 * passed between StandOut services, Java-serialized storage of LauncherItem objects one file per
 * slot, and launching the app an item names. upDateLauncherItem runs LauncherItemTask, which
 * fetches the item list through DataGetter off the main thread. On the main thread, onPostExecute
 * hands the list to setupLauncherItemsThread, which writes the files on its own thread and posts
 * the outcome to the main looper. There it goes to the single registered LauncherSaveListener,
 * which is then cleared.
 */
package kr.co.branetor.kplayer.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.LauncherItem;
import kr.co.branetor.kplayer.dto.LauncherItemList;
import kr.co.branetor.kplayer.net.DataGetter;
import kr.co.branetor.kplayer.tab.MainApp;

public class LauncherParam {

    public static final String POS_X                          = "x";
    public static final String POS_Y                          = "y";
    public static final String SCREEN_ORIENTATION             = "orientation";
    public static final String SHOW_LAUNCHER_SETTING          = "SHOW_LAUNCHER_SETTING";
    public static final int REQUEST_SHOW_LAUNCHER       = 1001;
    public static final int REQUEST_SHOW_CIRCLE_MENU    = 1002;
    public static final int REQUEST_SHOW_SETTING        = 1003;
    public static final int REQUEST_HIDE_LAUNCHER       = 1004;
    public static final int FLOATING_LAUNCHER_SERVICE        = 1;
    public static final int FLOATING_CIRCLE_MENU_SERVICE     = 2;
    public static final int FLOATING_SETTING_SERVICE         = 3;
    public static int orientation;
    public static Point pt;
    /**
     * Holds the refresh in flight so a new upDateLauncherItem can cancel it first.
     */
    public static LauncherItemTask mLauncherUpdateTask;
    /**
     * Only one listener at a time; a later setLauncherSaveListener replaces the earlier one.
     */
    static LauncherSaveListener   mLauncherListener;

    public static String getPath(int position) {
        String path = null;
        try {
            File file = MainApp.app.getFilesDir();
            // For example, position 3 gives "<canonical files dir>/launcher3.dat". If resolving
            // the canonical path throws, the method returns null.
            path = file.getCanonicalPath() + "/launcher" + position + ".dat";
        } catch (Exception e) {
        }

        return path;
    }

    public static boolean isExist(int position) {
        File f = new File(getPath(position));
        return f.exists();
    }

    public static boolean saveItem(LauncherItem item) {
        boolean res = true;

        FileOutputStream out = null;
        try {
            // The file name comes from the item's own index, so two items with the same index
            // overwrite one file; an existing file is truncated.
            out = new FileOutputStream(getPath(item.getIndex()));
            ObjectOutputStream stream = new ObjectOutputStream(out);
            stream.writeObject(item);
            // Closing the object stream also closes out; the second close in finally then has no
            // effect.
            stream.close();
        } catch (Exception e) {
            // Any failure, including one during writeObject, reports false, and a partly written
            // file can stay on disk.
            res = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return res;
    }

    public static boolean saveItems(List<? extends LauncherItem> items) {
        boolean res = true;
        for (LauncherItem item : items) {
            try {
                // Stops at the first failed save, leaving earlier files written and later ones
                // untouched; after an exception caught here the loop goes on but the result stays
                // false.
                if (!saveItem(item)) {
                    res = false;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
        }
        return res;
    }

    public static LauncherItem loadItem(int position) {
        LauncherItem item = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(getPath(position));
            ObjectInputStream stream = new ObjectInputStream(in);
            // A missing file, unreadable data or a class mismatch all end in the catch, and the
            // method returns null.
            item = (LauncherItem) stream.readObject();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return item;
    }

    public static List<? extends LauncherItem> loadItems() {
        List<LauncherItem> res = new ArrayList<LauncherItem>();
        // Slots 1 to 8 must all load. For example, if slots 1 to 5 exist and 6 is missing, the
        // result is null rather than a five-item list.
        for (int i = 1; i <= 8; i++) {
            LauncherItem item = LauncherParam.loadItem(i);
            if (item == null) {
                res = null;
                break;
            } else {
                res.add(item);
            }
        }
        return res;
    }

    /**
     * Returns true only when an app was actually brought up; the market-page paths and any caught
     * exception return false.
     */
    public static boolean checkPackage(Context ct, int index) {
        boolean isLaunch = false;
        try {
            final PackageManager pkgMgr = ct.getPackageManager();
            String packageName = LauncherParam.loadItem(index).getPackageName();
            packageName = packageName.trim();
            String playerKPkgName = ct.getPackageName();
            ActivityManager am = (ActivityManager) ct.getSystemService(Context.ACTIVITY_SERVICE);
            // All recent tasks, skipping ones whose apps are unavailable; searched below for this
            // app's own task.
            List<ActivityManager.RecentTaskInfo> taskList = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

            // When the item points at this app itself, its existing task is resumed instead of
            // starting a fresh activity stack.
            if (TextUtils.equals(playerKPkgName, packageName)) {
                if (Build.VERSION.SDK_INT >= 11) {
                    ActivityManager.RecentTaskInfo taskInfo = null;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (taskList.get(i).baseIntent.getComponent().getPackageName().equals(packageName)) {
                            taskInfo = taskList.get(i);
                            break;
                        }
                    }

                    // A RecentTaskInfo id of -1 means the task is not running. A running task is
                    // moved to the front, with the home screen placed behind it.
                    if (taskInfo != null && taskInfo.id > -1) {
                        am.moveTaskToFront(taskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
                        return true;
                    } else {
                        Intent intentLaunch = pkgMgr.getLaunchIntentForPackage(packageName);
                        if (intentLaunch != null) {
                            // NEW_TASK is needed because ct may be a non-activity context such as
                            // a service.
                            intentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ct.startActivity(intentLaunch);
                            return true;
                        } else {
                            Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                            marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ct.startActivity(marketLaunch);
                        }
                    }
                } else if (Build.VERSION.SDK_INT < 11) {

                    ActivityManager.RecentTaskInfo taskInfo = null;
                    for (int i = 0; i < taskList.size(); i++) {
                        if (taskList.get(i).baseIntent.getComponent().getPackageName().equals(packageName)) {
                            taskInfo = taskList.get(i);
                            break;
                        }
                    }
                    // On pre-11 platforms the task's base intent is relaunched as if from history;
                    // the lookup assumes a matching recent task exists.
                    Intent intent = new Intent(taskInfo.baseIntent);
                    if (intent != null) {
                        intent.addFlags(0x00100000); // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                        ct.startActivity(intent);
                        return true;
                    } else {
                        Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ct.startActivity(marketLaunch);
                    }
                }
            } else {
                // Any other package is opened through its launch intent; only this branch sets
                // isLaunch.
                Intent intentLaunch = pkgMgr.getLaunchIntentForPackage(packageName);
                if (intentLaunch != null) {
                    isLaunch = true;
                    ct.startActivity(intentLaunch);
                } else {
                    // No launch intent means the package is not installed or has no launcher
                    // activity, so its store page is opened instead.
                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ct.startActivity(marketLaunch);
                }
            }
        } catch (Exception e) {
            BaseLog.e(e);
        }

        return isLaunch;
    }

    public static void upDateLauncherItem() {

        if (mLauncherUpdateTask != null) {
            // Cancelling means the old task's onPostExecute does not run, so an older result can
            // never be saved over a newer one.
            mLauncherUpdateTask.cancel(true);
            mLauncherUpdateTask = null;
        }

        mLauncherUpdateTask = new LauncherItemTask();
        // execute is expected on the main thread, where onPostExecute also runs.
        mLauncherUpdateTask.execute();
    }

    public static void setLauncherSaveListener(LauncherSaveListener l) {
        mLauncherListener = l;
    }

    public static class LauncherItemTask extends AsyncTask<Void, Object, HttpResultDTO<LauncherItemList>> {

        @Override
        protected HttpResultDTO<LauncherItemList> doInBackground(Void... params) {
            HttpResultDTO<LauncherItemList> h = null;
            try {
                DataGetter dg = MainApp.app.getDataGetter();
                // Network fetch; any exception is logged and yields null, which onPostExecute
                // ignores.
                h = dg.getLauncherItemInfo();
            } catch (Exception e) {
                BaseLog.e(e);
            }
            return h;
        }

        @Override
        protected void onPostExecute(HttpResultDTO<LauncherItemList> result) {
            super.onPostExecute(result);
            // Only a non-null result with a non-null item list is saved; otherwise nothing is
            // posted and the listener stays registered.
            if (result != null && result.getObject() != null) {
                LauncherItemList launcherList = result.getObject();
                if (launcherList != null) {
                    if (launcherList.getLauncherItem() != null) {
                        List<LauncherItem> launcherItems = (List) launcherList.getLauncherItem();

                        // File writes run on a separate thread so they do not block the main
                        // thread that onPostExecute runs on.
                        setupLauncherItemsThread savelaucherThread = new setupLauncherItemsThread(launcherItems);
                        savelaucherThread.start();
                    }
                }
            }
        }
    }

    public interface LauncherSaveListener {
        void resultLauncherSave(boolean isSaveItems);
    }

    static class setupLauncherItemsThread extends Thread {

        List<LauncherItem> launcherItems;

        public setupLauncherItemsThread(List<LauncherItem> launcherItems) {
            this.launcherItems = launcherItems;
        }

        @Override
        public void run() {
            if (launcherItems != null) {
                final boolean isSaveItems = saveItems(launcherItems);
                // The main-looper handler makes the listener run on the UI thread, so it can show
                // toasts; a delay of 0 runs it on the next loop pass.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at delivery time and cleared after a single call,
                        // so each refresh needs a fresh registration to report its result.
                        if (mLauncherListener != null) {
                            mLauncherListener.resultLauncherSave(isSaveItems);
                            mLauncherListener = null;
                        }
                    }
                }, 0);
            }
        }
    }
}
