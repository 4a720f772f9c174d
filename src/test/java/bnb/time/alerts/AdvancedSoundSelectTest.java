/*
 * Exercises the 24-row hourly voice list: switching the per-hour mode on and off, opening one
 * hour, previewing, playing all hours in turn, filling hours at random from bought voices, and
 * buying every remaining voice. The helpers read its state. ready waits for the 24 rows, and onOff
 * gives the drawable resource the switch image's background was created from. tooltip returns the
 * text of a TextView added after the first child of root_layout, or null.
 */
package bnb.time.alerts;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSoundSelectTest extends VoiceShop {
	static Advanced_Sound_Select ready(Advanced_Sound_Select a) throws Exception {
		waitFor(() -> count(a) == 24);
		return a;
	}

	static int onOff(Advanced_Sound_Select a) {
		return shadowOf(a.findViewById(R.id.img_onoff).getBackground()).getCreatedFromResId();
	}

	static String tooltip(Advanced_Sound_Select a) {
		ViewGroup root = a.findViewById(R.id.root_layout);
		View last = root.getChildAt(root.getChildCount() - 1);
		return root.getChildCount() > 1 && last instanceof TextView ? ((TextView) last).getText().toString() : null;
	}

	static void back(Advanced_Sound_Select a) {
		// Only the key-down event is sent; the tests expect that alone to leave the screen.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void setsAVoicePerHourAndSwitchesTheModeOnAndOff() throws Exception {
		owner(0, 30);
		prefs().edit().putInt("advenced_voice_version9", 30).commit();
		ActivityController<Sound_Select> s = open(Sound_Select.class);
		waitFor(() -> count(s.get()) == 73);
		// Ticking advanced mode and opening the hourly list closes Sound_Select, and its pause
		// stores voice_version 999.
		s.get().findViewById(R.id.advanced_check).performClick();
		s.get().findViewById(R.id.btn_advanced).performClick();
		assertTrue(s.get().isFinishing());
		s.pause();
		assertEquals(999, prefs().getInt("voice_version", 0));

		Advanced_Sound_Select a = ready(next(Advanced_Sound_Select.class));
		assertEquals(R.drawable.click_on, onOff(a));
		for (int i = 0; i < 24; i++) {
			View row = row(a, i);
			// Rows are labelled 1시 to 24시. Only row 8 (9시) has a stored voice, 30, so every other
			// row shows the basic name.
			assertEquals((i + 1) + "시", text(row, R.id.tv_rank));
			assertEquals(i == 8 ? "(여)와우~" : BASIC, text(row, R.id.tv_name));
			assertEquals(str(R.string.str132), text(row, R.id.btn_buy));
		}
		// The row's button passes the hour's current voice, 30, and its index, 8.
		tap(row(a, 8), R.id.btn_buy);
		Intent hour = started();
		assertEquals(Advanced_Sound_Select_OnTime.class.getName(), hour.getComponent().getClassName());
		assertEquals(30, hour.getIntExtra("advenced_voice_version", -1));
		assertEquals(8, hour.getIntExtra("select_time", -1));

		// The str224 tooltip shows within a second and is gone within six.
		idle(1000);
		assertEquals(str(R.string.str224), tooltip(a));
		idle(5000);
		assertNull(tooltip(a));

		a.findViewById(R.id.img_onoff).performClick();
		assertEquals(R.drawable.click_off, onOff(a));
		// Back with the switch off has stored 0 by the time it returns, and it opens Sound_Select.
		back(a);
		assertEquals(0, prefs().getInt("voice_version", -1));
		startedScreen(Sound_Select.class);
		assertTrue(a.isFinishing());

		Advanced_Sound_Select b = ready(open(Advanced_Sound_Select.class).get());
		idle(1000);
		// With the mode off, the reopened list shows the other tooltip, str225.
		assertEquals(str(R.string.str225), tooltip(b));
		b.findViewById(R.id.img_onoff).performClick();
		assertEquals(R.drawable.click_on, onOff(b));
		back(b);
		assertEquals(999, prefs().getInt("voice_version", -1));
	}

	@Test
	public void playsHoursAndSetsThemAtRandomFromBoughtVoices() throws Exception {
		owner(1234, 30, 40);
		Advanced_Sound_Select a = ready(open(Advanced_Sound_Select.class).get());
		idle(6000); // the on/off tooltip comes and goes
		tap(row(a, 3), R.id.li_info);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.alram_sound).getState());
		assertEquals(R.drawable.icon_stop, image(row(a, 3), R.id.img_play));
		// Each clip lasts 300 ms (AppTest's media info). By 400 ms the preview has ended, its
		// player is released and the play icon is hidden.
		idle(400);
		assertNull(a.alram_sound);
		assertFalse(shows(row(a, 3), R.id.img_play));

		a.findViewById(R.id.btn_menu).performClick();
		// At 1234 points the menu dialog shows str220 followed by "1,234P"; its btn_1 plays all
		// hours in turn.
		click(dialog(str(R.string.str220) + "1,234P"), R.id.btn_1);
		assertTrue(shows(a.getWindow().getDecorView(), R.id.li_all_play));
		assertEquals(str(R.string.str134), text(a.getWindow().getDecorView(), R.id.tv_play));
		assertEquals(R.drawable.icon_stop, image(a.getWindow().getDecorView(), R.id.img_play));
		assertEquals(R.drawable.icon_stop, image(row(a, 0), R.id.img_play));
		idle(300);
		// Row i starts at i × 300 ms, so row 1 starts at 300 and row 23 at 6900. The 23 × 300 more
		// reaches 7200 ms, when the last clip ends and the label returns to str131.
		assertEquals(R.drawable.icon_stop, image(row(a, 1), R.id.img_play));
		assertEquals(str(R.string.str131) + "...", tooltip(a));
		idle(23 * 300);
		assertNull(a.alram_sound);
		assertEquals(str(R.string.str131), text(a.getWindow().getDecorView(), R.id.tv_play));

		a.findViewById(R.id.btn_menu).performClick();
		click(dialog(str(R.string.str220)), R.id.btn_2);
		// The first random fill asks str227. Afterwards each hour key holds 0 or one of the bought
		// voices, 30 or 40, and the row names follow.
		click(dialog(str(R.string.str227)), R.id.btn_left);
		for (int h = 1; h <= 24; h++) {
			int v = prefs().getInt("advenced_voice_version" + h, -1);
			assertTrue(List.of(0, 30, 40).contains(v));
			assertEquals(v == 0 ? BASIC : v == 30 ? "(여)와우~" : "(남)본인은~", text(row(a, h - 1), R.id.tv_name));
		}
		// Asked once: the second time sets them without a question.
		prefs().edit().remove("advenced_voice_version24").commit();
		a.findViewById(R.id.btn_menu).performClick();
		click(dialog(str(R.string.str220)), R.id.btn_2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(prefs().contains("advenced_voice_version24"));
	}

	@Test
	public void buysAllTheRestWhenPointsSuffice() throws Exception {
		AppServer.Account me = owner(3500, 30);
		Advanced_Sound_Select a = ready(open(Advanced_Sound_Select.class).get());
		a.findViewById(R.id.btn_all_buy).performClick();
		// 3500 points fall short of 71 voices at 50 each, which is 3550; the message runs to 72
		// lines, and the string78 dialog's left button opens Point_Shop.
		android.app.Dialog d = dialog(str(R.string.str125, "71", "3550"));
		assertEquals(72, text(d.getWindow().getDecorView(), R.id.tv_message).split("\n").length);
		click(d, R.id.btn_left);
		click(dialog(str(R.string.string78)), R.id.btn_left);
		startedScreen(Point_Shop.class);

		// With exactly 3550 points the purchase goes through, leaving 0 points and 72 voices.
		setPoints(me, 3550);
		Advanced_Sound_Select b = ready(open(Advanced_Sound_Select.class).get());
		b.findViewById(R.id.btn_all_buy).performClick();
		click(dialog(str(R.string.str125, "71", "3550")), R.id.btn_left);
		toast(R.string.str122);
		assertEquals(72, me.bought.size());
		assertEquals(0, prefs().getInt("point", -1));
		b.findViewById(R.id.btn_all_buy).performClick();
		assertEquals(str(R.string.str126), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingDuringAPreviewEndsIt() throws Exception {
		owner(0);
		ActivityController<Advanced_Sound_Select> c = open(Advanced_Sound_Select.class);
		Advanced_Sound_Select a = ready(c.get());
		tap(row(a, 3), R.id.li_info);
		tap(row(a, 8), R.id.btn_buy);
		c.pause().resume();
		assertFalse(shows(row(a, 3), R.id.img_play));
		a.findViewById(R.id.btn_menu).performClick();
		click(dialog(str(R.string.str220)), R.id.btn_1);
		assertEquals(str(R.string.str134), text(a.getWindow().getDecorView(), R.id.tv_play));
	}
}
