/*
 * Wraps android.util.Log with one global threshold and appends diagnostic entries to text files on
 * external storage. Each level has a four-argument method that checks LOG_LEVEL, resolves the tag
 * through getTag and builds the text through GetMessage, which adds the file, line and method of a
 * chosen stack frame; the shorter overloads only fill in defaults and a frame index. The
 * writeFiles family and writeAlarmLog build a path under a root folder, append a timestamped block
 * in append mode, then echo the content to logcat through d. LOG_LEVEL is shared mutable state
 * read by every logging and file-writing method here, and by KTextUtils.
 */
package kr.co.branetor.comm;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.branetor.kplayer.time.KCalendarGetter;

import org.apache.http.params.HttpParams;

public class BaseLog {

    public static final boolean LOG_FOR_RELEASE = true;

    /**
     * Thresholds compared against LOG_LEVEL: a call of level X prints only when LOG_LEVEL <= X, so
     * a lower LOG_LEVEL lets more through. INFO (1) is numbered below DEBUG (2), so setting
     * LOG_LEVEL to LEVEL_DEBUG silences i() while d() still prints.
     */
    public final static int LEVEL_VERVOSE = 0;
    public final static int LEVEL_INFO = 1;
    public final static int LEVEL_DEBUG = 2;
    public final static int LEVEL_WARN = 3;
    public final static int LEVEL_ERROR = 4;
    public final static int LEVEL_ASSERT = 5;
    public final static int LEVEL_WTF = 6;
    /**
     * Higher than every threshold tested in this class (the largest is LEVEL_WTF, 6), so this
     * value turns all output off.
     */
    public final static int LEVEL_NOTHING = 7;

    private static final String AppTag = "K Player";

    /**
     * Root for file paths in every writer except the overload that takes its own prefix. Folder
     * and file names are concatenated onto it with no separator added, so callers supply their own
     * slashes. Public and non-final, so assigning it redirects later writes.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    /**
     * The static block below overwrites this initial value at class load. Because the field is
     * public and mutable, it can be lowered at run time to enable output.
     */
    public static int LOG_LEVEL = LEVEL_VERVOSE;

    static {

        // LOG_FOR_RELEASE is the constant true, so this branch always runs and LOG_LEVEL starts at
        // 7. Every gated method in the class is then a no-op until something assigns a lower
        // value.
        if (LOG_FOR_RELEASE) {
            LOG_LEVEL = LEVEL_NOTHING;
        } else {
            LOG_LEVEL = LEVEL_VERVOSE;
        }

    }

    private static String GetMessage(String printMsg) {
        return GetMessage(printMsg, 4);
    }

    /**
     * Builds the log text from the caller's message (null becomes an empty string), followed by
     * the file name, line number and method name of the frame at stack_pos in the current thread's
     * trace. The index counts frames from the top of that array, so each wrapper call between the
     * public entry point and this method shifts the wanted frame by one. That is why the short
     * overloads pass 5, while direct calls to the four-argument forms from inside this class pass
     * 4.
     */
    private static String GetMessage(String printMsg, int stack_pos) {
        StackTraceElement[] curr_ts = Thread.currentThread().getStackTrace();

        // An index past the end of the trace cannot be resolved, so it is reported through Log.e
        // and an empty string is returned. The caller's message is dropped along with the
        // location.
        if (stack_pos >= curr_ts.length) {
            Log.e(null, "-- stack_pos = " + stack_pos + "  --curr_ts.length = " + curr_ts.length);

            return "";
        } else {

            final StackTraceElement curr_t = curr_ts[stack_pos];
            String szOutputMsg;
            if (printMsg != null) {
                szOutputMsg = printMsg;
            } else {
                szOutputMsg = "";
            }

            return szOutputMsg + " [[ at " + curr_t.getFileName() + " " + curr_t.getLineNumber() + ", " + curr_t.getMethodName()
                + "()" + " ]]";
        }
    }

