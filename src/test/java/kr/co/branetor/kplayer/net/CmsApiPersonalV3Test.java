package kr.co.branetor.kplayer.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.tab.AppHost;
import kr.co.branetor.kplayer.tab.MainActivity;
import kr.co.branetor.kplayer.tab.MainApp;
import kr.co.branetor.kplayer.tab.MyKFavChannelFragment;
import kr.co.branetor.kplayer.tab.PersonalSteps;
import kr.co.branetor.kplayer.tab.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal calls' session rule: a session the server no longer knows (302) is renewed once. */
@RunWith(RobolectricTestRunner.class)
public class CmsApiPersonalV3Test {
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
	public void anExpiredSessionSignsInAgainAndTheCallIsRetried() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		PersonalSteps.watch(host, main, "1TV");
		main.findViewById(R.id.playerLikebutton).performClick();
		host.runUntil(() -> MainApp.app.isFavoriteChannel("11"), 10000);
		String session = MainApp.app.getLoginManager().getUserInfo().getSessionId();

		host.server.expireSessions();
		PersonalSteps.settingsTab(host, main, R.id.myk_btn);
		host.run(1500);
		// the list came with a new session, signed in again by the saved SSO id
		ListAdapter shown = ((ListView) main.getSupportFragmentManager().findFragmentByTag(MyKFavChannelFragment.TAG).getView()
				.findViewById(R.id.list)).getAdapter();
		assertEquals("11", ((FavoriteChannelInfo) shown.getItem(0)).getId());
		String renewed = MainApp.app.getLoginManager().getUserInfo().getSessionId();
		assertNotEquals(session, renewed);
		assertEquals("100001", MainApp.app.getLoginManager().getUserInfo().getUserSeq());
	}
}
