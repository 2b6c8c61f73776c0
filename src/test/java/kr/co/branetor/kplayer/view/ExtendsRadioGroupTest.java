/*
 * Builds an ExtendsRadioGroup in code with two buttons, each given its own row of sub items. It
 * checks that checking a sub item under either button clears the one checked before. Sub items are
 * CheckBoxes inside each button's own layout. Every click, including a header tap, reaches one
 * listener as buttonId:index.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.tab.R;

/** Across all its buttons, an ExtendsRadioGroup keeps one sub item checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExtendsRadioGroupTest {

	@Test
	public void oneSubItemStaysCheckedAcrossButtons() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ExtendsRadioGroup group = new ExtendsRadioGroup(a);
		ExtendsRadioButton tv = new ExtendsRadioButton(a), radio = new ExtendsRadioButton(a);
		// These ids appear as the first part of each entry in the click log.
		tv.setId(1);
		radio.setId(2);
		group.addView(tv);
		group.addView(radio);
		a.setContentView(group);
		// Index 0 is the first button added and index 1 the second; each string becomes one sub
		// item.
		group.setDetaildMenu(0, new String[] { "1TV", "2TV" });
		group.setDetaildMenu(1, new String[] { "1라디오", "2라디오", "3라디오" });
		final List<String> clicks = new ArrayList<String>();
		group.setOnItemClickListener(new ExtendsRadioGroup.OnItemClickListener() {
			public void onItemClick(View mainView, int index) {
				clicks.add(mainView.getId() + ":" + index);
			}
		});

		CheckBox tv1 = sub(tv, 0), radio2 = sub(radio, 1);
		// Checks by button id 1 and sub index 0, which is tv's first item; this shows up in the
		// log as 1:0.
		group.setChecked(1, 0);
		assertTrue(tv1.isChecked());
		// A checked item cannot be unchecked by tapping it again.
		assertFalse(tv1.isEnabled());

		radio2.performClick();
		assertTrue(radio2.isChecked());
		assertFalse(tv1.isChecked());
		assertTrue(tv1.isEnabled());
		// The group remembers the button and sub item that were checked before the last change.
		assertSame(tv, group.getPrevMainBtn());
		assertSame(tv1, group.getPrevCheckBtn());

		// A header tap opens or closes its button and leaves the choice as it is.
		tv.findViewById(R.id.btn_layout).performClick();
		assertTrue(tv.isOpen());
		assertTrue(radio2.isChecked());
		assertEquals("[1:0, 2:1, 1:-1]", clicks.toString());
	}

	static CheckBox sub(ExtendsRadioButton button, int index) {
		// The index counts the children of the button's btn_group layout.
		return (CheckBox) ((LinearLayout) button.findViewById(R.id.btn_group)).getChildAt(index);
	}
}
