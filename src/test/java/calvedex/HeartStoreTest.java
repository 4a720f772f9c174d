/*
 * Tests the Heart_Store payment screen, first with the unpaid store plugin and then with
 * PaidIapPlugin, which answers each payment with the JSON given. The order number from
 * init_inapp_url is passed as the date extra. The after-method puts the unpaid factory back so
 * later tests start unpaid.
 */
package calvedex;

import android.content.Intent;

import com.skplanet.dodo.PaidIapPlugin;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import bnb.time.alerts.AppTest;
import server.AppServer;

import static org.junit.Assert.*;

public class HeartStoreTest extends AppTest {
	@After
	public void unpaid() {
		PaidIapPlugin.restore();
	}

	Heart_Store start(int item, int date) {
		Intent intent = new Intent(app, Heart_Store.class).putExtra("item", item).putExtra("date", date);
		return Robolectric.buildActivity(Heart_Store.class, intent).setup().get();
	}

	@Test
	public void unpaidFailsAndMissingExtrasCloseAtOnce() throws Exception {
		account(0);
		Heart_Store store = start(1, 1);
		// The unpaid plugin fails the payment, shows a toast and closes the screen.
		waitFor(store::isFinishing);
		assertEquals("결제 실패\nT 스토어를 사용할 수 없습니다.", ShadowToast.getTextOfLatestToast());

		// Without the date extra, or with no extras, the screen closes without a toast, so the
		// count stays at one.
		assertTrue(Robolectric.buildActivity(Heart_Store.class, new Intent(app, Heart_Store.class).putExtra("item", 1)).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(Heart_Store.class, new Intent(app, Heart_Store.class)).setup().get().isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void paidPaymentCreditsTheOrderAndRejectedCodeFails() throws Exception {
		// The code 0000 reply is taken as a paid purchase.
		PaidIapPlugin.install("{\"result\":{\"code\":\"0000\",\"txid\":\"TX1\",\"receipt\":\"R1\"}}");
		AppServer.Account account = account(10);
		int order = Integer.parseInt(post("init_inapp_url", "serial=" + account.serial + "&item=1")[0]);
		Heart_Store store = start(1, order);
		waitFor(store::isFinishing);
		// The account's 10 points plus the 525 credited give 535, both in prefs and on the server.
		assertEquals(535, prefs().getInt("point", 0));
		assertEquals(store.getString(R.string.string113, "525"), ShadowToast.getTextOfLatestToast());
		synchronized (server) { assertEquals(535, account.point); }
		// After a payment the screen sends one command carrying the product id and
		// subtract_points.
		assertTrue(PaidIapPlugin.commands.get(0).contains("\"product_id\":[\"0910177195\"]"));
		assertTrue(PaidIapPlugin.commands.get(0).contains("subtract_points"));

		// a used order is refused: a warning, nothing credited
		start(1, order);
		// A used order number gets a warning and no credit.
		waitFor(() -> "통신이 불안정합니다. 재접속하여주세요.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(535, prefs().getInt("point", 0));

		// Any other code fails; install cleared the command list, and it stays empty, so no
		// command was sent.
		PaidIapPlugin.install("{\"result\":{\"code\":\"9100\",\"txid\":\"TX2\",\"receipt\":\"R2\"}}");
		store = start(1, Integer.parseInt(post("init_inapp_url", "serial=" + account.serial + "&item=1")[0]));
		waitFor(store::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("결제 실패"));
		assertTrue(PaidIapPlugin.commands.isEmpty());
		synchronized (server) { assertEquals(535, account.point); }
	}
}
