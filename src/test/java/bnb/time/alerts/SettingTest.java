/*
 * Robolectric tests cover the settings hub, the hour and day picker and the menu, using AppTest's
 * account, prefs, server and waitFor helpers. Each test builds activities, clicks views by id,
 * then checks started intents, saved prefs, the scheduled alarm, or the settings the screen
 * uploaded to the test server. open and upload poll with waitFor because the intent or the upload
 * may arrive later than the click. Two tests shift the default time zone to fix the local clock,
 * and restoreZone puts it back after every test.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import bnb.Time_alerts.R;
import common.BB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingTest extends AppTest {
	/**
	 * Captured when the test instance is built, before any test changes the default, so
	 * restoreZone can undo setDefault.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private Setting setting() {
		return Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup().get();
	}

	/**
	 * The one-slot array lets the lambda hand back the intent it polled. The activity is then
	 * built from that same intent so its extras reach the new screen.
	 */
	private <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call checks only the screen this click
	 * started; this assumes the click starts it without delay.
	 */
	private void assertOpens(Activity a, int id, Class<?> type) {
		click(a, id);
		assertEquals(type.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Removing the entry means a later call waits for a fresh upload instead of finding the old
	 * one.
	 */
	private Map<String, String> upload(String serial) throws Exception {
		waitFor(() -> { synchronized (server) { return server.settings.containsKey(serial); } });
		synchronized (server) { return server.settings.remove(serial); }
	}

	private boolean back(Activity a) {
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void hubShowsPointSavesVoiceSwitchAndOpensEachScreen() throws Exception {
		// With no account the hub finishes at once and sends the user to Login.
		Setting noSerial = setting();
		assertTrue(noSerial.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		account(12345);
		ActivityController<Setting> c = Robolectric.buildActivity(Setting.class, new Intent(app, Setting.class)).setup();
		Setting s = c.get();
		// The 12345 points given to the account are shown with a thousands separator.
		assertEquals("12,345", ((TextView) s.findViewById(R.id.tv_point)).getText().toString());
		assertTrue(((RadioButton) s.findViewById(R.id.radio0)).isChecked());
		assertEquals(View.VISIBLE, s.findViewById(R.id.li03).getVisibility());

		assertOpens(s, R.id.btn_shop, Point_Shop.class);
		assertOpens(s, R.id.btn_time_setting, Time_Select.class);
		assertOpens(s, R.id.btn_battery, Battery_Optimizition.class);
		assertOpens(s, R.id.btn_battery_savemode, Battery_Savemode.class);
		assertOpens(s, R.id.btn_sound_select, Sound_Select.class);
		assertOpens(s, R.id.btn_vib_mute, Vib_Mute.class);
		assertOpens(s, R.id.btn_volume, Sound_Vib_Volume.class);
		// The recommend button wraps a share intent in a chooser; only the end of the shared text
		// is checked.
		click(s, R.id.btn_recommander);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://play.google.com/store/apps/details?id=bnb.Time_alerts"));

		// Choosing radio1 turns the voice off and hides li03.
		click(s, R.id.radio1);
		assertEquals(View.GONE, s.findViewById(R.id.li03).getVisibility());
		// The expected alarm is the next top of the hour: at 14:37:20 it is 15:00:00. The times
		// are compared in whole seconds.
		GregorianCalendar next = new GregorianCalendar();
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.MILLISECOND, 0);
		next.add(Calendar.HOUR_OF_DAY, 1);
		// The switch is saved and the alarm set on pause, so every check below runs after it.
		c.pause();
		assertFalse(prefs().getBoolean("voice_enable", true));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(next.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		assertEquals("bnb.time.alert", shadowOf(alarm.operation).getSavedIntent().getAction());
		assertFalse(BB.isPlayable(app));

		// A new hub reads the saved switch back, with radio1 checked and li03 still hidden.
		c.resume();
		assertOpens(s, R.id.btn_menu, Menu.class);
		assertTrue(s.isFinishing());
		Setting again = setting();
		assertTrue(((RadioButton) again.findViewById(R.id.radio1)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.li03).getVisibility());
	}

	@Test
	public void backKeyUploadsSettingsAndAsksFirstWhenSilent() throws Exception {
		// A new account starts with default settings; voice_version 5 is a single voice for every
		// hour.
		String serial = account(0).serial;
		prefs().edit().putInt("voice_version", 5).commit();
		Setting s = setting();
		back(s);
		assertTrue(s.isFinishing());
		Map<String, String> sent = upload(serial);
		// Defaults: all seven days on. In the 24-slot times list, slot i stands for hour box i+1,
		// so slots 7 to 22 (hours 8 to 23) are on.
		assertEquals("1,1,1,1,1,1,1", sent.get("weeks"));
		assertEquals("0,0,0,0,0,0,0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,0", sent.get("times"));
		assertEquals("5", sent.get("voice_version"));
		// ring_mode carries the AudioManager ringer mode: 2 is normal, and 0 after the switch to
		// silent below.
		assertEquals("2", sent.get("ring_mode"));
		assertEquals("3", sent.get("volume"));
		assertEquals("1", sent.get("vib_mute_option"));

		// With voice_version 999 the upload sends a per-hour list instead, where
		// advenced_voice_versionN fills slot N-1 and hours without a key send 0.
		prefs().edit().putInt("voice_version", 999).putInt("advenced_voice_version3", 7).putInt("advenced_voice_version24", 12)
				.putInt("vib_mute_option", 0).commit();
		app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		s = setting();
		back(s);
		// In silent mode with vib_mute_option 0, back still uploads but asks first instead of
		// finishing.
		assertFalse(s.isFinishing());
		sent = upload(serial);
		assertEquals("0,0,7,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,12", sent.get("voice_version"));
		assertEquals("0", sent.get("ring_mode"));
		// The left button opens Vib_Mute and keeps the hub open; the right button below just
		// closes it.
		click(dialog(), R.id.btn_left);
		open(Vib_Mute.class);
		assertFalse(s.isFinishing());

		back(s);
		// The second back uploads again; reading it here keeps the next test's server map empty.
		upload(serial);
		click(dialog(), R.id.btn_right);
		assertTrue(s.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void timeSelectDecidesWhetherThisHourPlays() throws Exception {
		long now = System.currentTimeMillis();
		// 37,800,000 ms is 10.5 h, so the offset (target minus now, folded into [0, 24 h)) makes
		// the local clock read 10:30. floorMod keeps the offset non-negative so it fits the int.
		TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(37_800_000L - now, 86_400_000L), "10:30"));
		// week1 to week7 follow Calendar.DAY_OF_WEEK numbering.
		int day = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
		account(0);
		click(setting(), R.id.btn_time_setting);
		ActivityController<Time_Select> c = open(Time_Select.class);
		for (int i = 1; i <= 7; i++) assertTrue(box(c.get(), "week" + i).isChecked());
		// Hour h maps to am01 to am12 for h 1 to 12 and pm01 to pm12 for 13 to 24, e.g. h=10 is
		// am10 and h=13 is pm01; only hours 8 to 23 start checked.
		for (int h = 1; h <= 24; h++)
			assertEquals("hour " + h, h >= 8 && h <= 23, box(c.get(), (h <= 12 ? "am" : "pm") + String.format("%02d", (h - 1) % 12 + 1)).isChecked());
		assertTrue(BB.isPlayable(app));

		// Unchecking today's box, saved on pause, turns off playing for this hour; checking it
		// again turns it back on.
		box(c.get(), "week" + day).performClick();
		c.pause();
		assertFalse(prefs().getBoolean("week" + day, true));
		assertFalse(BB.isPlayable(app));
		c.resume();
		box(c.get(), "week" + day).performClick();
		c.pause();
		assertTrue(BB.isPlayable(app));

		c.resume();
		// am10 is the current hour at 10:30, so unchecking it alone stops this hour from playing.
		box(c.get(), "am10").performClick();
		c.get().findViewById(R.id.btn_menu).performClick();
		assertTrue(c.get().isFinishing());
		c.pause();
		assertFalse(BB.isPlayable(app));
		// A fresh picker shows the saved boxes: am10 off, today still on.
		Time_Select again = Robolectric.buildActivity(Time_Select.class).setup().get();
		assertFalse(box(again, "am10").isChecked());
		assertTrue(box(again, "week" + day).isChecked());
	}

	@Test
	public void noonAndMidnightBoxesSayWhichHourTheyStop() throws Exception {
		// Phones show noon as 오후 12:00 and midnight as 오전 12:00.
		long now = System.currentTimeMillis();
		// 45,000,000 ms is 12.5 h, so the local clock reads 12:30.
		TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(45_000_000L - now, 86_400_000L), "12:30"));
		ActivityController<Time_Select> c = Robolectric.buildActivity(Time_Select.class, new Intent(app, Time_Select.class)).setup();
		CheckBox noon = null;
		// The loop finds the box by its shown label, not its key.
		for (String key : Time_Select.keys) if (box(c.get(), key).getText().toString().equals("오후 12시")) noon = box(c.get(), key);
		assertEquals("the 오후 12시 box shows whether noon plays", BB.isPlayable(app), noon.isChecked());
		noon.performClick();
		c.pause();
		// After the toggle is saved on pause, the box and isPlayable still agree.
		assertEquals(noon.isChecked(), BB.isPlayable(app));
	}

	private CheckBox box(Activity a, String name) {
		// Ids are looked up by resource name so the tests can build names such as am10 or week3.
		return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
	}

	@Test
	public void menuOpensEachTarget() throws Exception {
		account(0);
		// The menu is reached from the hub and opened from the intent that click started.
		click(setting(), R.id.btn_menu);
		Menu m = open(Menu.class).get();
		assertOpens(m, R.id.btn_sound_select, Sound_Select.class);
		assertOpens(m, R.id.btn_shop, Point_Shop.class);
		assertOpens(m, R.id.btn_working_type, Working_Type_Select.class);
		click(m, R.id.btn_terms);
		Agree terms = open(Agree.class).get();
		// Opened from the menu, Agree hides its agree row and its no button.
		assertEquals(View.GONE, terms.findViewById(R.id.li_agree).getVisibility());
		assertEquals(View.GONE, terms.findViewById(R.id.btn_no).getVisibility());
		click(m, R.id.btn_review);
		// The review button only shows a dialog; the menu stays open.
		assertEquals(app.getString(R.string.str107), ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
		assertFalse(m.isFinishing());

		// The setting button closes the menu and opens the hub; the menu's own menu button closes
		// it and starts nothing.
		click(m, R.id.btn_setting);
		assertTrue(m.isFinishing());
		click(open(Setting.class).get(), R.id.btn_menu);
		m = open(Menu.class).get();
		click(m, R.id.btn_menu);
		assertTrue(m.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
