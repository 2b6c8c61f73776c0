/*
 * Tests BugReportActivity, launched directly through AppHost.launch. The first test reads the
 * visible texts through AppHost.texts and checks the network radio group, whose checked button
 * follows the Wi-Fi network AppHost reports. The second test fills the form and answers its image
 * request with a small PNG written to the cache directory. It then sends the report, waits for the
 * local server to record an error log, and checks that the log holds each field. Last, it closes
 * the finish dialog and checks that the form ends with RESULT_OK.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The bug report form. Nothing in the app starts it; the host starts it as the manifest declares
 * it. It sends the report through the error-log upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportActivityTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void theFormShowsTheDevicesDetailsAndTheNetworkChoice() throws Exception {
		BugReportActivity form = host.launch(BugReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), BugReportActivity.class));
		List<String> texts = host.texts();
		// containsAll compares whole trimmed TextView texts, so the form must show "Android", the
		// SDK value and the device name each as a separate text.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Android", Build.VERSION.SDK, Build.DEVICE)));
		RadioGroup net = (RadioGroup) form.findViewById(R.id.netType);
		// AppHost sets a connected Wi-Fi network, so the Wi-Fi label is expected to be the checked
		// one.
		assertEquals(form.getString(R.string.settings_bug_net_wifi), ((RadioButton) form.findViewById(net.getCheckedRadioButtonId())).getText().toString());
		((RadioButton) net.getChildAt(1)).performClick();
		// The button at index 1 carries the 3G label; clicking it must update netTypeString at
		// once, with no looper step.
		assertEquals(form.getString(R.string.settings_bug_net_3g), form.netTypeString);
	}

	@Test
	public void aReportWithAPickedImageReachesTheServerAndTheFormCloses() throws Exception {
		PersonalSteps.start(host);
		BugReportActivity form = host.launch(BugReportActivity.class, new Intent(RuntimeEnvironment.getApplication(), BugReportActivity.class));
		((EditText) form.findViewById(R.id.name)).setText("홍길동");
		((EditText) form.findViewById(R.id.comment)).setText("재생이 멈춥니다");
		// the screenshot button asks for an image; the one picked shows on it
		form.findViewById(R.id.screenShot).performClick();
		// peek leaves the request queued; only its action is checked, and its intent is reused
		// below to route the result.
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(form).peekNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A real 8×8 PNG file, so the form has an image it can load from the returned URI.
		File png = new File(form.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri image = Uri.fromFile(png);
		// receiveResult finds the request code that went with pick.intent and calls the form's
		// result handler with the picked URI.
		Shadows.shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
		assertNotNull(((ImageButton) form.findViewById(R.id.screenShot)).getDrawable());

		// sent: the server gets the comment, the name, the device, the network and the image's address
		form.findViewById(R.id.send).performClick();
		// The upload happens while the looper is stepped; the first recorded error log is taken as
		// this report.
		host.runUntil(() -> !host.server.errorLogs().isEmpty(), 10000);
		String sent = host.server.errorLogs().get(0);
		// The network label must be sent as the same string the form keeps in netTypeString, and
		// the image is sent as its URI string.
		for (String part : new String[] {"재생이 멈춥니다", "홍길동", Build.DEVICE, form.netTypeString, image.toString()}) {
			assertTrue(sent, sent.contains(part));
		}
		// its message closed, the form finishes
		host.runUntil(() -> FromStart.dialogWith(form.getString(R.string.bug_reporting_finish)) != null, 10000);
		Dialog done = FromStart.dialogWith(form.getString(R.string.bug_reporting_finish));
		done.findViewById(R.id.neuButton).performClick();
		host.run(300);
		assertTrue(form.isFinishing());
		// The form must have set RESULT_OK before finishing.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
	}
}
