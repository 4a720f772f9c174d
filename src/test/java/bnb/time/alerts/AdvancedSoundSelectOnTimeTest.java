/*
 * Checks the one-hour voice picker, which is reached from a row of the hourly list or opened
 * directly with the current voice and the hour index as extras. Choosing a bought voice stores it
 * for that hour. Buying one voice, or all the rest, costs 50 points each.
 */
package bnb.time.alerts;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSoundSelectOnTimeTest extends VoiceShop {
	@Test
	public void choosesABoughtVoiceForOneHour() throws Exception {
		owner(100, 30, 40);
		// Hour index 8 is the ninth hour: its key ends in 9 and its title reads "09:00".
		prefs().edit().putInt("advenced_voice_version9", 30).commit();
		ActivityController<Advanced_Sound_Select> c = open(Advanced_Sound_Select.class);
		Advanced_Sound_Select a = c.get();
		waitFor(() -> count(a) == 24);
		tap(row(a, 8), R.id.btn_buy);
		Advanced_Sound_Select_OnTime t = next(Advanced_Sound_Select_OnTime.class);
		View screen = t.getWindow().getDecorView();
		assertEquals("09:00", text(screen, R.id.tv_title));
		assertEquals("100", text(screen, R.id.tv_point));
		// There are 73 rows, and row 0 holds voice 0.
		waitFor(() -> count(t) == 73);
		assertEquals(0, voice(t, 0));
		View chosen = row(t, rowOf(t, 30)), other = row(t, rowOf(t, 40)), unbought = row(t, 3);
		assertTrue(shows(chosen, R.id.radio_select) && ((RadioButton) chosen.findViewById(R.id.radio_select)).isChecked());
		assertFalse(shows(chosen, R.id.btn_buy));
		assertEquals(str(R.string.str120), text(other, R.id.btn_buy));
		assertEquals(str(R.string.str119), text(unbought, R.id.btn_buy));
		// Both bought voices come within the first three rows, so row 3 holds a voice that is not
		// bought.
		assertTrue(rowOf(t, 30) < 3 && rowOf(t, 40) < 3);

		tap(row(t, 3), R.id.li_info);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(t.alram_sound).getState());
		assertEquals(R.drawable.icon_stop, image(row(t, 3), R.id.img_play));

		// Tapping an owned voice's button chooses it: the hour's key becomes 40, the screen
		// closes, and the list shows the new name once it resumes.
		tap(other, R.id.btn_buy);
		assertEquals(40, prefs().getInt("advenced_voice_version9", -1));
		assertTrue(t.isFinishing());
		c.pause().resume();
		waitFor(() -> text(row(a, 8), R.id.tv_name).equals("(남)본인은~"));
	}

	@Test
	public void buysVoicesForOneHour() throws Exception {
		AppServer.Account me = owner(60);
		// select_time 13 is the fourteenth hour, hence the "14:00" title.
		Intent intent = new Intent(app, Advanced_Sound_Select_OnTime.class).putExtra("advenced_voice_version", 0).putExtra("select_time", 13);
		ActivityController<Advanced_Sound_Select_OnTime> c = Robolectric.buildActivity(Advanced_Sound_Select_OnTime.class, intent).setup();
		Advanced_Sound_Select_OnTime t = c.get();
		View screen = t.getWindow().getDecorView();
		assertEquals("14:00", text(screen, R.id.tv_title));
		waitFor(() -> count(t) == 73);
		int v = voice(t, 1), w = voice(t, 2);
		tap(row(t, 1), R.id.btn_buy);
		// At 50 points a voice, 60 − 50 leaves 10, which shows on screen and is stored under
		// "point".
		click(dialog(str(R.string.str42, "50")), R.id.btn_left);
		toast(R.string.str122);
		assertEquals("10", text(screen, R.id.tv_point));
		assertEquals(10, prefs().getInt("point", 0));
		assertTrue(me.bought.contains(v));
		assertEquals(str(R.string.str120), text(row(t, rowOf(t, v)), R.id.btn_buy));

		buyShortThenOwned(t, me, w);

		// The list still offers the voice bought behind its back.
		t.findViewById(R.id.btn_all_buy).performClick();
		// The offer counts 71 voices (73 rows, less row 0 and v), since w was bought behind the
		// list's back; 71 × 50 is 3550. With 10 points string78 follows, and its right button
		// starts no screen.
		click(dialog(str(R.string.str125, "71", "3550")), R.id.btn_left);
		click(dialog(str(R.string.string78)), R.id.btn_right);
		assertNull(shadowOf(app).getNextStartedActivity());

		// After the reload the offer drops to 70 voices, and 3500 points pay exactly 70 × 50,
		// leaving 0 points and 72 voices bought.
		setPoints(me, 3500);
		c.pause().resume();
		loaded();
		assertEquals("3,500", text(screen, R.id.tv_point));
		t.findViewById(R.id.btn_all_buy).performClick();
		click(dialog(str(R.string.str125, "70", "3500")), R.id.btn_left);
		toast(R.string.str122);
		assertEquals(72, me.bought.size());
		assertEquals("0", text(screen, R.id.tv_point));
		t.findViewById(R.id.btn_all_buy).performClick();
		// With nothing left to buy, the button only toasts str126.
		assertEquals(str(R.string.str126), ShadowToast.getTextOfLatestToast());

		t.findViewById(R.id.advanced_check).performClick();
		t.findViewById(R.id.btn_menu).performClick();
		assertTrue(t.isFinishing());
		c.pause();
		// Ticking advanced_check before leaving stores voice_version 999 once the screen pauses.
		assertEquals(999, prefs().getInt("voice_version", 0));
	}
}
