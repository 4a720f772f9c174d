/*
 * Drives the menu's review dialog under Robolectric and checks both what it shows and what reaches
 * the test server. The first test clicks each of the five stars in turn. It then sends a two-star
 * feedback, opens the store with four stars, and closes a one-star dialog without sending. sent()
 * is the step shared after each send: it waits for the thank-you dialog, closes it, and returns
 * the count-th feedback recorded by the server. The second test checks that the vertical buttons
 * dialog shows its title and builds a fresh dialog after the back key closes it.
 */
package common;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import bnb.Time_alerts.R;
import bnb.time.alerts.AppTest;
import bnb.time.alerts.Menu;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DialogReviewTest extends AppTest {
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static boolean shown(Dialog d, int id) {
		return d.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The feedback the server got as the count-th, and the thank-you dialog that follows it, closed. */
	Map<String, String> sent(Dialog review, int count) throws Exception {
		// The latest dialog must differ from the review dialog as well as be showing; without the
		// first check the review dialog itself could satisfy the wait before the thank-you dialog
		// appears.
		waitFor(() -> ShadowDialog.getLatestDialog() != review && ShadowDialog.getLatestDialog().isShowing());
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.str115), text(thanks, R.id.tv_message));
		click(thanks, R.id.btn_left);
		assertFalse(thanks.isShowing());
		synchronized (server) {
			assertEquals(count, server.feedbacks.size());
			// count is 1-based: with before = 3, the first send expects 4 feedbacks and returns
			// index 3.
			return server.feedbacks.get(count - 1);
		}
	}

	@Test
	public void starsChooseBetweenFeedbackAndStoreRating() throws Exception {
		AppServer.Account account = account(0);
		prefs().edit().putString("account", "" + account.num).commit();
		Menu menu = Robolectric.buildActivity(Menu.class, new Intent(app, Menu.class)).setup().get();
		int before;
		// Counts are taken relative to this number, so feedbacks left over from earlier tests do
		// not matter.
		synchronized (server) { before = server.feedbacks.size(); }

		menu.findViewById(R.id.btn_review).performClick();
		Dialog review = dialog();
		assertEquals(menu.getString(R.string.str106), text(review, R.id.tv_subtitle));
		assertEquals(menu.getString(R.string.str107), text(review, R.id.tv_message));
		// Before any star is chosen, neither the store button nor the send button is visible.
		assertFalse(shown(review, R.id.btn_left) || shown(review, R.id.btn_middle));
		int[] stars = {R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5};
		for (int s = 0; s < 5; s++) {
			click(review, stars[s]);
			// Ratings of one to three ask for written feedback and four or five offer the store: s
			// = 2 (third star) is feedback, s = 3 (fourth star) is store rating.
			boolean feedback = s < 3;
			// Stars up to the clicked one are lit: for s = 1, k = 0 and 1 expect star_on and k = 2
			// to 4 expect star_off.
			for (int k = 0; k < 5; k++)
				assertEquals(k <= s ? R.drawable.star_on : R.drawable.star_off,
						shadowOf(((ImageView) review.findViewById(stars[k])).getDrawable()).getCreatedFromResId());
			assertEquals(feedback, shown(review, R.id.et_text) && shown(review, R.id.btn_middle));
			assertEquals(!feedback, shown(review, R.id.btn_left) && shown(review, R.id.tv_message));
			assertEquals(menu.getString(feedback ? R.string.str112 : R.string.str113), text(review, R.id.tv_subtitle));
		}
		// The loop ended on the fifth star, so the message and left button are checked in their
		// store-rating state.
		assertEquals(menu.getString(R.string.str114), text(review, R.id.tv_message));
		assertEquals(menu.getString(R.string.str109), text(review, R.id.btn_left));

		// Going back to two stars must switch the dialog from the five-star store state back into
		// feedback mode.
		click(review, R.id.img_star2);
		((EditText) review.findViewById(R.id.et_text)).setText("알림 소리가 작아요");
		click(review, R.id.btn_middle);
		assertFalse(review.isShowing());
		Map<String, String> feedback = sent(review, before + 1);
		assertEquals("2", feedback.get("grade"));
		assertEquals("알림 소리가 작아요", feedback.get("feedback"));
		assertEquals("" + account.num, feedback.get("account"));

		menu.findViewById(R.id.btn_review).performClick();
		Dialog rate = dialog();
		click(rate, R.id.img_star4);
		click(rate, R.id.btn_left);
		assertFalse(rate.isShowing());
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
		// A four-star rating still records a feedback with grade "4" besides opening the store,
		// which raises the count to before + 2.
		assertEquals("4", sent(rate, before + 2).get("grade"));

		menu.findViewById(R.id.btn_review).performClick();
		Dialog exit = dialog();
		click(exit, R.id.img_star1);
		click(exit, R.id.btn_exit);
		assertFalse(exit.isShowing());
		// The pause gives any send time to reach the server before the count is checked to still
		// be before + 2.
		Thread.sleep(300);
		synchronized (server) { assertEquals(before + 2, server.feedbacks.size()); }
	}

	@Test
	public void buttonsDialogShowsItsTitleAndOpensAgainAfterTheBackKey() throws Exception {
		Menu menu = Robolectric.buildActivity(Menu.class, new Intent(app, Menu.class)).setup().get();
		Dialog_vertical_btns buttons = new Dialog_vertical_btns(menu);
		buttons.title = "알림 방식";
		buttons.show(v -> buttons.dismiss());
		Dialog first = dialog();
		assertEquals("알림 방식", text(first, R.id.tv_title));
		// The back key must close the first dialog, and showing again must build a new Dialog
		// instead of reusing it.
		first.onBackPressed();
		assertFalse(first.isShowing());
		buttons.show(v -> buttons.dismiss());
		assertNotSame(first, dialog());
	}
}
