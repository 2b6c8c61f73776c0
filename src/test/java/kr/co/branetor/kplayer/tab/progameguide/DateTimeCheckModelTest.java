/*
 * Checks DateTimeCheckModel's two clock rules against the real clock, with dates as yyyyMMdd and
 * times as HHmm: isOnAir over a date, a start and an end, and isAfterNow over a date and a start.
 */
package kr.co.branetor.kplayer.tab.progameguide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

/** The guide marks the programme on air and tells coming programmes (alarms) from past ones by these rules. */
public class DateTimeCheckModelTest {

	private static String fmt(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern, Locale.KOREA).format(c.getTime());
	}

	private static Calendar shifted(int minutes) {
		Calendar c = Calendar.getInstance(Locale.KOREA);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	@Test
	public void programmeAroundNowIsOnAirAndOthersAreNot() {
		DateTimeCheckModel m = DateTimeCheckModel.getInstance();
		Calendar start = shifted(-2), end = shifted(2);
		// A window of now minus and plus two minutes can straddle midnight, so that start and end
		// fall on different dates. The call takes one date for both times, so in that case the
		// check is skipped.
		if (fmt("yyyyMMdd", start).equals(fmt("yyyyMMdd", end))) {
			assertTrue(m.isOnAir(fmt("yyyyMMdd", start), fmt("HHmm", start), fmt("HHmm", end)));
		}
		// one that began this minute is on air already
		Calendar now = shifted(0);
		if (fmt("yyyyMMdd", now).equals(fmt("yyyyMMdd", end))) {
			assertTrue(m.isOnAir(fmt("yyyyMMdd", now), fmt("HHmm", now), fmt("HHmm", end)));
		}
		Calendar later = shifted(120), laterEnd = shifted(180);
		// A slot two to three hours ahead must not count as on air, whatever date its start falls
		// on.
		assertFalse(m.isOnAir(fmt("yyyyMMdd", later), fmt("HHmm", later), fmt("HHmm", laterEnd)));
	}

	@Test
	public void startTimesAfterNowAreComing() {
		DateTimeCheckModel m = DateTimeCheckModel.getInstance();
		Calendar later = shifted(90), earlier = shifted(-90);
		// Ninety minutes either way keeps the start well clear of the current minute, so the
		// rounding to HHmm cannot flip the answer.
		assertTrue(m.isAfterNow(fmt("yyyyMMdd", later), fmt("HHmm", later)));
		assertFalse(m.isAfterNow(fmt("yyyyMMdd", earlier), fmt("HHmm", earlier)));
	}
}
