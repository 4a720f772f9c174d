/*
 * Drives one fresh user through the real screens. Login's chosen account restarts Logo, Agree
 * waits for the server's default terms, and ticking and confirming them restarts Logo again.
 * Setting then shows a zero balance. The random email makes the final check, that the server
 * linked it to this device's serial, specific to this run.
 */
package bnb.time.alerts;

import android.Manifest;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.UUID;

import bnb.Time_alerts.R;
import common.Serial;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: a new user goes from the first start through sign-in and the terms to Setting. */
public class NewUserTest extends AppTest {
	@Test
	public void newUserSignsInAgreesAndReachesSetting() throws Exception {
		String email = UUID.randomUUID() + "@example.com";
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Robolectric.buildActivity(Logo.class).setup();
		LoginTest.signInAs(next(Login.class), email);
		next(Logo.class);
		Agree agree = next(Agree.class);
		waitFor(() -> AgreeTest.text(agree, R.id.tv_body).equals(AppServer.DEFAULT_TERMS));
		AgreeTest.press(agree, R.id.check_agree);
		AgreeTest.press(agree, R.id.btn_ok);
		next(Logo.class);
		Setting setting = next(Setting.class);
		assertEquals("0", ((TextView) setting.findViewById(R.id.tv_point)).getText().toString());
		assertEquals(email, server.account(Serial.get_Serial(app)).email);
	}
}
