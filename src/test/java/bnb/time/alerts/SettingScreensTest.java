/*
 * Tests for the settings sub-screens, each opened by open with an explicit intent and run through
 * setup. The radio screens and the volume screen are checked for the stored choice after pause(),
 * where they are expected to write it. The battery guides start a system settings screen for
 * result and post a reminder notification with id 88. The rooting check is run once against the
 * default paths and once against a seeded file.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.security.Permission;

import bnb.Time_alerts.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingScreensTest extends AppTest {
	private <T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type)).setup();
	}

	/**
	 * The id must name a RadioButton, or the cast fails the test.
	 */
	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void vibMuteAndWorkingTypeShowAndStoreTheChoice() {
		ActivityController<Vib_Mute> v = open(Vib_Mute.class);
		// With nothing stored, radio1 starts checked. Each later getInt default differs from the
		// value asserted, so a missing write fails rather than passes.
		assertTrue(checked(v.get(), R.id.radio1));
		v.get().findViewById(R.id.radio3).performClick();
		// btn_menu only finishes the screen, so the lifecycle is moved by calling pause on the
		// controller.
		v.get().findViewById(R.id.btn_menu).performClick();
		assertTrue(v.get().isFinishing());
		v.pause();
		assertEquals(3, prefs().getInt("vib_mute_option", 1));
		// Reopening must show the stored 3 checked, proving the screen reads back what it wrote.
		v = open(Vib_Mute.class);
		assertTrue(checked(v.get(), R.id.radio3));
		v.get().findViewById(R.id.radio0).performClick();
		v.pause();
		assertEquals(0, prefs().getInt("vib_mute_option", 1));

		ActivityController<Working_Type_Select> w = open(Working_Type_Select.class);
		assertTrue(checked(w.get(), R.id.radio0));
		w.get().findViewById(R.id.radio1).performClick();
		w.pause();
		assertEquals(1, prefs().getInt("working_type", 0));
		w = open(Working_Type_Select.class);
		assertTrue(checked(w.get(), R.id.radio1));
		w.get().findViewById(R.id.radio2).performClick();
		w.get().findViewById(R.id.btn_menu).performClick();
		assertTrue(w.get().isFinishing());
		w.pause();
		assertEquals(2, prefs().getInt("working_type", 0));
	}

	@Test
	public void volumeScreenPlaysAtTheChosenLevelAndRestoresTheOldOne() {
		AudioManager am = app.getSystemService(AudioManager.class);
		// The system volume is set to 1 and the stored one to 5 so the two can be told apart.
		// Opening applies 5, each stop-tracking call applies the bar's level, and pausing puts
		// back the 1.
		am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 1, 0);
		prefs().edit().putInt("volume", 5).putInt("vib_time", 2).putBoolean("pre_sound_setting", false).commit();
		ActivityController<Sound_Vib_Volume> c = open(Sound_Vib_Volume.class);
		SeekBar volume = c.get().findViewById(R.id.seekBar1), vib = c.get().findViewById(R.id.seekBar2);
		CheckBox pre = c.get().findViewById(R.id.checkBox_pre_sound);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), volume.getMax());
		assertEquals(5, volume.getProgress());
		assertEquals(2, vib.getProgress());
		assertFalse(pre.isChecked());
		assertEquals(5, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		volume.setProgress(6);
		// setProgress does not call onStopTrackingTouch, so the listener is invoked directly as at
		// the end of a drag.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		vib.setProgress(3);
		shadowOf(vib).getOnSeekBarChangeListener().onStopTrackingTouch(vib);
		// A vib_time of 3 gives a 600 ms vibration.
		assertEquals(600, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		pre.performClick();
		c.pause();
		assertEquals(6, prefs().getInt("volume", 0));
		assertEquals(3, prefs().getInt("vib_time", 0));
		assertTrue(prefs().getBoolean("pre_sound_setting", false));
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		// Do Not Disturb: the volume stays and the user is told why.
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// setInterruptionFilter requires notification policy access, so the shadow grants it
		// first. With priority-only on, opening the screen leaves the volume at 1 and shows
		// string173.
		shadowOf(nm).setNotificationPolicyAccessGranted(true);
		nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
		open(Sound_Vib_Volume.class);
		assertEquals(1, am.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		assertEquals(app.getString(R.string.string173), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void batteryGuidesOpenSystemScreenAndPostReminder() {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Logo, which creates the Notice channel, is not run here, so the channel is made by hand
		// for the reminder to be posted on.
		nm.createNotificationChannel(new NotificationChannel("Notice", app.getString(R.string.string14), NotificationManager.IMPORTANCE_HIGH));
		// Each row holds the screen class, the action of the settings intent started for result,
		// and two strings joined by two spaces into the reminder's title.
		Object[][] guides = {{Battery_Optimizition.class, "android.settings.APPLICATION_SETTINGS", R.string.str171, R.string.str172},
				{Battery_Savemode.class, "android.settings.SETTINGS", R.string.str197, R.string.str198}};
		for (Object[] g : guides) {
			@SuppressWarnings("unchecked") Activity a = open((Class<Activity>) g[0]).get();
			a.findViewById(R.id.btn_battery).performClick();
			assertEquals(g[1], shadowOf(a).getNextStartedActivityForResult().intent.getAction());
			Notification n = shadowOf(nm).getNotification(88);
			assertEquals("Notice", n.getChannelId());
			assertEquals(app.getString((Integer) g[2]) + "  " + app.getString((Integer) g[3]), n.extras.getString(Notification.EXTRA_TITLE));
			// cancelAll clears notification 88 so the second row must post its own.
			nm.cancelAll();
			a.findViewById(R.id.btn_menu).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void rootingCheckOpensSoundSelectOnlyWhenNoSuIsFound() throws Exception {
		// "su" may exist on the build machine: refuse to start it so the file check decides; where
		// a newer JVM forbids that, the machine decides.
		boolean guarded = true, su = false;
		try {
			System.setSecurityManager(new SecurityManager() {
				// Every permission check passes, including the setSecurityManager(null) in
				// finally. Only exec of su is refused.
				@Override public void checkPermission(Permission perm) {}
				@Override public void checkExec(String cmd) { if (cmd.equals("su")) throw new SecurityException(cmd); }
			});
		} catch (UnsupportedOperationException e) {
			guarded = false;
			Process p = null;
			// In the fallback, su starting means the machine counts as rooted, so the default run
			// must start no next screen. An IOException leaves su false.
			try { p = Runtime.getRuntime().exec("su"); p.destroy(); } catch (IOException x) {}
			su = p != null;
		}
		// A file under shared storage is no root file; the activity is pointed at one for the rooted case.
		File file = new File(RootingCheckActivity.ROOT_PATH + RootingCheckActivity.ROOTING_PATH_2);
		try {
			// createNewFile returns false if the file already exists, so the assert also needs it
			// absent. finally deletes it.
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
			assertTrue(open(RootingCheckActivity.class).get().isFinishing());
			Intent next = shadowOf(app).getNextStartedActivity();
			if (su) assertNull(next);
			else assertEquals(Sound_Select.class.getName(), next.getComponent().getClassName());

			ActivityController<RootingCheckActivity> rooted = Robolectric.buildActivity(RootingCheckActivity.class);
			// RootFilesPath is set on the built but not yet created activity, so when setup runs
			// onCreate the check sees only this path.
			rooted.get().RootFilesPath = new String[] {file.getPath()};
			assertTrue(rooted.setup().get().isFinishing());
			assertNull(shadowOf(app).getNextStartedActivity());
			// The rooted case finishes without starting a screen and shows the fixed toast text.
			assertEquals("루팅된 폰입니다.", ShadowToast.getTextOfLatestToast());
		} finally {
			// Only a manager this method installed is removed; the fallback path installed none.
			if (guarded) System.setSecurityManager(null);
			file.delete();
		}
		// Translucent_Activity is expected to finish as soon as it is set up.
		assertTrue(open(Translucent_Activity.class).get().isFinishing());
	}
}
