/*
 * Robolectric tests for Logo, the start screen that checks the phone-state permission, the app
 * version, notices and the account on the test server. Depending on what it finds, it sends the
 * user to Login, Agree or Setting, or shows a dialog. The static helpers started and opened poll
 * the application's started-activity queue, which lets other test classes wait for a screen
 * reached after background work. start grants READ_PHONE_STATE first so Logo goes past the
 * permission step. Tests that change shared server state, such as newestVersion and notices, put
 * it back in finally blocks.
 */
package bnb.time.alerts;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LogoTest extends AppTest {
	static final String PHONE = Manifest.permission.READ_PHONE_STATE;

	static Intent started(Application app) throws Exception {
		// A one-element array lets the lambda keep the intent it polled, since captured locals
		// must be effectively final. Each poll removes an entry, and the first non-null one is
		// returned.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	static String opened(Application app) throws Exception {
		return started(app).getComponent().getClassName();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	Logo start() {
		shadowOf(app).grantPermissions(PHONE);
		return Robolectric.buildActivity(Logo.class).setup().get();
	}

	/**
	 * Waits for TedPermissionActivity and checks that its rationale dialog shows string16 as
	 * HTML-stripped text. It then confirms the dialog and idles the looper so the system request
	 * exists before checking it asked for READ_PHONE_STATE alone.
	 */
	TedPermissionActivity askedForPermission() throws Exception {
		TedPermissionActivity ask = next(TedPermissionActivity.class);
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Html.fromHtml(app.getString(R.string.string16)).toString(), shadowOf(rationale).getMessage().toString());
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {PHONE}, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
		return ask;
	}

	@Test
	public void accountOnServerIsStoredAndSettingOpens() throws Exception {
		AppServer.Account account = account(70);
		// Removing "point" means the later getInt default of -1 cannot be mistaken for the 70 the
		// server account holds.
		prefs().edit().remove("point").commit();
		start();
		assertEquals(Setting.class.getName(), opened(app));
		assertEquals("" + account.num, prefs().getString("account", null));
		assertEquals(70, prefs().getInt("point", -1));
		assertEquals(account.rCode, prefs().getString("r_code", null));
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// The first start creates Notice at high importance and Alarm at IMPORTANCE_NONE.
		assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("Notice").getImportance());
		assertEquals(NotificationManager.IMPORTANCE_NONE, notifications.getNotificationChannel("Alarm").getImportance());
		// made once: a channel the user removed stays removed on the next start
		notifications.deleteNotificationChannel("Alarm");
		start();
		assertEquals(Setting.class.getName(), opened(app));
		assertNull(notifications.getNotificationChannel("Alarm"));
	}

	@Test
	public void grantedPermissionRestartsLogoWhichSendsNewPhoneToLogin() throws Exception {
		Robolectric.buildActivity(Logo.class).setup();
		TedPermissionActivity ask = askedForPermission();
		shadowOf(app).grantPermissions(PHONE);
		// Granting in the shadow first makes the restarted Logo see PHONE as granted. It is then
		// expected to open Login.
		ask.onRequestPermissionsResult(1, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
		next(Logo.class);
		assertEquals(Login.class.getName(), opened(app));
	}

	@Test
	public void deniedPermissionAsksAgainOrQuits() throws Exception {
		Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		// Each pass denies the request and gets the retry dialog. btn_left asks again, so the
		// second pass sees a fresh rationale. btn_right quits with the string19 toast, which is
		// why the toast and finish checks come after the loop.
		for (int button : new int[] {R.id.btn_left, R.id.btn_right}) {
			askedForPermission().onRequestPermissionsResult(1, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
			Dialog dialog = dialog();
			assertEquals(app.getString(R.string.string17), text(dialog, R.id.tv_title));
			assertEquals(app.getString(R.string.string18), text(dialog, R.id.tv_message));
			// Logo stays open while the retry dialog is up, in both passes.
			assertFalse(logo.isFinishing());
			click(dialog, button);
		}
		assertEquals(app.getString(R.string.string19), ShadowToast.getTextOfLatestToast());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void noAccountOpensTermsAndOldVersionOpensStore() throws Exception {
		signIn();
		start();
		Intent agree = started(app);
		assertEquals(Agree.class.getName(), agree.getComponent().getClassName());
		// Logo passes the Firebase instance token to Agree under gcm_regId.
		assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), agree.getStringExtra("gcm_regId"));
		// A newest version of 57, one above the 56 restored in finally, triggers the update
		// dialog. Its btn_left opens the store page for the app's package and finishes Logo.
		server.newestVersion = 57;
		try {
			Logo logo = start();
			Dialog dialog = dialog();
			assertEquals(app.getString(R.string.new_version_message), text(dialog, R.id.tv_message));
			click(dialog, R.id.btn_left);
			Intent store = started(app);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=bnb.Time_alerts", store.getDataString());
			assertTrue(logo.isFinishing());
		} finally {
			server.newestVersion = 56;
		}
	}

	@Test
	public void unreachableServerIsRetriedThenReported() throws Exception {
		signIn();
		// While the block runs the server fails every request. Logo sends the version request five
		// times before showing the network-failure dialog, and try-with-resources ends the failure
		// even if an assert throws.
		try (Failing down = new Failing(server)) {
			Logo logo = start();
			Dialog dialog = dialog();
			assertEquals(app.getString(R.string.connect_fail_network), text(dialog, R.id.tv_message));
			assertEquals(5, down.requests("version"));
			click(dialog, R.id.btn_left);
			assertTrue(logo.isFinishing());
		}
	}

	@Test
	public void serverErrorsShowTheirMessage() throws Exception {
		signIn();
		// Failing replies carry a code line and a message line. For -1 the message is shown only
		// as a toast, while for -3 it appears in a dialog whose btn_left finishes Logo.
		try (Failing failed = new Failing(server, "-1\n잠시 후 다시 시도해 주세요\n")) {
			start();
			waitFor(() -> "잠시 후 다시 시도해 주세요".equals(ShadowToast.getTextOfLatestToast()));
		}
		try (Failing failed = new Failing(AppServer.startIfNone(), "-3\n자료를 불러오지 못했습니다\n")) {
			Logo logo = start();
			Dialog dialog = dialog();
			assertEquals("자료를 불러오지 못했습니다", text(dialog, R.id.tv_message));
			click(dialog, R.id.btn_left);
			assertTrue(logo.isFinishing());
		}
	}

	@Test
	public void noticeShowsAfterVersionCheckUntilKeptAway() throws Exception {
		account(0);
		// The notice exists for the whole test and is removed by its idx in finally, synchronized
		// on the server.
		int idx = server.addNotice("2024-05-01", "1", "점검 안내", "<b>새벽 2시</b> 점검");
		try {
			start();
			Dialog dialog = dialog();
			assertEquals("점검 안내", text(dialog, R.id.tv_title));
			assertEquals("새벽 2시 점검", text(dialog, R.id.tv_message));
			// btn_right only closes the notice: Setting opens and nothing is stored, so the next
			// start shows it again. btn_left stores the idx under "notice", after which the third
			// start goes straight to Setting, leaving two dialogs shown in all.
			click(dialog, R.id.btn_right);
			assertEquals(Setting.class.getName(), opened(app));
			assertNull(prefs().getString("notice", null));
			start();
			click(dialog(), R.id.btn_left);
			assertEquals(Setting.class.getName(), opened(app));
			assertEquals("" + idx, prefs().getString("notice", null));
			start();
			assertEquals(Setting.class.getName(), opened(app));
			assertEquals(2, ShadowDialog.getShownDialogs().size());
		} finally {
			synchronized (server) { server.notices.removeIf(n -> n.idx == idx); }
		}
	}
}
