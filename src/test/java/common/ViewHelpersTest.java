/*
 * Checks small view helpers under Robolectric. CustomWebViewClient is expected to load every URL
 * in the same WebView and to toast a message for two known error codes. ListViewAnimation's row
 * animation must fade and slide in with staggered starts, and Loading_Dialog must show a single
 * overlay that the back key cannot cancel.
 */
package common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bnb.Time_alerts.R;
import bnb.time.alerts.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ViewHelpersTest extends AppTest {

	@Test
	public void webViewKeepsEveryLinkAndToastsKnownErrors() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebView web = new WebView(activity);
		CustomWebViewClient client = new CustomWebViewClient(activity);
		// Web, tel and market links all stay inside the WebView, so no activity is started.
		for (String url : new String[] {"http://localhost:18080/notice", "tel:0212345678", "market://details?id=bnb.Time_alerts"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		}
		assertNull(shadowOf(app).getNextStartedActivity());

		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://x/");
		// The expected text ends with two spaces, and the match must be exact.
		assertEquals("Server or proxy hostname lookup failed  ", ShadowToast.getTextOfLatestToast());
		client.onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "slow", "http://x/");
		assertEquals("Connection timed out  ", ShadowToast.getTextOfLatestToast());
		// An unknown error code shows no toast, so the count stays at 2.
		client.onReceivedError(web, 12345, "other", "http://x/");
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void listRowsFadeAndSlideInOneAfterAnother() {
		LayoutAnimationController controller = ListViewAnimation.listviewAnimation();
		assertEquals(0.5f, controller.getDelay(), 0);
		Animation row = controller.getAnimation();
		assertEquals(200, row.getDuration());
		// With a row height of 40, the row starts fully transparent and 40 pixels up, then ends
		// opaque and in place after 200 ms.
		row.initialize(50, 40, 50, 40);
		Transformation t = new Transformation();
		float[] m = new float[9];
		row.setStartTime(0);
		row.getTransformation(0, t);
		t.getMatrix().getValues(m);
		assertEquals(0f, t.getAlpha(), 0.01);
		assertEquals(-40f, m[Matrix.MTRANS_Y], 0.01);
		row.getTransformation(200, t);
		t.getMatrix().getValues(m);
		assertEquals(1f, t.getAlpha(), 0.01);
		assertEquals(0f, m[Matrix.MTRANS_Y], 0.01);

		View third = new View(app);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
		lp.layoutAnimationParameters = new LayoutAnimationController.AnimationParameters();
		// The start offset is index × delay × duration: 2 × 0.5 × 200 = 200 ms.
		lp.layoutAnimationParameters.index = 2;
		lp.layoutAnimationParameters.count = 5;
		third.setLayoutParams(lp);
		assertEquals(200, controller.getAnimationForView(third).getStartOffset());
	}

	@Test
	public void loadingOverlayShowsOnceAndCannotBeCancelled() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Loading_Dialog loading = new Loading_Dialog(activity);
		loading.showDialog();
		// A second call while the overlay is showing must not create another dialog.
		loading.showDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog shown = ShadowDialog.getLatestDialog();
		assertNotNull(shown.findViewById(R.id.tv_title));
		shown.onBackPressed();
		assertTrue(shown.isShowing());

		// Calling dismiss and then closeDialog in a row must not fail, and a later showDialog must
		// make a second dialog.
		loading.dismiss();
		loading.closeDialog();
		assertFalse(shown.isShowing());
		loading.showDialog();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
