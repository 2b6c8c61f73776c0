/*
 * Launches IntroActivity the way the home launcher does and follows start-up either to
 * MainActivity or to the error dialog, with the host's server supplying the data. The first test
 * reads the channel list's adapter. The second presses back while loading and cancels the exit
 * question. The last two make start-up fail by emptying the channel list or stopping the server,
 * and they share one assertion helper.
 */
package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start-up: the launcher starts IntroActivity, which loads the app's data and opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void launch() {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher icon sends.
		host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void reachesMainActivityShowingTheServersTvChannels() throws Exception {
		launch();
		// Loading all start-up data can take long, so the wait allows up to 30 s.
		host.runUntil(() -> host.current() instanceof MainActivity, 30000);
		MainActivity main = (MainActivity) host.current();
		host.run(1000);
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> shown = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only ChannelItem rows are collected; any other rows of the adapter are skipped.
			if (adapter.getItem(i) instanceof ChannelItem) shown.add(((ChannelItem) adapter.getItem(i)).getChannelName());
		}
		// the TV channels of stubs/server/data/channels.json, in its order
		assertEquals("[1TV, 2TV]", shown.toString());
		// the left menu's first entry shows (the promotion banner below the menu keeps to its own height)
		assertTrue(main.findViewById(R.id.live).getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void aBackPressWhileLoadingAsksToExitAndItsCancelGoesOnToTheMainScreen() throws Exception {
		launch();
		// Right after launch, loading is still under way, so IntroActivity is still the current
		// activity.
		IntroActivity intro = (IntroActivity) host.current();
		host.back();
		assertTrue(PlayerJobs.dialogTexts().contains(intro.getString(R.string.app_finish)));
		// the loading ends behind the question, then the user stays
		host.runUntil(() -> intro.initDone, 30000);
		// The negative button is pressed only once initDone is true, so the check covers a
		// question answered after loading has already finished.
		PlayerJobs.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		host.runUntil(() -> host.current() instanceof MainActivity, 10000);
	}

	private void assertEndsInTheNetworkErrorDialog() throws Exception {
		launch();
		// The helper waits up to 30 s for any dialog to be showing, then checks that its texts
		// include SocketExceptionError.
		host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		List<String> texts = new ArrayList<String>();
		AppHost.texts(d.getWindow().getDecorView(), texts);
		assertTrue(texts.toString(), texts.contains(host.current().getString(R.string.SocketExceptionError)));
		// A failed start-up stays on IntroActivity rather than opening MainActivity.
		assertTrue(host.current() instanceof IntroActivity);
	}

	@Test
	public void anEmptyChannelListEndsInTheErrorDialog() throws Exception {
		// The channels are cleared before launch, so start-up receives an empty list.
		host.server.clearChannels();
		assertEndsInTheNetworkErrorDialog();
	}

	@Test
	public void aServerThatIsDownEndsInTheErrorDialog() throws Exception {
		host.server.stop();
		assertEndsInTheNetworkErrorDialog();
	}
}
