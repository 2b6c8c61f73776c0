/*
 * Checks that HotClipListViewAdapterImpl hands both the view type and the view building to its
 * rows. The test Row records the convertView it is offered, so the test can tell whether a
 * recycled view was passed through.
 */
package kr.co.branetor.kplayer.hotclip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotClipListViewAdapterImplTest {

	/** A row that shows its text and records the view it was offered for reuse. */
	static class Row implements Item {
		/**
		 * Its ordinal becomes the adapter's item view type.
		 */
		final HotClipListViewAdapterImpl.RowType type;
		final String text;
		/**
		 * The convertView from the latest getView call; null means the adapter asked for a new
		 * view.
		 */
		View offered;

		Row(HotClipListViewAdapterImpl.RowType type, String text) {
			this.type = type;
			this.text = text;
		}

		@Override
		public int getViewType() {
			return type.ordinal();
		}

		@Override
		public View getView(LayoutInflater inflater, View convertView, int position) {
			offered = convertView;
			// A given convertView is reused and returned as is, which is what lets the test
			// compare the views with assertSame.
			TextView v = convertView != null ? (TextView) convertView : new TextView(inflater.getContext());
			v.setText(text);
			return v;
		}
	}

	@Test
	public void headersAndClipGridsAreTwoRowTypesThatBuildTheirOwnViews() {
		HotClipListViewAdapterImpl adapter = new HotClipListViewAdapterImpl(RuntimeEnvironment.getApplication(), 0);
		Row header = new Row(HotClipListViewAdapterImpl.RowType.HEADER_ITEM, "베스트");
		Row grid = new Row(HotClipListViewAdapterImpl.RowType.LIST_ITEM, "clips");
		adapter.add(header);
		adapter.add(grid);

		assertEquals(2, adapter.getCount());
		// Two view types, so ListView keeps separate recycle pools and never hands a header view
		// to a grid row.
		assertEquals(2, adapter.getViewTypeCount());
		assertEquals(HotClipListViewAdapterImpl.RowType.HEADER_ITEM.ordinal(), adapter.getItemViewType(0));
		assertEquals(HotClipListViewAdapterImpl.RowType.LIST_ITEM.ordinal(), adapter.getItemViewType(1));

		// The first call passes no view to reuse, so the row must build one.
		View first = adapter.getView(0, null, null);
		assertNull(header.offered);
		assertEquals("베스트", ((TextView) first).getText().toString());
		// A recycled view reaches the row's own getView.
		assertSame(first, adapter.getView(0, first, null));
		assertSame(first, header.offered);
		// The grid row builds its own view with its own text.
		assertEquals("clips", ((TextView) adapter.getView(1, null, null)).getText().toString());
	}
}
