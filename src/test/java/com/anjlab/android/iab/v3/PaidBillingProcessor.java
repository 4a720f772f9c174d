package com.anjlab.android.iab.v3;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Test-only: a Play store that takes the payment and consumes what was bought. */
public class PaidBillingProcessor extends BillingProcessor {
	/**
	 * Read once when the class loads, before install can replace the factory.
	 */
	private static final Factory UNPAID = factory;
	public static final List<String> consumed = new ArrayList<>();

	PaidBillingProcessor(IBillingHandler handler) {
		super(handler);
	}

	public static void install() {
		consumed.clear();
		// consumed is cleared here, so each test sees only its own consumes.
		factory = (context, key, handler) -> new PaidBillingProcessor(handler);
	}

	public static void restore() {
		factory = UNPAID;
	}

	@Override
	public void purchase(Activity activity, String productId) {
		PurchaseInfo info = new PurchaseInfo();
		info.purchaseData = new PurchaseData();
		info.purchaseData.productId = productId;
		info.purchaseData.orderId = "GPA.1234";
		info.purchaseData.packageName = activity.getPackageName();
		info.purchaseData.purchaseToken = "token";
		info.purchaseData.developerPayload = "";
		info.purchaseData.purchaseTime = new Date();
		// The callback is posted via main instead of being called directly, so it runs after
		// purchase returns; tests must wait for it.
		main.post(() -> handler.onProductPurchased(productId, info));
	}

	@Override
	public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
		consumed.add(productId);
		main.post(listener::onPurchasesSuccess);
	}
}
