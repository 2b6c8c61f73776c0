package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bug report form. Nothing in the app starts it; the host starts it as the manifest declares
 * it. Its send task has no request in the code (it hands back nothing), so sending is left out.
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
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Android", Build.VERSION.SDK, Build.DEVICE)));
		RadioGroup net = (RadioGroup) form.findViewById(R.id.netType);
		assertEquals(form.getString(R.string.settings_bug_net_wifi), ((RadioButton) form.findViewById(net.getCheckedRadioButtonId())).getText().toString());
		((RadioButton) net.getChildAt(1)).performClick();
		assertEquals(form.getString(R.string.settings_bug_net_3g), form.netTypeString);
	}
}
