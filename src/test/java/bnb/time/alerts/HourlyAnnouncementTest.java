/*
 * Drives the hourly announcement as the system would. The local clock is moved by swapping the
 * default time zone, and the single scheduled alarm is fired. Each MediaPlayer that starts is
 * logged with its source and with the notification volume at that moment. Tests compare the clips
 * with raw resources and check the rules for minutes, days, hours, voices, silent mode, calls,
 * reboot and the service path taken with working_type 1.
 */
package bnb.time.alerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import bnb.Time_alerts.R;
import common.BB;

import static android.os.Looper.getMainLooper;
import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MINUTE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HourlyAnnouncementTest extends AppTest {
	/**
	 * Sources and volumes are added when a player reaches 1 ms, so a clip counts only if it
	 * actually started.
	 */
	final List<DataSource> played = new ArrayList<>();
	final List<Integer> volumes = new ArrayList<>();
	/**
	 * Number of MediaPlayers created since the last call to at, whether or not they started.
	 */
	int players;
	/**
	 * Expected real trigger time of the next alarm, set by at.
	 */
	long nextHour;
	final TimeZone zone = TimeZone.getDefault();
	AlarmManager alarms;
	AudioManager audio;

	@Before
	public void listen() {
		// A raw resource is told apart by its offset in the resource package.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players++);
		// Every clip lasts 300 ms, well within the 2 s that each tick idles.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(300, 0);
			info.scheduleEventAtOffset(1, (player, shadow) -> {
				played.add(source);
				volumes.add(audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			});
			return info;
		});
		alarms = app.getSystemService(AlarmManager.class);
		audio = app.getSystemService(AudioManager.class);
	}

	@After
	public void restore() {
		// Puts back the real zone and clears the file descriptor transform, so that neither
		// carries into other tests.
		TimeZone.setDefault(zone);
		DataSource.reset();
	}

	/** Sets the local clock to h:m:s through the default time zone. */
	void at(int h, int m, int s) {
		long now = System.currentTimeMillis(), day = 86_400_000L;
		// now % day is the time since UTC midnight. Adding h:m:s to that midnight gives the wanted
		// instant, and its distance from now becomes the zone offset.
		long want = now - now % day + ((h * 60L + m) * 60 + s) * 1000;
		// The day is picked by the top of the hour, so all ticks in one hour fall on the same day.
		long top = want - (m * 60L + s) * 1000;
		// Keeps the offset within half a day. At 23:00 UTC, at(1, 2, 30) first gives 01:02:30 of
		// the same UTC day, 22 hours back, so a day is added and the offset becomes +2:02:30.
		want += top - now > day / 2 ? -day : top - now < -day / 2 ? day : 0;
		TimeZone.setDefault(new SimpleTimeZone((int) (want - now), "test"));
		// Local time is now h:m:s, so the next local top of the hour is 60 minutes less m:s ahead;
		// at 14:02:30 that is 57:30 from now.
		nextHour = now + 3_600_000L - (m * 60L + s) * 1000;
		played.clear();
		volumes.clear();
		// Clears the records so each check sees only the ticks that follow.
		players = 0;
		ShadowVibrator.reset();
	}

	/** Fires the scheduled hourly alarm as the system does; checks the next one is set for the top of the next hour. */
	void tick() {
		ShadowAlarmManager shadow = shadowOf(alarms);
		// Exactly one alarm may be pending before each firing.
		assertEquals(1, shadow.getScheduledAlarms().size());
		shadow.fireAlarm(shadow.peekNextScheduledAlarm());
		// Two seconds cover the bell and then the voice, 300 ms each.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		ScheduledAlarm next = shadow.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, next.type);
		// Allows 999 ms either side of nextHour.
		assertEquals(nextHour, next.triggerAtTime, 999);
	}

	List<DataSource> raws(int... ids) {
		List<DataSource> list = new ArrayList<>();
		for (int id : ids) {
			AssetFileDescriptor afd = app.getResources().openRawResourceFd(id);
			// Built the way the player sees a raw resource, so the transform names it by offset
			// and the lists compare equal.
			list.add(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()));
		}
		return list;
	}

	/** A tick in a new hour; runs the service if the tick started it. */
	void newTick(int h, int m, int s) {
		// Removing pre_time makes the tick count as the first in its hour.
		prefs().edit().remove("pre_time").commit();
		tickAt(h, m, s, 0);
	}

	/** A tick at h:m:s some days after today; runs the service if the tick started it. */
	void tickAt(int h, int m, int s, int days) {
		at(h, m, s);
		// Adding days × 24 h to the offset keeps the clock time and moves the date that many days
		// ahead.
		TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset() + days * 86_400_000, "test"));
		tick();
		Intent start = shadowOf(app).getNextStartedService();
		// With working_type 1 the tick starts Clock_Service instead of playing, and this runs it.
		if (start != null) startService(start);
	}

	@Test
	public void alarmPlaysBellThenVoiceOfTheHour() {
		signIn();
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
		at(14, 2, 30);
		BB.set_next_hour_alarm(app);
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		// Request code 9999 and action bnb.time.alert mark the alarm's PendingIntent to
		// Clock_Broadcast.
		assertEquals(9999, shadowOf(alarm.operation).getRequestCode());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("bnb.time.alert", intent.getAction());
		assertEquals(Clock_Broadcast.class.getName(), intent.getComponent().getClassName());

		tick();
		assertEquals(raws(R.raw.bell, R.raw.type0_2), played);
		// Both clips play at notification volume 3, and the stream goes back to 6 afterwards.
		assertEquals(Arrays.asList(3, 3), volumes);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertNull(shadowOf(app).getNextStartedService());

		at(14, 3, 30);
		// A second tick in the same hour creates no player.
		tick();
		assertEquals(0, players);
	}

	@Test
	public void minuteHourAndVoiceRules() {
		signIn();
		BB.set_next_hour_alarm(app);
		newTick(9, 4, 30);
		// 9:04:30 plays, but 9:05:30 and 9:55:30 do not, even with pre_time removed.
		assertEquals(raws(R.raw.bell, R.raw.type0_9), played);
		newTick(9, 5, 30);
		assertEquals(0, players);
		newTick(9, 55, 30);
		assertEquals(0, players);

		prefs().edit().putBoolean("pre_sound_setting", false).putInt("voice_version", 2).commit();
		newTick(21, 2, 30);
		// pre_sound_setting false drops the bell, and voice_version 2 picks the type2 clips; 21
		// o'clock uses the 9 clip.
		assertEquals(raws(R.raw.type2_9), played);

		// Midnight is the last slot of the per-hour table and the twelve o'clock clip.
		prefs().edit().putBoolean("pre_sound_setting", true).putInt("voice_version", 999).putBoolean("pm12", true)
				.putInt("advenced_voice_version24", 13).putInt("advenced_voice_version13", 26).commit();
		// pm12 is switched on because its default is off; hour key 24 holds voice 13.
		newTick(0, 2, 30);
		assertEquals(raws(R.raw.bell, R.raw.type13_12), played);
		newTick(13, 2, 30);
		// At 13 o'clock, key 13's voice 26 plays its 1 clip.
		assertEquals(raws(R.raw.bell, R.raw.type26_1), played);

		// With Do Not Disturb on the volume stays as it is and the user is told why.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
		NotificationManager notes = app.getSystemService(NotificationManager.class);
		shadowOf(notes).setNotificationPolicyAccessGranted(true);
		notes.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		newTick(10, 2, 30);
		assertEquals(raws(R.raw.bell, R.raw.type0_10), played);
		// Both clips play at volume 6, the level set before the tick.
		assertEquals(Arrays.asList(6, 6), volumes);
		assertEquals(app.getString(R.string.string173), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSameHourPlaysOnceEachDay() {
		signIn();
		BB.set_next_hour_alarm(app);
		// For each working type, on days 0–1 and then 2–3, the first tick of each day plays and
		// the second in that hour does not, so the once-an-hour rule is per day as well.
		for (int type = 0; type < 2; type++) {
			prefs().edit().putInt("working_type", type).commit();
			for (int day = 2 * type; day < 2 * type + 2; day++) {
				tickAt(14, 2, 30, day);
				assertEquals("working type " + type + ", day " + day, raws(R.raw.bell, R.raw.type0_2), played);
				tickAt(14, 3, 30, day);
				assertEquals(0, players);
			}
		}
	}

	@Test
	public void waitsForTheHourFromMinute56() throws Exception {
		signIn();
		BB.set_next_hour_alarm(app);
		at(13, 59, 58);
		// At 13:59:58 nothing plays at once. The real clock is followed until minute 0, and three
		// seconds later the 14 o'clock clips have played.
		tick();
		waitFor(() -> new GregorianCalendar().get(MINUTE) == 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(raws(R.raw.bell, R.raw.type0_2), played);
	}

	@Test
	public void nothingPlaysWhenSwitchedOffOrInACall() {
		signIn();
		BB.set_next_hour_alarm(app);
		prefs().edit().putBoolean("pm02", false).commit();
		newTick(14, 2, 30);
		assertEquals(0, players);
		at(15, 2, 30);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, matching week1..week7.
		prefs().edit().remove("pre_time").putBoolean("week" + new GregorianCalendar().get(DAY_OF_WEEK), false).commit();
		tick();
		assertEquals(0, players);
		// Clearing the file removes the sign-in too, hence signIn again.
		prefs().edit().clear().commit();
		signIn();
		prefs().edit().putBoolean("voice_enable", false).commit();
		newTick(15, 2, 30);
		assertEquals(0, players);
		prefs().edit().putBoolean("voice_enable", true).putInt("vib_time", 5).commit();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		newTick(16, 2, 30);
		assertEquals(0, players);
		// During a call neither the sound nor the vibration set by vib_time plays.
		assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void silentModeFollowsVibMuteOption() {
		signIn();
		BB.set_next_hour_alarm(app);
		for (int type = 0; type < 2; type++) {
			prefs().edit().putInt("working_type", type).putInt("vib_time", 5).putInt("vib_mute_option", 0).commit();
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			newTick(11, 2, 30);
			assertEquals(raws(R.raw.bell, R.raw.type0_11), played);
			assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			for (int option = 0; option < 4; option++) {
				prefs().edit().putInt("vib_mute_option", option).commit();
				newTick(11, 2, 30);
				String what = "working type " + type + ", option " + option;
				// With the normal ringer, option 0 plays and vibrates for 1000 ms. In silent mode,
				// odd options (1 and 3) let the sound through and options 2 and 3 vibrate, so
				// option 0 gives neither.
				assertEquals(what, option % 2 == 1 ? raws(R.raw.bell, R.raw.type0_11) : raws(), played);
				assertEquals(what, option > 1 ? 1000 : 0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
			}
		}
	}

	@Test
	public void rebootSetsTheHourlyAlarm() {
		at(14, 2, 30);
		// The quick-boot action sent straight to BootStartReceiver schedules nothing, while the
		// ACTION_BOOT_COMPLETED broadcast schedules the alarm for the next top of the hour.
		app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON").setClass(app, BootStartReceiver.class));
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(getMainLooper()).idle();
		ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(nextHour, alarm.triggerAtTime, 999);
		assertEquals(Clock_Broadcast.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void noAccountDoesNothing() {
		at(14, 2, 30);
		BB.set_next_hour_alarm(app);
		ShadowAlarmManager shadow = shadowOf(alarms);
		shadow.fireAlarm(shadow.peekNextScheduledAlarm());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, players);
		// Without a sign-in the firing plays nothing and leaves no alarm pending.
		assertTrue(shadow.getScheduledAlarms().isEmpty());
	}

	@Test
	public void serviceAnnouncesOnceAndStopsItself() {
		signIn();
		prefs().edit().putInt("working_type", 1).commit();
		BB.set_next_hour_alarm(app);
		at(14, 2, 30);
		tick();
		// With working_type 1 the tick itself plays nothing; it starts Clock_Service.
		assertEquals(0, players);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(Clock_Service.class.getName(), start.getComponent().getClassName());

		ShadowService service = shadowOf(Robolectric.buildService(Clock_Service.class, start).create().startCommand(0, 1).get());
		// The service runs in the foreground with a str100 notification, plays, then stops itself
		// and leaves the foreground.
		assertEquals(app.getString(R.string.str100), service.getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(raws(R.raw.bell, R.raw.type0_2), played);
		assertTrue(service.isStoppedBySelf());
		assertTrue(service.isForegroundStopped());

		at(14, 3, 30);
		service = startService(start);
		assertEquals(0, players);
		assertTrue(service.isStoppedBySelf());

		prefs().edit().remove("pre_time").commit();
		at(14, 30, 30);
		// 14:30 plays nothing even without pre_time, as in the minute rule above.
		service = startService(start);
		assertEquals(0, players);
		assertTrue(service.isStoppedBySelf());

		prefs().edit().putBoolean("pre_sound_setting", false).putInt("voice_version", 999).putBoolean("pm12", true)
				.putInt("advenced_voice_version24", 13).commit();
		at(0, 2, 30);
		startService(start);
		// Midnight without the bell uses hour key 24's voice 13.
		assertEquals(raws(R.raw.type13_12), played);

		prefs().edit().remove("pre_time").commit();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		at(15, 2, 30);
		service = startService(start);
		assertEquals(0, players);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
		// In a call the service stays up past 12 s and has stopped itself by 13 s.
		assertFalse(service.isStoppedBySelf());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(service.isStoppedBySelf());
	}

	ShadowService startService(Intent intent) {
		ShadowService service = shadowOf(Robolectric.buildService(Clock_Service.class, intent).create().startCommand(0, 1).get());
		// Idles 2 s so the clips finish before the caller checks them.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		return service;
	}
}
