package kr.co.branetor.kplayer.tab;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): the local server, then the app as the launcher starts it,
 * following its own flow into the main screen; each screen's texts are printed and its picture saved
 * under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AppStart {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		try {
			host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
			host.screen("1-intro");
			host.runUntil(() -> host.current() instanceof MainActivity, 30000);
			host.screen("2-main");
			host.run(3000);
			if (!(host.current() instanceof MainActivity)) {
				// the intro pop-up the common init names
				host.screen("3-intro-popup");
				host.back();
				host.run(1000);
				host.screen("4-main");
			}
		} finally {
			host.stop();
		}
	}
}
