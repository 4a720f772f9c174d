/*
 * Tests the terms screen in two modes. In registration mode, agreeing creates the server account,
 * optionally with another account's referral code. In view-only mode, OK just closes the screen.
 * open grants READ_PHONE_STATE and sets a line number so that the phone number can be read.
 */
package bnb.time.alerts;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AgreeTest extends AppTest {
	Agree open(Intent intent) {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
		// setClass keeps the caller's extras and points the intent at Agree.
		return Robolectric.buildActivity(Agree.class, intent.setClass(app, Agree.class)).setup().get();
	}

	/** Registration mode, as Logo opens it. */
	Agree register() throws Exception {
		Agree agree = open(new Intent().putExtra("gcm_regId", "token"));
		// The body equals the server's default terms once they have loaded.
		waitFor(() -> text(agree, R.id.tv_body).equals(AppServer.DEFAULT_TERMS));
		return agree;
	}

	static String text(Agree agree, int id) {
		return ((TextView) agree.findViewById(id)).getText().toString();
	}

	static void press(Agree agree, int id) {
		agree.findViewById(id).performClick();
		// Idling runs any work the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void agreeingToTermsMakesTheAccount() throws Exception {
		String serial = signIn();
		Agree agree = open(new Intent().putExtra("gcm_regId", "token"));
		LoginTest.tooltipComesAndGoes(agree.findViewById(R.id.root_layout));
		waitFor(() -> text(agree, R.id.tv_body).equals(AppServer.DEFAULT_TERMS));
		// OK before the box is ticked only toasts str214 and creates no account.
		press(agree, R.id.btn_ok);
		assertEquals(app.getString(R.string.str214), ShadowToast.getTextOfLatestToast());
		assertNull(server.account(serial));
		press(agree, R.id.check_agree);
		press(agree, R.id.btn_ok);
		assertEquals(Logo.class.getName(), LogoTest.opened(app));
		assertTrue(agree.isFinishing());
		AppServer.Account account = server.account(serial);
		assertEquals(prefs().getString("email", null), account.email);
		assertEquals("KR", account.nation);
		assertNull(account.referrer);
		assertNotNull(agree.old_serial);
		assertEquals(test.get("01012345678"), agree.old_serial);
	}

	@Test
	public void referralCodeMustBeAnotherAccounts() throws Exception {
		AppServer.Account friend = account(0);
		String serial = signIn();
		Agree agree = register();
		press(agree, R.id.check_agree);
		EditText code = agree.findViewById(R.id.et_id);
		code.setText("ZZZZZZ");
		// An unknown code clears the field, is toasted with str215 and creates nothing. A real
		// account's rCode then registers with that account's serial as referrer.
		press(agree, R.id.btn_ok);
		waitFor(() -> code.getText().length() == 0);
		assertEquals("ZZZZZZ\n" + app.getString(R.string.str215), ShadowToast.getTextOfLatestToast());
		assertNull(server.account(serial));
		code.setText(friend.rCode);
		press(agree, R.id.btn_ok);
		assertEquals(Logo.class.getName(), LogoTest.opened(app));
		assertEquals(friend.serial, server.account(serial).referrer);
	}

	@Test
	public void viewOnlyModeShowsTermsAndJustCloses() throws Exception {
		account(0);
		Agree agree = open(new Intent().putExtra("is_regist", false));
		// View-only mode hides btn_no and titles the screen str74.
		assertEquals(View.GONE, agree.findViewById(R.id.btn_no).getVisibility());
		assertEquals(app.getString(R.string.str74), text(agree, R.id.tv_title));
		waitFor(() -> text(agree, R.id.tv_body).equals(AppServer.DEFAULT_TERMS));
		press(agree, R.id.btn_ok);
		assertTrue(agree.isFinishing());
		// OK here finishes the screen without starting another one.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void termsFailureIsRetriedThreeTimesThenToasted() throws Exception {
		signIn();
		try (Failing down = new Failing(server)) {
			open(new Intent());
			waitFor(() -> app.getString(R.string.connect_fail_network).equals(ShadowToast.getTextOfLatestToast()));
			// Every request fails with 503, so four terms_get requests mean one try and three
			// retries before the connect_fail_network toast.
			assertEquals(4, down.requests("terms_get"));
		}
	}
}
