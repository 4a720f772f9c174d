/*
 * Unit tests of the BB helpers: the text format used with the server, dates and the booking
 * window, the Korean object particle, the launcher badge count, small string helpers, the time log
 * and whether a screen is resumed. The badge and log tests read back the prefs the helpers write.
 */
package common;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.GregorianCalendar;
import java.util.List;

import bnb.time.alerts.AppTest;
import bnb.time.alerts.Login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BBTest extends AppTest {

	@Test
	public void textCodecReadsAndWritesServerFields() {
		// db2app splits on "|" and keeps empty fields as "", decoding escapes in each field; null
		// gives null.
		assertArrayEquals(new String[] {"12", "", "", "a\nb", "c"}, BB.db2app((Object) "12|||a!lpb|c"));
		assertArrayEquals(new String[] {"", "x"}, BB.db2app("|x"));
		assertNull(BB.db2app((Object) null));

		String sent = "a   b\n\n\nc+d#e&f/g\\h?i";
		// By default runs of spaces and of newlines shrink to one, and + # & / \ ? are
		// percent-encoded.
		assertEquals("a b\nc%2Bd%23e%26f%2Fg%5Ch%3Fi", BB.app2db(sent));
		assertEquals(BB.app2db(sent), BB.client_to_server(sent));
		// As these cases show, the first flag keeps runs of spaces and the second keeps runs of
		// newlines.
		assertEquals("a   b\n\n\nc", BB.app2db("a   b\n\n\nc", true, true));
		assertEquals("a   b\nc", BB.client_to_server("a   b\n\n\nc", true, false));

		assertEquals("<\n>&|+'\"", BB.server_to_client("!le!lp!lr!ln!lk!dk!rk!lx"));
		// split marks an empty field with its own word "empty" and decodes each field
		assertArrayEquals(new String[] {"a", "empty", "b&c"}, BB.split((Object) "a||b!lnc"));
	}

	@Test
	public void datesAndBookingWindow() {
		GregorianCalendar c = new GregorianCalendar(2024, 0, 5, 13, 5, 9);
		// Display_Calendar prints 24-hour time by default and 12-hour time with false, without
		// changing the calendar.
		assertEquals("2024-01-05 13:05:09", BB.Display_Calendar(c));
		assertEquals("2024-01-05 01:05:09", BB.Display_Calendar(c, false));
		assertEquals(13, c.get(GregorianCalendar.HOUR_OF_DAY));

		GregorianCalendar book = new GregorianCalendar(2024, 0, 5, 10, 0, 0);
		// With a 10:00 booking, times from just after 9:01:00 to 10:58:59 are inside; 9:00:59 and
		// 10:59:01 are not.
		int[][] inside = {{9, 1, 1}, {10, 0, 0}, {10, 30, 0}, {10, 58, 59}};
		int[][] outside = {{9, 0, 59}, {10, 59, 1}, {11, 0, 0}, {8, 30, 0}};
		for (int[] t : inside) assertTrue(t[0] + ":" + t[1], BB.is_book(new GregorianCalendar(2024, 0, 5, t[0], t[1], t[2]), book));
		for (int[] t : outside) assertFalse(t[0] + ":" + t[1], BB.is_book(new GregorianCalendar(2024, 0, 5, t[0], t[1], t[2]), book));
		// is_book leaves the booking calendar unchanged.
		assertEquals(10, book.get(GregorianCalendar.HOUR_OF_DAY));
		assertEquals(0, book.get(GregorianCalendar.MINUTE));
	}

	@Test
	public void koreanParticleFollowsFinalConsonant() {
		assertEquals("책을", BB.getComleteWordByJongsung("책", "을", "를"));
		assertEquals("사과를", BB.getComleteWordByJongsung("사과", "을", "를"));
		// When the word does not end in a Hangul syllable, it comes back with no particle.
		assertEquals("앱 v2", BB.getComleteWordByJongsung("앱 v2", "을", "를"));
	}

	@Test
	public void badgeCountIsStoredAndBroadcastToLauncher() {
		assertEquals(0, BB.get_badge_count(app));
		// Each update adds one to the stored count, returns the new count and sends the launcher a
		// badge broadcast.
		assertEquals(1, BB.NewChatCnt_PrefOrBadge_Update(app));
		assertEquals(2, BB.NewChatCnt_PrefOrBadge_Update(app));
		assertEquals(2, BB.get_badge_count(app));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE", last.getAction());
		assertEquals("bnb.Time_alerts", last.getStringExtra("badge_count_package_name"));
		assertEquals("bnb.time.alerts.Logo", last.getStringExtra("badge_count_class_name"));
		assertEquals(2, last.getIntExtra("badge_count", -1));

		// The two-argument form sets the count to the given value.
		assertEquals(0, BB.NewChatCnt_PrefOrBadge_Update(app, 0));
		assertEquals(0, BB.get_badge_count(app));
	}

	@Test
	public void smallHelpers() {
		// BB.empty counts as empty like null and "", but a space does not.
		for (String empty : new String[] {null, "", BB.empty}) {
			assertTrue(BB.isEmpty(empty));
			assertFalse(BB.isSet(empty));
		}
		assertFalse(BB.isEmpty(" "));
		assertTrue(BB.isSet("x"));
		assertEquals("00", BB.mod(0));
		assertEquals("09", BB.mod(9));
		assertEquals("10", BB.mod(10));
		// encode ends its output with a newline; encode and decode both return null for null.
		assertEquals("YWJj\n", BB.encode("abc"));
		assertEquals("한글 text", BB.decode("7ZWc6riAIHRleHQ="));
		assertNull(BB.encode(null));
		assertNull(BB.decode(null));
		// "a가" counts as 3 bytes, and null as 0.
		assertEquals(3, BB.getBytes("a가"));
		assertEquals(0, BB.getBytes(null));

		Spanned html = BB.fromHtml("one\n<b>two</b>");
		// fromHtml keeps the newline as it is and bolds only "two".
		assertEquals("one\ntwo", html.toString());
		StyleSpan[] bold = html.getSpans(0, html.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals(Typeface.BOLD, bold[0].getStyle());
		assertEquals("two", html.subSequence(html.getSpanStart(bold[0]), html.getSpanEnd(bold[0])).toString());
	}

	@Test
	public void logTakesAnyValue() {
		// Passes if Log accepts a StringBuilder without throwing.
		Pog.Log(new StringBuilder("built"));
	}

	@Test
	public void timeLogKeepsNewestFirst() {
		// Each entry is written as text, colon and time, placed before the older ones.
		BB.save_time_log(app, "first");
		BB.save_time_log(app, "second");
		String log = prefs().getString("time_log", "");
		assertTrue(log, log.matches("second:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nfirst:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
	}

	@Test
	public void packageRunsWhileAScreenIsResumed() {
		// isPackageRun is true only while an activity is resumed.
		assertFalse(BB.isPackageRun(app));
		ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
		assertTrue(BB.isPackageRun(app));
		login.pause();
		assertFalse(BB.isPackageRun(app));
		login.resume();
		assertTrue(BB.isPackageRun(app));
	}
}
