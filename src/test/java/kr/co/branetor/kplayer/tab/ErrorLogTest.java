/*
 * Crashes an uncaught worker thread, checks that exactly one error log file appears in the app's
 * files folder, then starts the app again through the intro and checks what happens to that file.
 * When the server's config leaves error logging on, the log is sent and deleted; with
 * mobile_error_log_is_active off, nothing is sent and the file is still deleted. BaseLog's level
 * is a static shared by every test, so setUp raises it and tearDown puts back the saved value.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.util.List;

import kr.co.branetor.comm.BaseLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A crash is written to a log file by MainApp's handler and sent at the next start. BaseLog writes
 * files only at the debug log level: the release setting (LOG_FOR_RELEASE) silences every file
 * writer, the crash log's included, so these runs use the level its debug setting gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ErrorLogTest {
	private AppHost host;
	private int releaseLevel;
	private File errors;

	@Before
	public void setUp() throws Exception {
		// Saved here so tearDown can restore it; otherwise the debug level would stay set for
		// later tests in the same run.
		releaseLevel = BaseLog.LOG_LEVEL;
		BaseLog.LOG_LEVEL = BaseLog.LEVEL_DEBUG;
		host = new AppHost();
		PersonalSteps.start(host);
		// Built after the start because MainApp.app must exist; this is the folder the crash
		// handler writes into.
		errors = new File(MainApp.app.getFilesDir(), "log/" + MainApp.app.getPackageName() + "/error");
	}

	@After
	public void tearDown() {
		BaseLog.LOG_LEVEL = releaseLevel;
		host.stop();
	}

	private void crash() throws Exception {
		// The exception is left uncaught so the default handler runs on this thread; join returns
		// only after the thread ends, and so after the handler has written its file.
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("재생 준비 중 오류");
			}
		});
		t.start();
		t.join();
	}

	private void startAgain() throws Exception {
		// Remembered so the wait below stops at a new MainActivity, not the one already on top.
		MainActivity before = (MainActivity) host.current();
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		host.runUntil(() -> host.current() instanceof MainActivity && host.current() != before, 30000);
		host.run(500);
	}

	@Test
	public void aCrashIsWrittenToItsLogAndSentAtTheNextStart() throws Exception {
		crash();
		String[] logs = errors.list();
		assertEquals(1, logs.length);
		// The name ends in twelve digits before .log; the digits are not checked further.
		assertTrue(logs[0], logs[0].matches("log_android_1_\\d{12}\\.log"));

		startAgain();
		List<String> sent = host.server.errorLogs();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).startsWith("android_tab: "));
		assertTrue(sent.get(0), sent.get(0).contains("java.lang.IllegalStateException: 재생 준비 중 오류"));
		// A sent log is removed, so the folder is empty afterwards.
		assertEquals(0, errors.list().length);
	}

	@Test
	public void withTheLogTurnedOffInTheConfigTheNextStartDeletesTheLogUnsent() throws Exception {
		crash();
		assertEquals(1, errors.list().length);
		host.server.setConfig("mobile_error_log_is_active", "off");
		startAgain();
		assertTrue(host.server.errorLogs().isEmpty());
		assertEquals(0, errors.list().length);
	}
}
