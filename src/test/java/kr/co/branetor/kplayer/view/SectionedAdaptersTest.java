/*
 * Checks, under Robolectric, how the two sectioned list adapters map flat list positions to
 * section headers and items. SectionedAdapter gives each section one header position followed by
 * one position per item, while PullToRefreshSectionMultiAdapter groups a section's items into rows
 * of a fixed column count. Each test fills an adapter, checks getCount, getItem and
 * getCurrentSection at chosen positions (including ones past either end), then changes the
 * contents and checks that later positions shift to match.
 */
package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Where sections and their items sit in the flat positions of the sectioned lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectionedAdaptersTest {

	/**
	 * Gives each call a fresh, growable ArrayList rather than the fixed-size view that
	 * Arrays.asList returns.
	 */
	static List<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	@Test
	public void sectionedAdapterPutsEachHeaderBeforeItsItems() {
		// The view factories return null because only the position bookkeeping is checked and
		// nothing is drawn.
		SectionedAdapter<String> adapter = new SectionedAdapter<String>() {
			public View getItemView(Section section, String v, View view, ViewGroup parent) { return null; }
			public View getSectionView(Section section, View view, ViewGroup parent) { return null; }
		};
		// a and c have equal titles but are distinct objects, and each still gets its own header,
		// so assertSame is what tells them apart below.
		Section a = new Section("A"), b = new Section("B"), c = new Section("A");
		adapter.addSection(a, list("a1", "a2", "a3"));
		adapter.addSection(b, list());
		adapter.addSection(c, list("c1"));

		// A, a1, a2, a3, B (empty: its header only), A (a second section of the same title), c1
		assertEquals(7, adapter.getCount());
		assertSame(a, adapter.getItem(0));
		// Header A takes position 0 and its items take 1 to 3, so position 3 is the third item.
		assertEquals("a3", adapter.getItem(3));
		assertSame(b, adapter.getItem(4));
		assertSame(c, adapter.getItem(5));
		assertEquals("c1", adapter.getItem(6));
		// Position 7 is one past the last one and gives null rather than an exception.
		assertNull(adapter.getItem(7));
		// An item position resolves to the section whose header comes before it, and a header
		// position resolves to its own section.
		assertSame(a, adapter.getCurrentSection(3));
		assertSame(b, adapter.getCurrentSection(4));
		assertSame(c, adapter.getCurrentSection(6));
		assertNull(adapter.getCurrentSection(7));

		// Adding a section again replaces its items in place.
		adapter.addSection(a, list("x"));
		// Worked count: A plus x is 2, B's header is 1, and the second A plus c1 is 2, which makes
		// 5.
		assertEquals(5, adapter.getCount());
		assertEquals("x", adapter.getItem(1));
		assertSame(b, adapter.getItem(2));
	}

	@Test
	public void multiAdapterSplitsSectionsIntoRowsOfTheColumnCount() {
		// The argument 3 is the column count; the pull-to-refresh hooks and view factories are
		// stubbed because only positions are checked.
		PullToRefreshSectionMultiAdapter<String> adapter = new PullToRefreshSectionMultiAdapter<String>(3) {
			public View getSectionView(Section section, View convertView, ViewGroup parent) { return null; }
			public View getItemView(int pos, Section section, List<String> items, View convertView, ViewGroup parent) { return null; }
			public View getItemView(Section section, String v, View view, ViewGroup parent) { return null; }
			public View getHeaderView(ViewGroup parent) { return null; }
			public void headerRefresh(ViewGroup parent, View pullView) { }
			public void headerRelease(ViewGroup parent, View pullView) { }
			public View getFooterView(ViewGroup parent) { return null; }
			public void initHeader(ViewGroup mListView, View pull) { }
		};
		Section a = new Section("A"), b = new Section("B"), c = new Section("C");
		adapter.addSection(a, list("1", "2", "3", "4", "5", "6", "7"));
		// A null item list is accepted and leaves the section as a header with no rows.
		adapter.addSection(b, null);
		adapter.addSection(c, list("x", "y"));

		// A, [1 2 3], [4 5 6], [7], B, C, [x y]
		assertEquals(7, adapter.getCount());
		// On a row position getItem returns that row's items as a list; the last row holds the
		// remainder.
		assertEquals(Arrays.asList("7"), adapter.getItem(3));
		// The two-argument form picks one column of a row: position 2 is the row [4 5 6], and
		// column 1 of it is "5".
		assertEquals("5", adapter.getItem(2, 1));
		// Column 1 of the one-item row [7] is past its end, so the result is null.
		assertNull(adapter.getItem(3, 1));
		assertSame(b, adapter.getItem(4));
		assertSame(a, adapter.getCurrentSection(3));
		assertSame(b, adapter.getCurrentSection(4));
		assertSame(c, adapter.getCurrentSection(6));
		assertNull(adapter.getCurrentSection(-1));

		// Added items make rows of their own; a new column count rebuilds every section's rows.
		adapter.addItemsToSection(c, list("z"));
		assertEquals(Arrays.asList("z"), adapter.getItem(7));
		adapter.onItemCountChanged(2);
		// A, [1 2], [3 4], [5 6], [7], B, C, [x y], [z]
		assertEquals(9, adapter.getCount());
		assertEquals(Arrays.asList("7"), adapter.getItem(4));
		assertSame(c, adapter.getCurrentSection(7));
		adapter.removeSection(a);
		// Removing A drops its header and all its rows, so B moves up to position 0.
		assertSame(b, adapter.getItem(0));
	}
}
