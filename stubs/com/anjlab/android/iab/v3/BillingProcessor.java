// Stand-in for the Play billing library's BillingProcessor. No Play store here: it answers unpaid
// (a purchase ends in onBillingError, a consume in onPurchasesError), as a real connection would, on the main looper.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
	public interface IBillingHandler {
		void onProductPurchased(String productId, PurchaseInfo details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}

	public interface IPurchasesResponseListener {
		void onPurchasesSuccess();

		void onPurchasesError();
	}

	/** Makes the processor newBillingProcessor returns. Package-private: only code in this package (a test) can swap it. */
	interface Factory {
		BillingProcessor create(Context context, String licenseKey, IBillingHandler handler);
	}

	static Factory factory = new Factory() {
		@Override
		public BillingProcessor create(Context context, String licenseKey, IBillingHandler handler) {
			return new BillingProcessor(handler);
		}
	};

	static final int BILLING_UNAVAILABLE = 3;

	protected final IBillingHandler handler;
	protected final Handler main = new Handler(Looper.getMainLooper());

	protected BillingProcessor(IBillingHandler handler) {
		this.handler = handler;
	}

	public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
		return factory.create(context, licenseKey, handler);
	}

	public void initialize() {
		main.post(new Runnable() {
			@Override
			public void run() {
				handler.onBillingInitialized();
			}
		});
	}

	public void purchase(Activity activity, String productId) {
		main.post(new Runnable() {
			@Override
			public void run() {
				handler.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("Billing service unavailable on device"));
			}
		});
	}

	public void consumePurchaseAsync(String productId, final IPurchasesResponseListener listener) {
		// Nothing was bought, so there is nothing to consume.
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesError();
			}
		});
	}

	/** Drops answers not yet delivered. */
	public void release() {
		main.removeCallbacksAndMessages(null);
	}
}
