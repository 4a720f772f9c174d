package bnb.time.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the voice screens' tests share: accounts that own voices, the list's rows, dialogs. */
abstract class VoiceShop extends AppTest {
	static final String BASIC = "기본알림음(무료)";

	/** This phone's new account, owning the voices, with the points on the server and in prefs. */
	AppServer.Account owner(int points, int... voices) throws Exception {
		AppServer.Account me = account(50 * voices.length);
		for (int v : voices) assertEquals("1", post("item_add", "serial=" + me.serial + "&item=" + v)[0]);
		setPoints(me, points);
		return me;
	}

	/** A new account on another phone buys the voice. */
	void otherBuys(int voice) throws Exception {
		String serial = UUID.randomUUID().toString().replace("-", "");
		assertEquals("1", post("create_account", "serial=" + serial + "&old_serial=null&email=eA==&nation=KR&r_code=")[0]);
		synchronized (server) { server.account(serial).point = 50; }
		assertEquals("1", post("item_add", "serial=" + serial + "&item=" + voice)[0]);
	}

	/** Short of points, buying the voice leads to the point shop; bought meanwhile on the server, the screen still offers it and is told so. */
	void buyShortThenOwned(Activity a, AppServer.Account me, int voice) throws Exception {
		tap(row(a, rowOf(a, voice)), R.id.btn_buy);
		click(dialog(str(R.string.str42, "50")), R.id.btn_left);
		click(dialog(str(R.string.string78)), R.id.btn_left);
		startedScreen(Point_Shop.class);

		synchronized (server) { me.point = 50; }
		assertEquals("1", post("item_add", "serial=" + me.serial + "&item=" + voice)[0]);
		tap(row(a, rowOf(a, voice)), R.id.btn_buy);
		click(dialog(str(R.string.str42, "50")), R.id.btn_left);
		toast(R.string.str228);
	}

	<T extends Activity> ActivityController<T> open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app, type)).setup();
	}

	static int count(Activity a) {
		return ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount();
	}

	/** Row i of the list, drawn as the list draws it. */
	static View row(Activity a, int i) {
		ListView list = a.findViewById(R.id.listView);
		return list.getAdapter().getView(i, null, list);
	}

	static int voice(Activity a, int i) {
		return ((Sound_Datas) ((ListView) a.findViewById(R.id.listView)).getAdapter().getItem(i)).idx;
	}

	static int rowOf(Activity a, int voice) {
		for (int i = 0; i < count(a); i++) if (voice(a, i) == voice) return i;
		return -1;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shows(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int image(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void tap(View v, int id) {
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	String str(int id, Object... args) {
		return app.getString(id, args);
	}

	/** The dialog on top once it shows the text (message or subtitle). */
	static Dialog dialog(String text) throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && (has(d, R.id.tv_message, text) || has(d, R.id.tv_subtitle, text));
		});
		return ShadowDialog.getLatestDialog();
	}

	private static boolean has(Dialog d, int id, String text) {
		TextView t = d.findViewById(id);
		return t != null && t.getText().toString().contains(text);
	}

	/** Waits for the toast, then for the list reload the reply started to end. */
	void toast(int id) throws Exception {
		waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
		loaded();
		ShadowToast.reset();
	}

	/** Waits until the loading dialog (the last dialog shown) has closed. */
	static void loaded() throws Exception {
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	Intent started() throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	void startedScreen(Class<?> type) throws Exception {
		assertEquals(type.getName(), started().getComponent().getClassName());
	}
}
