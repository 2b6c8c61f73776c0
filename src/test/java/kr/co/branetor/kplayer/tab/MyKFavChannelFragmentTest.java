package kr.co.branetor.kplayer.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.FavoriteChannelList.FavoriteChannelInfo;
import kr.co.branetor.kplayer.view.DragAndDropListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Favourite channels: added from the player, listed as the FAVORITE channel type and in My K, reordered, deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dragged row is drawn into a bitmap
@Config(qualifiers = "w1280dp-h800dp-land-mdpi") // a tablet, as the start command runs it
public class MyKFavChannelFragmentTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	private void favourite(MainActivity main, String name, String code) throws Exception {
		PersonalSteps.watch(host, main, name);
		main.findViewById(R.id.playerLikebutton).performClick();
		host.runUntil(() -> MainApp.app.isFavoriteChannel(code), 10000);
		assertEquals(main.getString(R.string.create_toast), ShadowToast.getTextOfLatestToast());
	}

	private static List<String> codes(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof FavoriteChannelInfo) out.add(((FavoriteChannelInfo) item).getId());
			if (item instanceof ChannelItem) out.add(((ChannelItem) item).getId());
		}
		return out;
	}

	private void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void channelsAddedInThePlayerAreListedReorderedAndDeleted() throws Exception {
		MainActivity main = PersonalSteps.signedIn(host);
		favourite(main, "1TV", "11");
		favourite(main, "2TV", "12");

		// the live menu's favourites: the FAVORITE channel type, newest first as the server keeps them
		PersonalSteps.menu(host, main, R.id.live);
		main.findViewById(R.id.live_fav).performClick();
		host.run(1000);
		assertEquals("[12, 11]", codes((ListView) main.findViewById(R.id.list)).toString());

		// the settings' My K tab lists them; a drag in edit mode reorders, leaving edit mode saves
		PersonalSteps.settingsTab(host, main, R.id.myk_btn);
		host.run(1000);
		View tab = main.getSupportFragmentManager().findFragmentByTag(MyKFavChannelFragment.TAG).getView();
		DragAndDropListView list = (DragAndDropListView) tab.findViewById(R.id.list);
		assertEquals("[12, 11]", codes(list).toString());
		tab.findViewById(R.id.editButton).performClick();
		host.run(300);
		View first = list.getChildAt(0);
		float x = list.getWidth() - 20, y = first.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		touch(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight());
		touch(list, MotionEvent.ACTION_MOVE, x, y + first.getHeight());
		touch(list, MotionEvent.ACTION_UP, x, y + first.getHeight());
		host.run(300);
		assertEquals("[11, 12]", codes(list).toString());
		tab.findViewById(R.id.editButton).performClick();
		host.runUntil(() -> host.server.personal("viewer1", "favorite_channel").equals("[11, 12]"), 10000);
		host.run(500);

		// a row's delete box in edit mode asks first, then deletes that channel
		tab.findViewById(R.id.editButton).performClick();
		host.run(300);
		list.getChildAt(0).findViewById(R.id.fav_del).performClick();
		Dialog ask = PersonalSteps.dialog(host);
		assertEquals("[" + main.getString(R.string.alert_title) + ", " + main.getString(R.string.my_k_str7) + "]",
				PersonalSteps.texts(ask.findViewById(R.id.titleLayout).getRootView()).subList(0, 2).toString());
		ask.findViewById(R.id.neuButton).performClick();
		host.runUntil(() -> host.server.personal("viewer1", "favorite_channel").equals("[12]"), 10000);
		host.run(500);
		assertEquals("[12]", codes(list).toString());
	}

	@Test
	public void favouritesNeedALoginAndThePlayersToggleTakesOneOff() throws Exception {
		MainActivity main = PersonalSteps.start(host);
		PersonalSteps.menu(host, main, R.id.live);
		main.findViewById(R.id.live_fav).performClick();
		PersonalSteps.signIn(host, "viewer1", "pass1234", false);
		host.runUntil(() -> host.current() == main && MainApp.app.getLoginManager().isLogin(), 10000);

		favourite(main, "1TV", "11");
		assertTrue(((Checkable) main.findViewById(R.id.playerLikebutton)).isChecked());
		main.findViewById(R.id.playerLikebutton).performClick();
		host.runUntil(() -> host.server.personal("viewer1", "favorite_channel").equals("[]"), 10000);
		host.run(500);
		assertEquals(main.getString(R.string.delete_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(MainApp.app.isFavoriteChannel("11"));
		assertFalse(((Checkable) main.findViewById(R.id.playerLikebutton)).isChecked());
	}
}