    /**
     * Every call to e, i, d, v, w and wtf passes through here, so a null tag becomes AppTag.
     */
    private static String getTag(String tag) {

        return tag == null ? AppTag : tag;
    }

    /**
     * All shorter e overloads delegate here. It logs only while LOG_LEVEL is at most LEVEL_ERROR
     * (4), passing tr so logcat also prints its stack trace.
     */
    public static void e(String tag, String msg, Throwable tr, int stack_pos) {

        if (LOG_LEVEL <= LEVEL_ERROR) {
            Log.e(getTag(tag), GetMessage(msg, stack_pos), tr);
        }

    }

    public static void e(String tag, String msg, Throwable tr) {
        // The index is 5 rather than 4 because this overload adds its own frame between the caller
        // and GetMessage.
        int level = 5;

        e(tag, msg, tr, level);

    }

    public static void e(String tag, String msg) {
        int level = 5;

        e(tag, msg, null, level);
    }

    public static void e(String msg, Throwable tr) {
        int level = 5;
        String tag = null;

        e(tag, msg, tr, level);
    }

    /**
     * tr must be non-null because its message is read before delegating. A null message from tr is
     * logged as an empty string before the location suffix.
     */
    public static void e(Throwable tr) {
        int level = 5;
        String tag = null;

        e(tag, tr.getMessage(), tr, level);

    }

    public static void e(String msg) {
        int level = 5;

        e(null, msg, null, level);
    }

