// Stand-in for the T-store in-app payment plugin. No T-store here: it answers unpaid (every payment
// and command ends in onError), as the real plugin would, on the main looper.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.skplanet.dodo.helper.PaymentParams;

public class IapPlugin {
	public interface RequestCallback {
		void onResponse(IapResponse response);

		void onError(String code, String description, String errorTitle);
	}

	/** Makes the plugin getPlugin returns. Package-private: only code in this package (a test) can swap it. */
	interface Factory {
		IapPlugin create(Context context, String mode);
	}

	static Factory factory = new Factory() {
		@Override
		public IapPlugin create(Context context, String mode) {
			return new IapPlugin();
		}
	};

	protected final Handler main = new Handler(Looper.getMainLooper());

	protected IapPlugin() {}

	public static IapPlugin getPlugin(Context context, String mode) {
		return factory.create(context, mode);
	}

	public void sendPaymentRequest(RequestCallback callback, PaymentParams params) {
		unavailable(callback);
	}

	public void sendCommandRequest(String json, RequestCallback callback) {
		unavailable(callback);
	}

	/** Drops answers not yet delivered. */
	public void exit() {
		main.removeCallbacksAndMessages(null);
	}

	private void unavailable(final RequestCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onError("-1", "T store is not available on this device", "T 스토어를 사용할 수 없습니다.");
			}
		});
	}
}
