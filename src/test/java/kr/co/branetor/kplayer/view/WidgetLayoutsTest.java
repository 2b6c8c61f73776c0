/*
 * Inflates each listed layout resource under a Robolectric activity and then constructs the custom
 * widgets, calling one method on each that works with its own views. The second test starts every
 * test screen activity, then reads back views and the values their layouts give them. An inflation
 * error, an exception thrown by a widget, or a view of the wrong class makes the test fail.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.kplayer.view.test.DragAndDropGridTest;
import kr.co.branetor.kplayer.view.test.DragAndDropListTest;
import kr.co.branetor.kplayer.view.test.HorizontalListViewTest;
import kr.co.branetor.kplayer.view.test.MediaControllerTest;
import kr.co.branetor.kplayer.view.test.MenuTest;
import kr.co.branetor.kplayer.view.test.PullToRefreshSectionMultiListViewTest;
import kr.co.branetor.kplayer.view.test.VerticalTouchScrollControlViewTest;

/** Every layout the widgets and test screens inflate inflates, with the view types the code casts to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetLayoutsTest {

	@Test
	public void widgetLayoutsInflate() {
		// setup() drives the activity through create, start and resume, so its theme and resources
		// are ready before any inflation.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(a);
		// The FrameLayout only supplies layout params for inflation; passing false for attaching
		// keeps each inflated layout out of it.
		FrameLayout parent = new FrameLayout(a);
		int[] layouts = { R.layout.cate_main, R.layout.cate_sub, R.layout.coach_view, R.layout.default_epg_layout,
				R.layout.default_refresh_text, R.layout.default_ver_seek, R.layout.hidden_vertical_seekbar,
				R.layout.extends_radio_button, R.layout.sub_radiobutton, R.layout.menu_button,
				R.layout.menu_button_without_arrow, R.layout.pulltorefresh_base_header, R.layout.pulltorefresh_header,
				R.layout.pulltorefresh_footer, R.layout.section_item, R.layout.k_alert_dialog_2,
				R.layout.k_progress_dialog, R.layout.overlay_scroll_control_text, R.layout.imageloading_test,
				R.layout.drag_test_item, R.layout.drag_grid_test_item, R.layout.horizontal_list_test_item_ };
		for (int layout : layouts) {
			// The resource's entry name is the assertion message, so a failure names the layout
			// that broke.
			assertNotNull(a.getResources().getResourceEntryName(layout), inflater.inflate(layout, parent, false));
		}

		// The widgets that inflate their own layouts find every view they look up.
		new CategoryMainMenu(a).addSubMenus(new String[] { "TV", "라디오" });
		// No return values are checked in these calls; each passes as long as construction and the
		// call finish without throwing.
		new CategorySubMenu(a).setTitle("TV");
		new CoachView(a).hiddenRadio();
		new ExtendsRadioButton(a).setDetaildRadioButton(new String[] { "하나", "둘" });
		// The instanceof check tests the concrete class of the program view, not just that one
		// exists.
		assertTrue(new ElectronicProgramGuideView(a).getProgramView() instanceof MultiDirectionScrollView);
		new DefaultRefreshView(a).onReloading();
		new DefaultHorizontalRefreshView(a).onReloadingIndicate();
		new LandProgramInfoRefreshView(a).onReloadingCancel();
		new DefaultMoreView(a).onReloading();
		new FavoriteRefreshView(a).onFinishReloading();
		MenuView menu = new MenuView(a, "편성표", null, true);
		// The title given to the constructor must show up as the text of the view's button.
		assertEquals("편성표", menu.getButton().getText().toString());
	}

	@Test
	public void testScreensStart() {
		// The array is typed Class<?>, so the cast to an Activity class below is unchecked, which
		// is why the warning is suppressed there.
		Class<?>[] screens = { DragAndDropGridTest.class, DragAndDropListTest.class, HorizontalListViewTest.class,
				MediaControllerTest.class, MenuTest.class, PullToRefreshSectionMultiListViewTest.class,
				VerticalTouchScrollControlViewTest.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get();
			// setup() throws if a screen fails to create; the content frame lookup then confirms
			// the window was built.
			assertNotNull(screen.getSimpleName(), a.findViewById(android.R.id.content));
		}

		// The menu screen's entries carry the texts and icons of their attributes, and the
		// controller screen's bars read theirs.
		Activity menu = Robolectric.buildActivity(MenuTest.class).setup().get();
		// This cast assumes the menu screen puts a MenuGroup as the first child of the content
		// frame; any other view there throws a ClassCastException.
		MenuGroup group = (MenuGroup) ((FrameLayout) menu.findViewById(android.R.id.content)).getChildAt(0);
		// Index 1 is the group's second entry.
		assertEquals("다시보기", ((MenuView) group.getChildAt(1)).getButton().getText().toString());
		Activity controller = Robolectric.buildActivity(MediaControllerTest.class).setup().get();
		ButtonProgressBar brightness = (ButtonProgressBar) controller.findViewById(R.id.brightnessControl);
		// 100 and 50 are the max and progress this bar must read from the controller screen's
		// layout.
		assertEquals(100, brightness.getMax());
		assertEquals(50, brightness.getProgress());
		TextView title = (TextView) controller.findViewById(R.id.programTitle);
		assertEquals("프로그램 제목", title.getText().toString());
		View seek = controller.findViewById(R.id.seekBar);
		// The seek bar must inflate as the custom class, not a plain SeekBar.
		assertTrue(seek instanceof CustomSeekBar);
	}
}