    /**
     * Prints only while LOG_LEVEL is at most LEVEL_INFO (1), a stricter condition than d() because
     * INFO is numbered below DEBUG.
     */
    public static void i(String tag, String msg, Throwable tr, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_INFO) {
            Log.i(getTag(tag), GetMessage(msg, stack_pos), tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        int level = 5;

        i(tag, msg, tr, level);
    }

    public static void i(String tag, String msg) {
        int level = 5;

        i(tag, msg, null, level);
    }

    public static void i(String msg) {
        int level = 5;

        i(null, msg, null, level);
    }

    /**
     * Gated at LEVEL_DEBUG (2). The writeFiles methods echo their entries through this method, so
     * their logcat copies follow the same threshold.
     */
    public static void d(String tag, String msg, Throwable tr, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {
            Log.d(getTag(tag), GetMessage(msg, stack_pos), tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        int level = 5;

        d(tag, msg, tr, level);
    }

    public static void d(String tag, String msg) {
        int level = 5;

        d(tag, msg, null, level);
    }

    public static void d(String msg) {
        int level = 5;

        d(null, msg, null, level);

    }

    /**
     * As with e(Throwable), tr must be non-null, and a null message becomes an empty string.
     */
    public static void d(Throwable tr) {
        int level = 5;

        d(null, tr.getMessage(), tr, level);
    }

    /**
     * Prints only when LOG_LEVEL is LEVEL_VERVOSE (0), so this is the first level to go silent
     * when the threshold is raised.
     */
    public static void v(String tag, String msg, Throwable tr, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_VERVOSE) {
            Log.v(getTag(tag), GetMessage(msg, stack_pos), tr);
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        int level = 5;

        v(tag, msg, tr, level);

    }

    public static void v(String tag, String msg) {
        int level = 5;

        v(tag, msg, null, level);

    }

    public static void v(String msg) {
        int level = 5;

        v(null, msg, null, level);

    }

    public static void w(String tag, String msg, Throwable tr, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_WARN) {
            Log.w(getTag(tag), GetMessage(msg, stack_pos), tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        int level = 5;

        w(tag, msg, tr, level);

    }

    public static void w(String tag, String msg) {
        int level = 5;

        w(tag, msg, null, level);

    }

    public static void w(String msg) {
        int level = 5;

        w(null, msg, null, level);

    }

    /**
     * Gated at LEVEL_WTF (6), the highest threshold, so these calls print at every level except
     * LEVEL_NOTHING.
     */
    public static void wtf(String tag, String msg, Throwable tr, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_WTF) {
            Log.wtf(getTag(tag), GetMessage(msg, stack_pos), tr);
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        int level = 5;

        wtf(tag, msg, tr, level);

    }

    public static void wtf(String tag, String msg) {
        int level = 5;

        wtf(tag, msg, null, level);

    }

    public static void wtf(String msg) {
        int level = 5;

        wtf(null, msg, null, level);

    }

    /**
     * Writes at Log.ASSERT priority through Log.println, gated at LEVEL_ASSERT (5). Unlike the
     * other levels, it takes no throwable and passes tag as given, without the AppTag
     * substitution.
     */
    public static void a(String tag, String msg, int stack_pos) {
        if (LOG_LEVEL <= LEVEL_ASSERT) {
            Log.println(Log.ASSERT, tag, GetMessage(msg, stack_pos));
        }
    }

    public static void a(String tag, String msg) {
        int level = 5;

        a(tag, msg, level);

    }

    public static void a(String msg) {
        int level = 5;

        a(null, msg, level);

    }

    /**
     * Not gated by LOG_LEVEL, so it returns the trace text at any level.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    /**
     * Appends one line made of message followed by the KCalendarGetter time to
     * alarm/log/alarm_log.txt under FILEPATH, only while LOG_LEVEL is at most LEVEL_DEBUG. Any
     * Exception from the I/O is caught and printed, so none reaches the caller.
     */
    public static void writeAlarmLog(String message) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = FILEPATH + "/alarm/log/";
                File path = new File(lastFolder);

                // Creates the whole folder chain on first use. If creation fails, the FileWriter
                // below throws and the catch block handles it.
                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + "/alarm_log.txt";

                File file = new File(fileName);

                // Only prints to standard output; FileWriter in append mode creates the file when
                // it is missing.
                if (!file.exists()) {

                    System.out.print("new file");

                } else {

                    System.out.print("exist file " + fileName);

                }

                // true selects append mode, so each call adds to the existing file instead of
                // replacing it.
                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                // hh is the 12-hour clock, so the aa marker is what tells morning from afternoon.
                SimpleDateFormat sdf = new SimpleDateFormat(" :: yyyy.MM.dd.aa hh:mm:ss");

                // The newline is written before the entry, so each entry starts on its own line.
                filewriter.newLine();
                filewriter.write(message + sdf.format(KCalendarGetter.getInstance().getTime()));

                filewriter.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a framed request record to FILEPATH + folder + fileNameString: the timestamp, url,
     * loggingParams.toString() and then message. It then echoes url and message to logcat. Names
     * are trimmed but joined without a separator: folder "net/" and name "res.txt" give FILEPATH +
     * "net/res.txt". A null folder, name or loggingParams throws inside the try and is only
     * printed.
     */
    public static void writeFiles(String message, String folder, String fileNameString, HttpParams loggingParams, String url) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = FILEPATH + folder.trim();
                File path = new File(lastFolder);

                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + fileNameString.trim();
                File file = new File(fileName);

                if (!file.exists()) {
                    System.out.print("new file");
                } else {
                    System.out.print("exist file " + fileName);
                }

                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                filewriter.write("*************************************************************\n");
                // In this pattern, hh with aa gives the 12-hour hour plus the locale's AM/PM
                // marker. The non-ASCII characters are not pattern letters and are written
                // literally.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 aa hh시 mm분 ss초");
                filewriter.write("====== Current Time = " + sdf.format(KCalendarGetter.getInstance().getTime()) + "======");
                filewriter.newLine();
                filewriter.write("--------------------------- Params --------------------------");
                filewriter.newLine();
                filewriter.newLine();
                filewriter.write("URL = " + url);
                filewriter.newLine();
                filewriter.write(loggingParams.toString());
                filewriter.newLine();
                filewriter.write("--------------------------- Content -------------------------");
                filewriter.newLine();
                filewriter.write(message);
                filewriter.newLine();
                filewriter.write("*************************************************************\n\n");

                filewriter.close();

                // The index is 4 because these calls go straight to the four-argument d from this
                // method. The two-argument d(null, message) uses its own default of 5, and both
                // resolve to this method's frame.
                d(null, "*************************************************************", null, 4);
                d(null, "URL = " + url, null, 4);
                d(null, "--------------------------- Content -------------------------", null, 4);
                d(null, message);
                d(null, "*************************************************************", null, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Uses the same record layout as the HttpParams overload, but the params come as parallel
     * arrays and are written as one "key = value" line each. values must hold at least keys.length
     * non-null entries; otherwise the exception stops the entry partway and is caught. A null keys
     * array skips the parameter lines in both the file and logcat.
     */
    public static void writeFiles(String message, String folder, String fileNameString, String[] keys, Object[] values, String url) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = FILEPATH + folder.trim();
                File path = new File(lastFolder);

                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + fileNameString.trim();
                File file = new File(fileName);

                if (!file.exists()) {
                    System.out.print("new file");
                } else {
                    System.out.print("exist file " + fileName);
                }

                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                filewriter.write("*************************************************************\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 aa hh시 mm분 ss초");
                filewriter.write("====== Current Time = " + sdf.format(KCalendarGetter.getInstance().getTime()) + "======");
                filewriter.newLine();
                filewriter.write("--------------------------- Params --------------------------");
                filewriter.newLine();
                filewriter.newLine();
                filewriter.write("URL = " + url);
                filewriter.newLine();
                if (keys != null) {
                	for (int idx = 0; idx < keys.length; idx++) {
                		filewriter.write(keys[idx] + " = " + values[idx].toString());
                		filewriter.newLine();
                	}
                }
                
                filewriter.newLine();
                filewriter.write("--------------------------- Content -------------------------");
                filewriter.newLine();
                filewriter.write(message);
                filewriter.newLine();
                filewriter.write("*************************************************************\n\n");

                filewriter.close();

                d(null, "*************************************************************", null, 4);
                d(null, "URL = " + url, null, 4);
                if (keys != null) {
                	for (int idx = 0; idx < keys.length; idx++) {
                		d(null, keys[idx] + " = " + values[idx].toString(), null, 4);
                	}
                }
                d(null, "--------------------------- Content -------------------------", null, 4);
                d(null, message);
                d(null, "*************************************************************", null, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends a timestamped block holding only message and echoes it through d. A null message is
     * written to the file as an empty string.
     */
    public static void writeFiles(String message, String folder, String fileNameString) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = FILEPATH + folder.trim();
                File path = new File(lastFolder);

                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + fileNameString.trim();
                File file = new File(fileName);

                if (!file.exists()) {
                    System.out.print("new file");
                } else {
                    System.out.print("exist file " + fileName);
                }

                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                filewriter.write("***********************************************\n");
                // HH gives the 24-hour hour, printed alongside the aa marker.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 aa HH시 mm분 ss초");
                filewriter.write("====== Current Time = " + sdf.format(KCalendarGetter.getInstance().getTime()) + "======");
                filewriter.newLine();
                filewriter.write("------------------ Content -----------------");
                filewriter.newLine();
                filewriter.write(message == null ? "" : message);
                filewriter.newLine();
                filewriter.write("***********************************************\n\n");

                filewriter.close();

                d(null, "***********************************************\n", null, 4);
                // This echo reads Calendar.getInstance() instead of the KCalendarGetter used for
                // the file line.
                d(null, "====== Current Time = " + sdf.format(Calendar.getInstance().getTime()) + "======", null, 4);
                d(null, "--------------------------- Content -------------------------", null, 4);
                d(null, message);
                d(null, "*************************************************************", null, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes an empty folder, so fileNameString is the whole path relative to FILEPATH.
     */
    public static void writeFiles(String message, String fileNameString) {
        writeFiles(message, "", fileNameString);
    }

    /**
     * Uses sdcard as the root instead of FILEPATH and writes tr expanded by flushThrowable as the
     * content. tr must be non-null.
     */
    public static void writeFiles(Throwable tr, String sdcard, String folder, String fileNameString) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = sdcard + folder.trim();
                File path = new File(lastFolder);

                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + fileNameString.trim();
                File file = new File(fileName);

                if (!file.exists()) {
                    System.out.print("new file");
                } else {
                    System.out.print("exist file " + fileName);
                }

                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                filewriter.write("***********************************************\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 aa HH시 mm분 ss초");
                filewriter.write("====== Current Time = " + sdf.format(KCalendarGetter.getInstance().getTime()) + "======");
                filewriter.newLine();
                filewriter.write("------------------ Content -----------------");
                filewriter.newLine();
                flushThrowable(filewriter, tr);
                filewriter.newLine();
                filewriter.write("***********************************************\n\n");

                filewriter.close();

                d(null, "*************************************************************", null, 4);
                d(null, tr.getMessage(), null, 4);
                // Passing tr here makes logcat print its full stack trace as well.
                d(null, tr.toString(), tr, 4);
                d(null, "*************************************************************", null, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same as the sdcard variant, but rooted at FILEPATH and with a url line before the content.
     */
    public static void writeFiles(String url, Throwable tr, String folder, String fileNameString) {
        if (LOG_LEVEL <= LEVEL_DEBUG) {

            try {

                String lastFolder = FILEPATH + folder.trim();
                File path = new File(lastFolder);

                if (!path.isDirectory()) {
                    path.mkdirs();
                }

                String fileName = lastFolder + fileNameString.trim();
                File file = new File(fileName);

                if (!file.exists()) {
                    System.out.print("new file");
                } else {
                    System.out.print("exist file " + fileName);
                }

                BufferedWriter filewriter = new BufferedWriter(new FileWriter(fileName, true), 8192);

                filewriter.write("***********************************************\n");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일 aa HH시 mm분 ss초");
                filewriter.write("====== Current Time = " + sdf.format(KCalendarGetter.getInstance().getTime()) + "======");
                filewriter.newLine();
                filewriter.write("url = " + url);
                filewriter.newLine();
                filewriter.write("------------------ Content -----------------");
                filewriter.newLine();
                flushThrowable(filewriter, tr);
                filewriter.newLine();
                filewriter.write("***********************************************\n\n");

                filewriter.close();

                d(null, "*************************************************************", null, 4);
                d(null, "url = " + url, null, 4);
                d(null, tr.getMessage(), null, 4);
                d(null, tr.toString(), tr, 4);
                d(null, "*************************************************************", null, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Writes tr's message when present, its toString and each stack frame, then recurses into the
     * cause so nested causes follow one after another. Recursion stops at a null cause or at a
     * cause equal to tr itself. LOG_LEVEL is rechecked here, so nothing is written above
     * LEVEL_DEBUG.
     */
    private static void flushThrowable(BufferedWriter fileWriter, Throwable tr) throws IOException {
        if (LOG_LEVEL <= LEVEL_DEBUG) {
            // 1. 예외 메시지 기록
            if (tr.getMessage() != null) {
                fileWriter.write(tr.getMessage());
                fileWriter.newLine();
            }

            // 2. 예외 toString
            if (tr != null) {
                fileWriter.write(tr.toString());
                fileWriter.newLine();
            }

            // 3. stack trace
            for (StackTraceElement element : tr.getStackTrace()) {
                fileWriter.write(element.toString());
                fileWriter.newLine();
            }

            // 4. cause의 stack trace
            if (tr.getCause() != null && !tr.getCause().equals(tr)) {
                flushThrowable(fileWriter, tr.getCause());
            }
        }
    }
}
