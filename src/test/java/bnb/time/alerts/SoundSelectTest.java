/*
 * Tests of the voice list screen run against the test server through VoiceShop's helpers. expected
 * rebuilds from the server's sell list the rows the screen should show, and rows reads the shown
 * list in the same "voice rank" form, so waitFor can compare the two. The tests cover order,
 * preview playback, a choice saved on pause, buying one voice or all of them, and purchase retries
 * when the network fails.
 */
package bnb.time.alerts;

import android.app.Activity;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SoundSelectTest extends VoiceShop {
	/** The new voices by their fixed rank -1, -2, … -15. */
	static final List<String> NEW = List.of("64", "66", "67", "58", "59", "68", "62", "63", "69", "70", "71", "65", "72", "61", "60");

	/** The rows ("voice rank") the list must show for this account, from the server's reply. */
	static List<String> expected(String serial) throws Exception {
		// Field 0 of the reply is the count n, fields 1 to n are the bought voices, field n+1 is
		// skipped, and the rest are ranked in order: with n=2, field 4 is rank 1.
		String[] f = post("sell_list_url", "serial=" + serial)[1].split("\\|");
		int n = Integer.parseInt(f[0]);
		List<String> bought = new ArrayList<>(Arrays.asList(f).subList(1, n + 1)), rows = new ArrayList<>(), out = new ArrayList<>();
		// Adding "0" counts the free voice as owned, so it is placed first.
		bought.add("0");
		rows.add("0 기본");
		// Only voices below 58 get ranked rows; the NEW voices are placed apart from the ranking.
		for (int i = n + 2; i < f.length; i++) if (Integer.parseInt(f[i]) < 58) rows.add(f[i] + " " + (i - n - 1) + "위");
		// NEW fills rows 6 to 20 in order, just after the free voice and five ranked ones; that
		// needs at least five ranked voices below 58.
		for (String v : NEW) rows.add(6 + NEW.indexOf(v), v + " new");
		// Owned rows come first and the others after, each group keeping the order of rows.
		for (String r : rows) if (bought.contains(r.split(" ")[0])) out.add(r);
		for (String r : rows) if (!bought.contains(r.split(" ")[0])) out.add(r);
		return out;
	}

	static List<String> rows(Activity a) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < count(a); i++) out.add(voice(a, i) + " " + text(row(a, i), R.id.tv_rank));
		return out;
	}

	@Test
	public void listsVoicesInServerOrderPlaysAndKeepsTheChoice() throws Exception {
		// The account owns voice 30 and has no points.
		AppServer.Account me = owner(0, 30);
		ActivityController<Sound_Select> c = open(Sound_Select.class);
		Sound_Select a = c.get();
		List<String> want = expected(me.serial);
		waitFor(() -> rows(a).equals(want));
		assertEquals(73, want.size());
		assertEquals(List.of("0 기본", "30"), List.of(want.get(0), want.get(1).split(" ")[0]));
		assertEquals(BASIC, text(row(a, 0), R.id.tv_name));
		assertTrue(shows(row(a, 1), R.id.radio_select));
		assertFalse(shows(row(a, 1), R.id.btn_buy));
		assertTrue(shows(row(a, 2), R.id.btn_buy));

		// Tapping a row's info starts its preview and shows the stop icon on that row only; a
		// second tap ends the player and hides the icon.
		tap(row(a, 5), R.id.li_info);
		MediaPlayer player = a.alram_sound;
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(shows(row(a, 5), R.id.img_play));
		assertEquals(R.drawable.icon_stop, image(row(a, 5), R.id.img_play));
		assertFalse(shows(row(a, 4), R.id.img_play));
		tap(row(a, 5), R.id.li_info);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(shows(row(a, 5), R.id.img_play));

		// The chosen voice is saved when the screen pauses.
		tap(row(a, 1), R.id.radio_select);
		assertTrue(((android.widget.RadioButton) row(a, 1).findViewById(R.id.radio_select)).isChecked());
		c.pause();
		assertEquals(30, prefs().getInt("voice_version", 0));

		// Other phones' purchases lift the list's last ranked voice to the top.
		String last = want.stream().filter(r -> r.endsWith("위")).reduce((x, y) -> y).get().split(" ")[0];
		while (!expected(me.serial).get(2).equals(last + " 1위")) otherBuys(Integer.parseInt(last));
		List<String> now = expected(me.serial);
		c.resume();
		waitFor(() -> rows(a).equals(now));
	}

	@Test
	public void buysOneVoiceOrSaysWhyNot() throws Exception {
		// 60 points buy one 50-point voice and leave 10, too few for the second voice w.
		AppServer.Account me = owner(60);
		Sound_Select a = open(Sound_Select.class).get();
		waitFor(() -> count(a) == 73);
		int v = voice(a, 1), w = voice(a, 2);
		tap(row(a, 1), R.id.btn_buy);
		click(dialog(str(R.string.str42, "50")), R.id.btn_left);
		toast(R.string.str180);
		assertEquals("10", text(a.getWindow().getDecorView(), R.id.tv_point));
		assertEquals(10, prefs().getInt("point", 0));
		assertTrue(me.bought.contains(v));
		// The bought voice stays in row 1, now owned, so it shows a choice button.
		assertEquals(v, voice(a, 1));
		assertTrue(shows(row(a, 1), R.id.radio_select));

		buyShortThenOwned(a, me, w);
	}

	@Test
	public void buysAllTheRestWhenPointsSuffice() throws Exception {
		// With 3500 points, 71 unowned voices at 50 each cost 3550, 50 short, so the confirm leads
		// to the shop offer; the right button turns it down.
		AppServer.Account me = owner(3500, 30);
		ActivityController<Sound_Select> c = open(Sound_Select.class);
		Sound_Select a = c.get();
		waitFor(() -> count(a) == 73);
		a.findViewById(R.id.btn_all_buy).performClick();
		android.app.Dialog d = dialog(str(R.string.str125, "71", "3550"));
		assertEquals(72, text(d.getWindow().getDecorView(), R.id.tv_message).split("\n").length);
		click(d, R.id.btn_left);
		click(dialog(str(R.string.string78)), R.id.btn_right);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The phone thinks it has enough; the server says -4.
		prefs().edit().putInt("point", 3550).commit();
		// pause and resume reload the list; loaded waits for the loading dialog to close.
		c.pause().resume();
		loaded();
		a.findViewById(R.id.btn_menu).performClick();
		// The menu dialog shows the points; btn_1 goes back to the buy-all flow, which now fails
		// and offers the shop.
		click(dialog(str(R.string.str220) + "3,550P"), R.id.btn_1);
		click(dialog(str(R.string.str125, "71", "3550")), R.id.btn_left);
		click(dialog(str(R.string.string78)), R.id.btn_left);
		startedScreen(Point_Shop.class);

		// With exactly 3550 points on the server, buy-all succeeds: 72 voices owned and 0 points
		// left; a second press has nothing left to buy.
		synchronized (server) { me.point = 3550; }
		a.findViewById(R.id.btn_all_buy).performClick();
		click(dialog(str(R.string.str125, "71", "3550")), R.id.btn_left);
		toast(R.string.str122);
		assertEquals(72, me.bought.size());
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.tv_point));
		assertEquals(0, prefs().getInt("point", -1));
		a.findViewById(R.id.btn_all_buy).performClick();
		assertEquals(str(R.string.str126), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.btn_menu).performClick();
		click(dialog(str(R.string.str220) + "0P"), R.id.btn_2);
		startedScreen(Advanced_Sound_Select.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void networkFailureRetriesPurchaseThenClosesEachScreen() throws Exception {
		owner(100);
		Sound_Select a = open(Sound_Select.class).get();
		waitFor(() -> count(a) == 73);
		try (Failing down = new Failing(server)) {
			tap(row(a, 1), R.id.btn_buy);
			click(dialog(str(R.string.str42, "50")), R.id.btn_left);
			toast(R.string.connect_fail_network);
			assertTrue(a.isFinishing());
			// The purchase is tried five times before the screen gives up and closes.
			assertEquals(5, down.requests("item_add"));

			for (Class<? extends Activity> type : List.of(Sound_Select.class, Advanced_Sound_Select.class, Advanced_Sound_Select_OnTime.class)) {
				Activity b = open(type).get();
				toast(R.string.connect_fail_network);
				assertTrue(type.getName(), b.isFinishing());
			}
			// Each voice screen opened while the server is down sends one list request, with no
			// retry, then closes.
			assertEquals(3, down.requests("sell_list_url"));
		}
	}
}
