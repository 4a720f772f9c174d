/*
 * Robolectric tests for the Login screen. signInAs clicks the first child of the Google_Login
 * view, checks that an account chooser was started for result with request code 999, and answers
 * it with an account or a cancellation. The tests then check what shared preferences hold and that
 * Logo opens while Login finishes. signInAs is static so NewUserTest can drive the same sign-in.
 */
package bnb.time.alerts;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.UUID;

import bnb.Time_alerts.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {
	/** Answers the account chooser that Google_Login opens (null: cancelled). */
	static void signInAs(Login login, String account) {
		((ViewGroup) login.findViewById(R.id.Google_Login)).getChildAt(0).performClick();
		// The chooser must be the next activity started for result. The assertSame then takes the
		// same intent off the application's started queue, so later started-activity checks see
		// only what comes after the sign-in.
		ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(999, chooser.requestCode);
		assertSame(chooser.intent, shadowOf(login.getApplication()).getNextStartedActivity());
		// A null account maps to RESULT_CANCELED with no data. Any other value comes back as
		// RESULT_OK with the name under AccountManager.KEY_ACCOUNT_NAME.
		shadowOf(login).receiveResult(chooser.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
	}

	/** The str103 tooltip shows in root 1 s after the screen starts and goes 5 s later. */
	static void tooltipComesAndGoes(ViewGroup root) {
		// The child count before the delay is the baseline, and the tooltip is expected as one
		// extra child at index views.
		int views = root.getChildCount();
		// Idling 900 ms and then 100 ms splits the 1 s delay. The first check proves the tooltip
		// is not added early, and the second proves it is there at 900 + 100 = 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(views, root.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(views + 1, root.getChildCount());
		assertEquals(root.getContext().getString(R.string.str103), ((TextView) root.getChildAt(views)).getText().toString());
		// Five more seconds, 6 s from start, must remove it and restore the baseline count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(views, root.getChildCount());
	}

	@Test
	public void chosenAccountIsStoredAndLogoOpens() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		signInAs(login, "kim@example.com");
		assertEquals("kim@example.com", prefs().getString("email", null));
		// UUID.fromString throws on a malformed value, so this line alone asserts a well-formed
		// uuid was stored. A missing key gives "" and also fails.
		UUID.fromString(prefs().getString("uuid", ""));
		// opened polls until some activity has started, so this holds even if Logo is started
		// after background work.
		assertEquals(Logo.class.getName(), LogoTest.opened(app));
		assertTrue(login.isFinishing());
	}

	@Test
	public void cancelledChooserStoresNothingAndLogoOpens() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		signInAs(login, null);
		assertNull(prefs().getString("email", null));
		assertNull(prefs().getString("uuid", null));
		assertEquals(Logo.class.getName(), LogoTest.opened(app));
		assertTrue(login.isFinishing());
	}

	@Test
	public void tooltipPointsAtSignInButton() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		tooltipComesAndGoes(login.findViewById(R.id.root_layout));
	}
}
