/*
 * Drives the member information form on top of an already started app. pick opens a choice's list
 * dialog, picks a row and returns the button's new label; readTerms confirms the terms dialog; ok
 * presses OK and returns whichever refusal message appears. One test fills every choice, then
 * checks what the server received, the saved setting, the ad cookie, and that a second launch
 * skips the form. The other shows each missing choice refused in a fixed order, and then cancel
 * leaving for the main screen without sending anything.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The member information form. Nothing in the app starts it; the host starts it as the manifest
 * declares it, once the app has started (it needs the client init's K addresses).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class InfoCollectActivityTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Kept so tests can read its strings and wait for a MainActivity other than this one once
		// the form is done.
		main = PersonalSteps.start(host);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private InfoCollectActivity open() throws Exception {
		InfoCollectActivity form = host.launch(InfoCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoCollectActivity.class));
		// Gives the form a second to load the server's items before any list is opened.
		host.run(1000);
		return form;
	}

	/** Opens a choice's list and picks its row. */
	private String pick(InfoCollectActivity form, int button, int row) throws Exception {
		FromStart.tap(host, button);
		// The choice lists and the terms use the same "termsDialog" tag, so the fragment found is
		// the one the tap just opened.
		DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("termsDialog");
		((ListView) picker.getView().findViewById(R.id.listView)).performItemClick(null, row, row);
		host.run(300);
		// The button shows the picked row's text, which is what the callers compare.
		return ((Button) form.findViewById(button)).getText().toString();
	}

	/** OK, and the message it refuses with (closed again), or null when it goes on. */
	private String ok() throws Exception {
		FromStart.tap(host, R.id.btn_ok);
		// The first showing dialog that holds one of these messages is closed with its neutral
		// button, so the next OK tap is not blocked by it.
		for (String m : Arrays.asList(main.getString(R.string.intro_str6), main.getString(R.string.intro_str7), main.getString(R.string.intro_str8),
				main.getString(R.string.intro_str9), main.getString(R.string.intro_str10))) {
			Dialog d = FromStart.dialogWith(m);
			if (d != null) {
				d.findViewById(R.id.neuButton).performClick();
				host.run(200);
				return m;
			}
		}
		// Null means no refusal dialog is showing, so the form went on.
		return null;
	}

	private void readTerms(InfoCollectActivity form) throws Exception {
		FromStart.tap(host, R.id.btn_terms);
		DialogFragment terms = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("termsDialog");
		terms.getView().findViewById(R.id.btnConfirm).performClick();
		host.run(300);
	}

	@Test
	public void theFormFilledFromTheServersItemsIsSentAndTheMainScreenFollows() throws Exception {
		InfoCollectActivity form = open();
		// birth years of the server's range, newest first
		assertEquals("1985", pick(form, R.id.btn_age, 30));
		assertEquals("회사원", pick(form, R.id.btn_job, 1));
		assertEquals("해외", pick(form, R.id.btn_addr, 16));
		FromStart.tap(host, R.id.checkBox);
		readTerms(form);
		assertEquals(null, ok());
		// A MainActivity different from main shows that the form finished and opened the main
		// screen again.
		host.runUntil(() -> host.current() instanceof MainActivity && host.current() != main, 10000);

		// male, the year, and the job and area codes
		assertEquals("[1_1985_02_99]", host.server.infoCollected().toString());
		assertTrue(MainApp.app.getSetting().getInfoCollect());
		String cookie = CookieManager.getInstance().getCookie("contentsfeed.com");
		assertNotNull(cookie);
		String prefix = Vast2StaticVariables.CookieLogin.COOKIE_LOGIN_INFO + "=";
		assertTrue(cookie, cookie.startsWith(prefix));
		// the ad cookie's area (after the publisher and version fields): 해외 is ZIP_CODE's 교포 entry
		assertEquals(63000, Integer.parseInt(cookie.substring(prefix.length() + 4, prefix.length() + 10), 16));

		// once sent, the form is skipped
		MainActivity after = (MainActivity) host.current();
		// On a second launch the form goes straight on to the main screen; the count staying at 1
		// shows that nothing was sent again.
		host.launch(InfoCollectActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoCollectActivity.class));
		host.runUntil(() -> host.current() instanceof MainActivity && host.current() != after, 10000);
		assertEquals(1, host.server.infoCollected().size());
	}

	@Test
	public void eachMissingChoiceIsRefusedInTurnAndCancelGoesOnWithoutSending() throws Exception {
		InfoCollectActivity form = open();
		// Nothing picked yet, so the first check, the age, refuses; each step below fills one more
		// choice and moves the refusal to the next.
		assertEquals(main.getString(R.string.intro_str6), ok());
		pick(form, R.id.btn_age, 0);
		assertEquals(main.getString(R.string.intro_str7), ok());
		pick(form, R.id.btn_job, 0);
		assertEquals(main.getString(R.string.intro_str8), ok());
		pick(form, R.id.btn_addr, 0);
		assertEquals(main.getString(R.string.intro_str9), ok());
		FromStart.tap(host, R.id.checkBox);
		assertEquals(main.getString(R.string.intro_str10), ok());
		// Every OK was refused, so the server has still received nothing.
		assertTrue(host.server.infoCollected().isEmpty());

		FromStart.tap(host, R.id.btn_cancel);
		host.runUntil(() -> host.current() instanceof MainActivity && host.current() != main, 10000);
		assertTrue(host.server.infoCollected().isEmpty());
		// Cancel leaves the info-collect setting unset.
		assertFalse(MainApp.app.getSetting().getInfoCollect());
	}
}
