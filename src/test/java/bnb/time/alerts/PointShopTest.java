/*
 * Tests for Point_Shop against the test server. Each buy button opens a confirm dialog, and
 * confirming starts InAppHeart with an item number and an order issued by the server. Cancelling,
 * or confirming while the server is stopped, starts nothing. A second test covers the recommend,
 * mail and setting buttons.
 */
package bnb.time.alerts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import common.Call_Appstore;
import server.AppServer;
import telrozo.InAppHeart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PointShopTest extends AppTest {
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	Intent started() throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void eachPackageAsksThenOpensThePurchaseWithAnOrderFromTheServer() throws Exception {
		String serial = account(1234).serial;
		Point_Shop shop = Robolectric.buildActivity(Point_Shop.class, new Intent(app, Point_Shop.class)).setup().get();
		// The balance of 1234 given by account(1234) is shown with a thousands separator.
		assertEquals("1,234", ((TextView) shop.findViewById(R.id.tv_point)).getText().toString());

		// The four arrays are parallel, indexed by b. Buttons are not in price order, and pairs
		// such as btn_2000 and btn_5000 share item 3. For example, b = 2 presses btn_3000 and
		// expects item 2, amount "1,100" and price string96.
		int[] buttons = {R.id.btn_500, R.id.btn_1000, R.id.btn_3000, R.id.btn_2000, R.id.btn_5000, R.id.btn_4000, R.id.btn_10000, R.id.btn_20000, R.id.btn_event01};
		int[] items = {0, 1, 2, 3, 3, 4, 4, 5, 6};
		String[] amounts = {"130", "525", "1,100", "2,300", "5,750", "4,800", "13,000", "30,000", "400"};
		int[] prices = {R.string.string102, R.string.string100, R.string.string96, R.string.str138, R.string.string92, R.string.str142, R.string.string88, R.string.string84, R.string.string158};
		for (int b = 0; b < buttons.length; b++) {
			shop.findViewById(buttons[b]).performClick();
			Dialog d = dialog();
			assertTrue(text(d, R.id.tv_message).contains(shop.getString(R.string.string106, amounts[b], shop.getString(prices[b]))));
			click(d, R.id.btn_left);
			Intent i = started();
			assertEquals(InAppHeart.class.getName(), i.getComponent().getClassName());
			assertEquals(items[b], i.getIntExtra("item", -1));
			assertNotNull(i.getStringExtra("value"));
			// "date" is the server's open order for this item
			assertEquals("1", post("point_add", "serial=" + serial + "&item=" + items[b] + "&date=" + i.getIntExtra("date", -1))[0]);
		}

		// btn_right cancels: after 500 ms the dialog is gone and no activity has started.
		shop.findViewById(R.id.btn_500).performClick();
		Dialog d = dialog();
		click(d, R.id.btn_right);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertFalse(d.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// With the server stopped, confirming only yields the network-failure toast and closes the
		// dialog. finally restarts the server and stores it back in server.
		server.stop();
		try {
			shop.findViewById(R.id.btn_1000).performClick();
			click(dialog(), R.id.btn_left);
			waitFor(() -> shop.getString(R.string.connect_fail_network).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = AppServer.startIfNone();
		}
		// Checked after finally, this proves the failed order started no purchase.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void recommendMailAndSettingButtons() throws Exception {
		AppServer.Account account = account(0);
		// r_code is stored so the shop has a code to show. The recommend dialog's subtitle and the
		// shared text must both contain it, and the text must also carry Call_Appstore.link.
		prefs().edit().putString("r_code", account.rCode).commit();
		Point_Shop shop = Robolectric.buildActivity(Point_Shop.class, new Intent(app, Point_Shop.class)).setup().get();

		shop.findViewById(R.id.btn_recommander).performClick();
		Dialog d = dialog();
		assertEquals(shop.getString(R.string.str209, account.rCode), text(d, R.id.tv_subtitle));
		click(d, R.id.btn_left);
		// The started queue is read without waiting, so the share and mail choosers must be
		// started on the main thread during the click.
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains(shop.getString(R.string.str211, account.rCode)));
		assertTrue(body.contains(Call_Appstore.link(shop)));
		assertFalse(d.isShowing());

		shop.findViewById(R.id.btn_email).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		// message/rfc822 is the MIME type of an email message, which limits the chooser to mail
		// handlers.
		assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		shop.findViewById(R.id.btn_setting).performClick();
		assertEquals(Setting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// btn_setting opens Setting and finishes the shop.
		assertTrue(shop.isFinishing());
	}
}
