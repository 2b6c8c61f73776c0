package kr.co.branetor.kplayer.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kr.co.branetor.kplayer.dto.ChannelItem;
import kr.co.branetor.kplayer.dto.ScheduleItem;
import kr.co.branetor.kplayer.dto.ScheduleList;

/**
 * The programme guide puts each hour's programmes in their channel's row and hour's column, makes
 * the cells on screen only, and keeps its headers in step with the programme area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElectronicProgramGuideViewTest {
	static final int CW = 80, W = 100, H = 30;

	/** A DTO of the given interface answering its getters from the map (the guide's data). */
	@SuppressWarnings("unchecked")
	static <T> T dto(Class<T> type, final Map<String, Object> values) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("equals")) return proxy == args[0];
				if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
				return values.get(m.getName());
			}
		});
	}

	static ChannelItem channel(String id, String type) {
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("getId", id);
		v.put("getChannelType", type);
		v.put("toString", id);
		return dto(ChannelItem.class, v);
	}

	static List<ScheduleItem> programmes(int n) {
		List<ScheduleItem> l = new ArrayList<ScheduleItem>();
		for (int i = 0; i < n; i++) l.add(dto(ScheduleItem.class, new HashMap<String, Object>()));
		return l;
	}

	static TextView text(Context c, String s) {
		TextView tv = new TextView(c);
		tv.setText(s);
		return tv;
	}

	/** Hours are W wide after the channel column, a row is H per programme line (two at least). */
	static class Adapter extends BaseEPGAdapter {
		Adapter(Context c, ScheduleList l, ArrayList<ScheduleItem>[][] map, List<ChannelItem> channels) {
			super(c, l, map, channels, null);
		}
		public View getTimeView(int position, String time) { return text(getContext(), time); }
		public RelativeLayout.LayoutParams getTimeViewParams(int at) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(W, 40);
			p.leftMargin = CW + W * at;
			return p;
		}
		public View getChannelView(int ch, ChannelItem item) { return text(getContext(), item.getId()); }
		public RelativeLayout.LayoutParams getChannelViewParams(int at) { return new RelativeLayout.LayoutParams(CW, 2 * H); }
		public RelativeLayout.LayoutParams getTimePositionChannelViewParams(int at, List<ScheduleItem>[] lists) {
			int max = 2;
			for (List<ScheduleItem> l : lists) max = Math.max(max, l.size());
			return new RelativeLayout.LayoutParams(CW, H * max);
		}
		public View getTimePositionProgramView(int ch, int time, List<ScheduleItem> list) { return text(getContext(), ch + "/" + time); }
		public RelativeLayout.LayoutParams getTimePositionProgramViewParams(int ch, int time, List<ScheduleItem> list) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(W, H * Math.max(2, list.size()));
			p.leftMargin = W * time;
			return p;
		}
		public View getProgramView(int chPos, int pos, ScheduleItem item) { return null; }
		public RelativeLayout.LayoutParams getProgramViewParams(int chPos, int pos, ScheduleItem item) { return null; }
	}

	@Test
	public void programmesSitInTheirChannelRowAndHourColumn() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		List<ChannelItem> channels = Arrays.asList(channel("11", "TV"), channel("12", "TV"), channel("21", "RADIO"));
		@SuppressWarnings("unchecked")
		ArrayList<ScheduleItem>[][] map = new ArrayList[3][5];
		for (int ch = 0; ch < 3; ch++)
			for (int hour = 0; hour < 5; hour++)
				map[ch][hour] = new ArrayList<ScheduleItem>(programmes(ch == 0 && hour == 1 ? 3 : 1));
		Map<String, Object> v = new HashMap<String, Object>();
		v.put("getMinStartTime", "2210");
		v.put("getMaxEndTime", "2630");
		Adapter adapter = new Adapter(a, dto(ScheduleList.class, v), map, channels);

		ElectronicProgramGuideView epg = new ElectronicProgramGuideView(a);
		a.setContentView(epg, new ViewGroup.LayoutParams(280, 400));
		epg.setType(ElectronicProgramGuideView.TYPE_TIME_CONTENT);
		epg.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		// Hours 22 to 27 (the end rounded up to the hour, one column an hour as the guide's map
		// has them) are five columns, labelled past midnight as 00, 01 and 02.
		assertEquals(5, epg.timeLayout.getChildCount());
		assertEquals("0000", ((TextView) epg.timeLayout.getChildAt(2)).getText().toString());
		// Rows stack: channel 11 holds three programmes at 23 h, so its row is three lines high.
		assertEquals(150, ((RelativeLayout.LayoutParams) epg.channelLayout.getChildAt(2).getLayoutParams()).topMargin);

		// The programme area is 200 px wide: the hours 22 and 23 are on screen, and only their
		// cells are made, each at its row's top and height and its hour's left.
		View cell = epg.mProgramView[0][1];
		assertEquals("0/1", ((TextView) cell).getText().toString());
		assertEquals(100, cell.getLeft());
		assertEquals(0, cell.getTop());
		assertEquals(90, cell.getHeight());
		assertEquals(90, epg.mProgramView[1][1].getTop());
		assertEquals(60, epg.mProgramView[1][1].getHeight());
		assertNull(epg.mProgramView[0][2]);

		// Scrolling the programme area moves the time header with it and makes the cells that come
		// on screen.
		epg.scrollTo(200, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(200, epg.timeLayoutScrollView.getScrollX());
		assertNotNull(epg.mProgramView[2][3]);
		assertEquals(300, epg.mProgramView[2][3].getLeft());
		assertEquals(150, epg.mProgramView[2][3].getTop());

		// A channel type filter rebuilds the guide with that type's channels only, at the same hour.
		adapter.setChannelType("RADIO", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, epg.channelLayout.getChildCount());
		assertEquals("21", ((TextView) epg.channelLayout.getChildAt(0)).getText().toString());
		assertEquals(200, epg.getProgramView().getScrollX());
		assertEquals("0/3", ((TextView) epg.mProgramView[0][3]).getText().toString());
		assertNull(epg.mProgramView[0][0]);
	}
}
