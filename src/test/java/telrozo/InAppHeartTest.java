/*
 * Buys heart packages through Point_Shop and InAppHeart against the BillingProcessor stub. That
 * stub answers unpaid unless PaidBillingProcessor.install() swaps in a paid one, which is restored
 * after each test. buy() opens the shop, clicks a package button, confirms the dialog and returns
 * the InAppHeart screen that the confirmation started. The unpaid test checks the error toast, the
 * error report sent to the server, and that no points are added. The paid test checks crediting
 * and consumption, and that repeating the same order credits nothing.
 */
package telrozo;

import android.content.Intent;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PaidBillingProcessor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import bnb.Time_alerts.R;
import bnb.time.alerts.AppTest;
import bnb.time.alerts.Point_Shop;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InAppHeartTest extends AppTest {
	ActivityController<Point_Shop> shop;

	@After
	public void unpaid() {
		PaidBillingProcessor.restore();
	}

	/** Buys the package of the shop's button as the user does, up to the purchase screen. */
	InAppHeart buy(int button) throws Exception {
		shop = Robolectric.buildActivity(Point_Shop.class, new Intent(app, Point_Shop.class)).setup();
		shop.get().findViewById(button).performClick();
		click(dialog(), R.id.btn_left);
		InAppHeart heart = next(InAppHeart.class);
		// The shop is paused and stopped so that the paid test can later restart it and read the
		// new point total.
		shop.pause().stop();
		return heart;
	}

	@Test
	public void unpaidPurchaseIsReportedToTheServerAndCloses() throws Exception {
		String serial = account(0).serial;
		InAppHeart heart = buy(R.id.btn_500);
		waitFor(heart::isFinishing);
		String msg = "errorcode:3 - Billing service unavailable on device";
		assertEquals(msg, ShadowToast.getTextOfLatestToast());
		waitFor(() -> { synchronized (server) { return !server.purchaseErrors.isEmpty(); } });
		synchronized (server) {
			Map<String, String> error = server.purchaseErrors.get(server.purchaseErrors.size() - 1);
			assertEquals(serial, error.get("serial"));
			assertEquals(msg, error.get("msg"));
		}
		// A failed purchase leaves the stored points at 0.
		assertEquals(0, prefs().getInt("point", -1));
	}

	@Test
	public void paidPurchaseCreditsTheOrderOnceAndConsumes() throws Exception {
		PaidBillingProcessor.install();
		// The account starts at 100 points; the 3000 package adds 1100, giving 1200 both locally
		// and on the server.
		AppServer.Account account = account(100);
		InAppHeart heart = buy(R.id.btn_3000);
		waitFor(heart::isFinishing);
		assertEquals(1200, prefs().getInt("point", 0));
		assertEquals(heart.getString(R.string.string113, "1100"), ShadowToast.getTextOfLatestToast());
		synchronized (server) { assertEquals(1200, account.point); }
		assertEquals("[bnb_clock_alarm03]", PaidBillingProcessor.consumed.toString());
		shop.restart().resume();
		assertEquals("1,200", ((TextView) shop.get().findViewById(R.id.tv_point)).getText().toString());

		// the same order again: point_add answers -3, InAppHeart retries, then consumes crediting nothing
		int toasts = ShadowToast.shownToastCount();
		// A fresh InAppHeart started from the first one's intent replays the same paid order.
		InAppHeart again = Robolectric.buildActivity(InAppHeart.class, heart.getIntent()).setup().get();
		waitFor(again::isFinishing);
		assertEquals(2, PaidBillingProcessor.consumed.size());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(1200, prefs().getInt("point", 0));
		synchronized (server) { assertEquals(1200, account.point); }
	}
}
